/*
 * Shows picture file paths in a GridView, followed by one extra cell. The constructor and
 * notifyDataSetChange both drop empty entries and keep the rest in order. The adapter reads that
 * packed array and its length. setAdapter must run before notifyDataSetChange, which calls the
 * adapter that setAdapter creates. Tapping any cell, picture or extra, calls the select-image
 * listener.
 */
package com.norberen.jiayu.activity.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norberen.jiayuclient.R;

public class NinePitureGridView {
	
	
	GridView gridView;
	Context context;
	GridAdapter adapter;
	OnSelectImageListener selectImageListener;
	String[] pictureArray;
	/**
	 * Number of kept, non-empty paths. The grid shows one more cell than this.
	 */
	int length =0;
	public NinePitureGridView(GridView gridView, String[] pictureArray, Context context, OnSelectImageListener selectImageListener) {
		this.gridView=gridView;
		this.context=context;
		this.selectImageListener=selectImageListener;
		// Counts non-empty entries, then copies those entries in order, skipping empty ones:
		// {"a","","b"} gives 2 and copies "a" and "b".
		int j =0;
		
		for (int i=0;i<pictureArray.length;i++) {
			
			if(!"".equals(pictureArray[i])){
				j++;
			}
		}
		
		length=j;
		this.pictureArray=new String[j];
		j=0;
		for(int i=0;i<pictureArray.length;i++){
			if(!"".equals(pictureArray[i])){
				this.pictureArray[j++]=pictureArray[i];
			}
		}
	}
	
	public void setAdapter(){
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Packs the new list the same way as the constructor, then asks the grid to redraw.
	 */
	public void notifyDataSetChange(String[] strList){
		
		int j =0;
		
		for (int i=0;i<strList.length;i++) {
			
			if(!"".equals(strList[i])){
				j++;
			}
		}
		length = j;
		this.pictureArray=new String[j];
		j=0;
		for(int i=0;i<strList.length;i++){
			if(!"".equals(strList[i])){
				this.pictureArray[j++]=strList[i];
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// One cell beyond the pictures for the trailing add cell. With no pictures, the grid
			// still shows one cell.
			return length+1;
		}

		@Override
		public Object getItem(int position) {
			
			// Positions past the packed pictures give an empty string.
			return  position<length?pictureArray[position]:"";
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The context is cast to Activity, so it must be one.
			View view=((Activity)context).getLayoutInflater().inflate(R.layout.photo_add_image, null);
			ImageView imageView=(ImageView) view.findViewById(R.id.gv_image_add);
			// the extra last cell has no picture
			if(position<length){
				BitmapFactory factory = new BitmapFactory();
				// Each entry is read as a local file path and decoded with BitmapFactory.
				Bitmap bitmap = factory.decodeFile(pictureArray[position]);
				imageView.setImageBitmap(bitmap);
			}
			
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectImageListener.OnSelectImage();
					
				}
			});
			return imageView;
		}
		
	}
}
