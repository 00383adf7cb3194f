/*
 * Shows the details of one demand, identified by the "id" intent extra. onCreate binds the views
 * and then calls collect, which posts that id and the member session id through the shared request
 * queue while a progress dialog is shown. The response listener closes the dialog, parses the JSON
 * into a NeedsDetailList and fills the four text views. When pictures are present, it turns their
 * hd URLs into an array that ImageAdapter shows in the grid. Tapping a grid image opens
 * ImagePreviewActivity with every image URL and the tapped index; a failed request closes the
 * dialog and toasts the error message.
 */
package com.norberen.jiayu.activity.personal_center;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.NeedsDetailList;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayu.activity.question_and_answer.ExpendableGridViewUtil;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 未报价订单详情
 */
public class UnquoteNeedsDetailActivity extends ActionBarActivity {
     
       MyApplication application;
       ProgressDialog pd;
       /**
        * Demand id read from the intent in onCreate and sent as the "id" parameter by collect.
        */
       String Notid;
       Button btback;
       TextView tvcar,tvitem,tvtime,tvsay;
       GridView gridView;
       /**
        * Comma-joined hd URLs of the loaded pictures; each image click listener copies it when
        * created and hands it to the preview screen.
        */
       String img;
       NeedsDetailList needsDetailList = new NeedsDetailList();
       /**
        * Array split from img that backs the grid adapter; it stays null when the response has no
        * pictures.
        */
       String[] picture = null;
       List<PicsList> piclist = new ArrayList<PicsList>();
       /**
        * Position of the cell most recently bound by ImageAdapter.getView; each click listener
        * captures it at creation, so the captured value equals that cell's position.
        */
       int currant=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unquote_needs_detail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
			pd = new ProgressDialog(this);
		Notid=getIntent().getStringExtra("id");
		btback=(Button) findViewById(R.id.bt_unpayprice_back);
		btback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvcar=(TextView) findViewById(R.id.unpay_car);
		tvitem=(TextView) findViewById(R.id.unpay_item);
		tvtime=(TextView) findViewById(R.id.unpay_time);
		tvsay=(TextView) findViewById(R.id.message_detail);
		gridView=(GridView) findViewById(R.id.rl_unpayprice_img);
		

		// The load starts only after every view is bound, because the response listener writes
		// straight into those views.
		collect();
	}
	
	public void collect(){
		String url = "http://203.0.113.10/ycbb/index.php/App/MemberDemand/get_demand";

		// getParams is overridden so the POST body carries the demand id and the session id read
		// when the request is built; results go to listener or errorListener.
		DataRequestVolley dataRequestVolley= new DataRequestVolley(com.android.volley.Request.Method.POST,url,listener,errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> param= new HashMap<String, String>();
				param.put("id", Notid);
				param.put("member_session_id", application.getMember_session_id());
				
				return param;
			}
		};
		// Replaces the dialog created in onCreate with one that is shown now; both callbacks
		// dismiss this instance.
		pd = ProgressDialog.show(this, "", "");
		RequestQueueSingleton requestQueueSingleton = RequestQueueSingleton.getInstance(this);
		requestQueueSingleton.addToRequestQueue(dataRequestVolley);	
	
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.unquote_needs_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public Response.Listener<String> listener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			// Dismissed before any parsing, so the dialog is closed even if parsing below fails.
			pd.dismiss();
			needsDetailList = JsonUtil.toObject(response, NeedsDetailList.class);
			tvcar.setText(needsDetailList.getCar_model());
			tvitem.setText(needsDetailList.getTitle());
			tvtime.setText(needsDetailList.getReach_time());
			tvsay.setText(needsDetailList.getDescription());
			// The pics field is parsed again as its own list; an empty list skips the block, so
			// the grid gets no adapter.
			piclist = JsonUtil.toObjectList(needsDetailList.getPics(), PicsList.class);
			if(piclist.size()>0){
				String images="";
				img="";
				// Builds a string with a leading comma, e.g. hd values "a.jpg" and "b.jpg" give
				// ",a.jpg,b.jpg"; substring(1) strips that first comma to "a.jpg,b.jpg", which
				// splits into two entries.
				for(int p=0;p<piclist.size();p++){
					String image=piclist.get(p).getHd();
					images=images+","+image;
					
				}
				images=images.substring(1);
				img=images;
				picture=img.split(",");
				gridView.setAdapter(new ImageAdapter(picture));
				// Called after setAdapter so the helper works on the new adapter's items; 150 is
				// passed to it unchanged.
				ExpendableGridViewUtil
				.setGridViewHeightBasedOnChildren(
						gridView, 150);
			}
			
			
		}
	};
	  
		/**
		 * Supplies one NetworkImageView per URL to the grid; each item id is its position.
		 */
		public class ImageAdapter extends BaseAdapter{
			String[] pictures;
			public ImageAdapter(String[] pictures){
			 	    this.pictures=pictures;
			 	}
			 	@Override
			 	public int getCount() {
			 	    return pictures.length;
			 	}
			 	@Override
			 	public Object getItem(int position) {
			 	    return pictures[position];
			 	}
			 	@Override
			 	public long getItemId(int position) {
			 	    return position;
			 	}
			 	public class ViewHolder {
			 	    NetworkImageView image;
			 	}
			 	@Override
			 	public View getView(int position, View convertView,ViewGroup parent) {
			 	    ViewHolder holder;
			 	    // Recorded here so the click listener created later in this same call captures
			 	    // this cell's position.
			 	    currant=position;
			 	    // A new cell is inflated, and its holder stored as the tag, only when there is
			 	    // no view to reuse; otherwise the holder comes back from the tag.
			 	    if (convertView == null) {
			 	        convertView = getLayoutInflater().inflate(R.layout.question_answer_imagelayout, null);
			 	        holder = new ViewHolder();
			 	        holder.image = (NetworkImageView) convertView.findViewById(R.id.niv_quesyionAnswer_image);
			 	        convertView.setTag(holder);
			 	    } else {
			 	        holder = (ViewHolder) convertView.getTag();
			 	    }
			 	    ImageLoader loader=RequestQueueSingleton.getInstance(UnquoteNeedsDetailActivity.this).getImageLoader();
			 	    // A placeholder shows until the URL loads, and a separate image shows if
			 	    // loading fails; setImageUrl fetches through the shared loader.
			 	    holder.image.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			 	    holder.image.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			 	    holder.image.setImageUrl(pictures[position], loader);
			 	    holder.image.setOnClickListener(new View.OnClickListener() {
						// Snapshots img and the position at creation, so later bindings that
						// change currant don't change which image this cell opens.
						String imgs=img;
						int k=currant;
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(UnquoteNeedsDetailActivity.this,ImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(imgs));
							bundle.putInt(ImagePreviewActivity.BUNDLE_KEY_SELECT_INDEX, k);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
			 	    return convertView;
			 	}
			    }
	
		
	/**
	 * Only closes the dialog and shows the Volley message; the views keep their layout defaults.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(UnquoteNeedsDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

}
