/*
 * Fills a TableLayout with rows of three network images from an array of URLs and reports which
 * picture was tapped. One shared instance does the work. Each InflateImage call clears the table,
 * builds the rows from a row layout and loads every URL through the Volley ImageLoader held by the
 * request queue singleton. The row counter and the listener are fields of that shared instance, so
 * each click handler copies both when it is created, and later calls do not change what earlier
 * handlers report.
 */
package com.norberen.jiayu.activity.order;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TableLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

public class InflateImageTableLayout {
	
	private static InflateImageTableLayout instance = new InflateImageTableLayout();
	
	private InflateImageTableLayout() {
		
	}
	
	public static InflateImageTableLayout getInstance() {
		return instance;
	}

	int rowIndex ;
	OnGetPicIdListenner onGetPicIdListenner ;
	public void InflateImage(Context context,TableLayout tlItem,String[] picture, OnGetPicIdListenner getPicIdListenner) {
		onGetPicIdListenner=getPicIdListenner;
		ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
		int number = picture.length;
		Log.i("log", "count"+number);
		int rowcount;
		LayoutInflater inflater=LayoutInflater.from(context);//布局加载器 
		// Clearing first stops rows from an earlier call from piling up under the new ones.
		tlItem.removeAllViews();
		// Fewer than four pictures fit in one row. Otherwise (n-1)/3+1 rounds up, so 7 pictures
		// give 6/3+1 = 3 rows, with the last row holding one image.
		if(number<4){
			rowcount = 1;
		}else{
			rowcount = (number-1)/3+1;
		}
		
		for (rowIndex=0;rowIndex<rowcount;rowIndex++) {
			View view=inflater.inflate(R.layout.image_tabrow_view, null);
			 NetworkImageView image = (NetworkImageView)view.findViewById(R.id.tv_Row_one);
			 NetworkImageView image1 = (NetworkImageView)view.findViewById(R.id.tv_Row_two);
			 NetworkImageView image2 = (NetworkImageView)view.findViewById(R.id.tv_Row_three);
			 // NetworkImageView shows the default image while the URL loads and the error image if
			 // the request fails.
			 image.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			 image.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			 image.setImageUrl(picture[rowIndex*3],imageLoader);
			 image.setOnClickListener(new OnClickListener() {
				 OnGetPicIdListenner picIdListenner = onGetPicIdListenner;
				 // Copies rowIndex when the handler is created. Reading the shared field at click
				 // time would give the value left after the loop for every image.
				 int k = rowIndex;
				 @Override
				 public void onClick(View v) {
					 picIdListenner.getPicId(k*3);
				 }
			 });
			 // The second and third cells are filled only while the index stays inside the array.
			 // In the last row, unused cells get no URL and no click handler.
			 if(rowIndex*3+1<number){
				 image1.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				 image1.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				 image1.setImageUrl(picture[rowIndex*3+1],imageLoader);
				 image1.setOnClickListener(new OnClickListener() {
					 OnGetPicIdListenner picIdListenner = onGetPicIdListenner;
					 int k = rowIndex;
					 @Override
					 public void onClick(View v) {
						 picIdListenner.getPicId(k*3+1);
					 }
				 });
			 }
			 
			 if(rowIndex*3+2<number){
				 image2.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				 image2.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				 image2.setImageUrl(picture[rowIndex*3+2],imageLoader);
				 image2.setOnClickListener(new OnClickListener() {
					 OnGetPicIdListenner picIdListenner = onGetPicIdListenner;
					 int k = rowIndex;
					 @Override
					 public void onClick(View v) {
						 picIdListenner.getPicId(k*3+2);
					 }
				 });
			 }
			 
			
			tlItem.addView(view);
		}
	}
	
}
