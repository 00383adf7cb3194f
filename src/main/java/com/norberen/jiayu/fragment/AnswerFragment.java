/*
 * Shows the member's question-and-answer notices in a plain list. Loading starts with collect,
 * which posts the session id; the reply is parsed as a JSON array of MessageAnswerList into
 * answerLists, and only then is the adapter attached. Each row shows the sender's header image, a
 * title built from the notice type and the message text. Tapping a row opens CommentActivity with
 * that notice's id.
 */
package com.norberen.jiayu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MessageAnswerList;
import com.norberen.jiayu.activity.question_and_answer.CommentActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerFragment extends Fragment {

	MyApplication application;
	ListView listView;
	List<MessageAnswerList> answerLists=new ArrayList<MessageAnswerList>();
	Context context;
	messageAdapter adapter;
	
	/**
	 * Used when the framework rebuilds the fragment; context is then taken from getActivity in
	 * onCreateView.
	 */
	public AnswerFragment() {
	}
	
	public AnswerFragment(Context context) {
		this .context=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.answer_fragment,null);
		listView=(ListView) view.findViewById(R.id.answer_list_view);
		if (context==null) {
			context=getActivity();
		}
		application=(MyApplication) context.getApplicationContext();
		// The request is asynchronous and its reply is delivered on the main thread, so the
		// adapter created on the next line exists before the listener attaches it.
		collect();
		adapter=new messageAdapter();
		return view;
	
	}
	
	public void collect(){
		String url="http://203.0.113.10/ycbb/index.php/App/Answer/messageList";
		DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST, url, listener, errorListener) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<String, String>();
				map.put("session_id", application.getMember_session_id());
				return map;
			}
		};
		
		RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
	}
	
	/**
	 * The whole response body is parsed as the list, with no wrapping field, and it replaces
	 * answerLists each time.
	 */
	public Response.Listener<String> listener=new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			
			answerLists=JsonUtil.toObjectList(response, MessageAnswerList.class);
			// The adapter is attached only after data arrives, so the list stays empty until the
			// first reply.
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(context, CommentActivity.class);
					// The list has no header rows, so the click position indexes answerLists
					// directly.
					intent.putExtra("id", answerLists.get(position).getId());
					startActivity(intent);
				}
			});
		}
	};
	
	/**
	 * A failed request only shows a toast; the list stays as it was and is not retried.
	 */
	public Response.ErrorListener  errorListener=new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};
	
	
	
	/**
	 * Reads answerLists at each call, so it reflects whichever list the last reply stored.
	 */
	public class messageAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return answerLists.size();
		}

		@Override
		public Object getItem(int position) {
			return answerLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				holder=new ViewHolder();
				// Rows are inflated without a parent, so the row layout's own layout parameters
				// are not applied.
				convertView=getLayoutInflater(getArguments()).inflate(R.layout.list_message_view, null);
				holder.imageView=(CircleImageView) convertView.findViewById(R.id.message_header);
				holder.tvname=(TextView) convertView.findViewById(R.id.message_title);
				holder.tvdetail=(TextView) convertView.findViewById(R.id.message_detail);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			// NetworkImageView fetches the header through the shared ImageLoader, showing the
			// default drawable while loading and the error drawable if the load fails.
			ImageLoader imageLoader=RequestQueueSingleton.getInstance(context).getImageLoader();
			holder.imageView.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.imageView.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.imageView.setImageUrl(answerLists.get(position).getHeader(), imageLoader);
			// Only types 1 to 4 set the title, each with a sentence built from the sender's name
			// and, for types 1 and 2, the receiver's name.
			if ("1".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()+"回答"+answerLists.get(position).getRevice_name()+"的问题");
			}else if ("2".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()+"评价"+answerLists.get(position).getRevice_name()+"的答案");
			}else if ("3".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()+"回答了你关注的问题");
			}else if ("4".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()+"评价了你关注的问题");
			}
			holder.tvdetail.setText(answerLists.get(position).getMsg());
			
			
			return convertView;
		}
		public class ViewHolder{
			CircleImageView imageView;
			TextView tvname,tvdetail;
		}
		
	}
}
