/*
 * Loads and lists the signed-in member's recent messages, and opens the detail screen for the one
 * tapped. onCreate wires the back button and the list, then collect posts the member's session id
 * to the server. On success the listener parses the reply into NewMessageList items and swaps them
 * into the shared newMessageList field. It then attaches the adapter and an item-click handler
 * that starts NewMessageDetailActivity with that item's recent id as the "id" extra. On failure a
 * short toast is shown. The adapter reads newMessageList on every call, so it always shows
 * whichever list the listener stored last.
 */
package com.norberen.jiayu.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.NewMessageList;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMessageActivity extends ActionBarActivity {
	MyApplication application;
	Button btback;
	ListView listView;
	 newAdapter adapter;
	 /**
	  * Starts as an empty list so the adapter reports a size of zero until data arrives;
	  * onResponse replaces the whole reference rather than filling it.
	  */
	 List<NewMessageList> newMessageList=new ArrayList<NewMessageList>();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        ActionBar actionBar = getSupportActionBar();
		// The action bar is hidden; the layout supplies its own back button.
		actionBar.hide();
        application=(MyApplication)getApplication();
        btback=(Button)findViewById(R.id.bt_newmessage_back);
        btback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        listView=(ListView)findViewById(R.id.list_message_new);
        // The adapter is created here but attached to the list only in the response listener,
        // after the data has been parsed.
        adapter=new newAdapter();
        collect();
    }
	public void collect(){
		String request = "http://203.0.113.10/ycbb/index.php/App/Answer/recentMessageList";
		// The anonymous subclass overrides getParams so the POST body carries session_id, read
		// from the application when the request is sent.
		DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST,request,listener,errorListener){
			  protected Map<String, String> getParams() throws AuthFailureError {
				  Map<String, String> map=new HashMap<String, String>();
				    map.put("session_id", application.getMember_session_id());
			        return map;
			    }
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(dataRequestVolley);
	}
	public Response.Listener<String> listener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The field is reassigned, and the adapter reads this field on each call, so it picks
			// up the new list without being told.
			newMessageList=JsonUtil.toObjectList(response, NewMessageList.class);
			// setAdapter runs after the assignment, so the first layout pass already counts the
			// parsed items.
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(NewMessageActivity.this,NewMessageDetailActivity.class);
					// Position maps straight into newMessageList because the list has no header
					// rows; the detail screen reads this value as its "id" extra.
					intent.putExtra("id", newMessageList.get(position).getRecent_id());
					startActivity(intent);
				}
			});
		}
	};
	public Response.ErrorListener errorListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(NewMessageActivity.this, "消息加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	};
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes the settings item by returning true; every other item goes to the default
        // handling.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }
    public class newAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return newMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return newMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, with no stable id from the data.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout once and caches its views in a ViewHolder stored as
			// the tag; a recycled row reuses them through getTag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=getLayoutInflater().inflate(R.layout.list_message_newview, null);
			holder.circleImageView=(CircleImageView)convertView.findViewById(R.id.meassge_imge);
			holder.tvlast=(TextView)convertView.findViewById(R.id.message_getimg);
			holder.tvname=(TextView)convertView.findViewById(R.id.message_name);
			holder.tvtime=(TextView)convertView.findViewById(R.id.message_time_news);
			holder.tvdetail=(TextView)convertView.findViewById(R.id.message_detail_new);
			convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			final ImageLoader imageLoader=RequestQueueSingleton.getInstance(NewMessageActivity.this).getImageLoader();
			holder.circleImageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
	        holder.circleImageView.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
	        // Placeholder and error drawables are set before the URL, so the avatar shows a
	        // default while loading and a fallback if the load fails.
	        holder.circleImageView.setImageUrl(newMessageList.get(position).getHeader(), imageLoader);
	        holder.tvlast.setText(newMessageList.get(position).getRecent());
	        holder.tvdetail.setText(newMessageList.get(position).getMsg());
	        // The title joins sender, the word "回复" (reply) and receiver; for sender "A" and
	        // receiver "B" it shows "A回复B".
	        holder.tvname.setText(newMessageList.get(position).getSend_name()+"回复"+newMessageList.get(position).getRevice_name());
	        holder.tvtime.setText(newMessageList.get(position).getAddtime());
			return convertView;
		}
		public class ViewHolder {
			CircleImageView circleImageView;
			TextView tvlast,tvname,tvtime,tvdetail;
		}
		
    }
}
