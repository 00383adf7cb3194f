/*
 * Shows the signed-in member's messages in a list and refreshes them each time the screen comes to
 * the foreground. collect() posts the member's session id to the server. The listener parses the
 * JSON reply into answerLists and binds messageAdapter to the ListView. The adapter reads
 * answerLists directly, so each reply swaps in a new list that the rows then draw from. Tapping a
 * row opens QAndADetailActivity for that message's issue. onCreate must run before the first reply
 * arrives, because the listener uses the adapter and the views it sets up.
 */
package com.norberen.jiayuclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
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
import com.norberen.jiayu.activity.data_model.MessageAnswerList;
import com.norberen.jiayu.activity.question_and_answer.QAndADetailActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends ActionBarActivity {
	Button btback;
	MyApplication application;
	ListView listView;
	/**
	 * Replaced as a whole by each successful reply rather than edited in place; the adapter's
	 * count and rows follow whatever list this field holds at the time.
	 */
	List<MessageAnswerList> answerLists = new ArrayList<MessageAnswerList>();
	messageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		listView = (ListView) findViewById(R.id.answer_list_view);
		btback = (Button) findViewById(R.id.bt_back_mymessage);
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessageActivity.this.finish();
			}
		});
		application = (MyApplication) getApplication();
		// Created here but attached to the list only when a reply arrives, so the list stays empty
		// until then.
		adapter = new messageAdapter();
	}

	public Response.Listener<String> listener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Setting the adapter again after the new list is assigned makes the ListView re-query
			// getCount and redraw from the fresh data.
			answerLists = JsonUtil.toObjectList(response,
					MessageAnswerList.class);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(MyMessageActivity.this,
							QAndADetailActivity.class);
					// Position indexes the same answerLists the adapter draws from, so the tapped
					// row's issue id is sent under the "id" extra.
					intent.putExtra("id", answerLists.get(position).getIssue_id());
					startActivity(intent);
				}
			});
		}
	};
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(MyMessageActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onResume() {
		// Calling collect here rather than in onCreate reloads the messages on every resume, for
		// example after returning from the detail screen.
		collect();
		super.onResume();
	}

	public void collect() {
		String url = "http://203.0.113.10/ycbb/index.php/App/Answer/messageList";
		DataRequestVolley dataRequestVolley = new DataRequestVolley(Request.Method.POST,
				url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("session_id", application.getMember_session_id());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(MyMessageActivity.this)
				.addToRequestQueue(dataRequestVolley);
	}

	public class messageAdapter extends BaseAdapter {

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
			ViewHolder holder ;
			// Inflates and looks up child views only for a new row; recycled rows get their holder
			// back from the view tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_message_view, null);
				holder.imageView = (CircleImageView) convertView
						.findViewById(R.id.message_header);
				holder.tvname = (TextView) convertView
						.findViewById(R.id.message_title);
				holder.tvdetail = (TextView) convertView
						.findViewById(R.id.message_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					MyMessageActivity.this).getImageLoader();
			// Placeholder and error images are set before the URL, so they apply while the image
			// loads or if it fails.
			holder.imageView.setDefaultImageResId(R.drawable.default_image);
			holder.imageView.setErrorImageResId(R.drawable.error_image);
			holder.imageView.setImageUrl(answerLists.get(position).getHeader(),
					imageLoader);
			// The type code picks the title wording built from the sender and receiver names;
			// codes 3 and 4 use only the sender name, and for any other code the title is not set
			// here.
			if ("1".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()
						+ "回答"
						+ answerLists.get(position).getRevice_name() + "的问题");
			} else if ("2".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()
						+ "评价"
						+ answerLists.get(position).getRevice_name() + "的答案");
			} else if ("3".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()
						+ "回答了你关注的问题");
			} else if ("4".equals(answerLists.get(position).getType())) {
				holder.tvname.setText(answerLists.get(position).getSend_name()
						+ "评价了你关注的问题");
			}
			holder.tvdetail.setText(answerLists.get(position).getMsg());
			return convertView;
		}
		public class ViewHolder{
			CircleImageView imageView;
			TextView tvname;
			TextView tvdetail;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is marked as handled and does nothing else; other items go to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
