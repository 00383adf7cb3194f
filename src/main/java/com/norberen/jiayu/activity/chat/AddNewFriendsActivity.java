/*
 * Lets the user find another user by phone number and add them as a chat contact. searchFriends
 * posts the number through the shared Volley queue while a progress dialog shows; searchListener
 * parses the JSON reply into friendsList and installs a fresh SearchFriendAdapter, and
 * searchErrorListener shows the error text. Each row's add button calls addUser on the chat
 * service binder taken from the application in onCreate, passing its connection's roster and the
 * row's jid. The dialog field pd is shared between the request and both listeners.
 */
package com.norberen.jiayu.activity.chat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayu.activity.data_model.SearcheFriends;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddNewFriendsActivity extends ActionBarActivity {

	Button btback;
	TextView btSearch;
	ListView listView;
	List<SearcheFriends> friendsList = new ArrayList<SearcheFriends>();
	EditText etPhone;
	SearchFriendAdapter adapter;
	/**
	 * Written by getView for the row being built and copied into that row's click listener when
	 * the listener is created; it is a handoff, not the selected row.
	 */
	int currentPosition = 0;
	ProgressDialog pd;
	ChatBackService.ChatServiceBinder chatServiceBinder;
	MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The thread policy set here is replaced two statements later by permitAll, so disk and
		// network access on the main thread go unflagged; only the VM policy, which kills the
		// process on a leaked SQLite object, stays in effect.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites()
						.detectNetwork() // or .detectAll() for all
											// detectable problems
						.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().penaltyLog().build());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_friends);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		application = (MyApplication) getApplication();
		// The binder can be null; the add button checks it at click time rather than here, so a
		// binder set after this point is not picked up.
		chatServiceBinder = application.getChatServiceBinder();
		// 找控件
		btback = (Button) findViewById(R.id.add_chatfriend_back);
		btSearch = (TextView) findViewById(R.id.bt_searChFriends);
		listView = (ListView) findViewById(R.id.lv_addFriends);
		etPhone = (EditText) findViewById(R.id.et_search_friends);

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchFriends();
			}
		});
	}

	/**
	 * 根据手机号搜索用户
	 */
	private void searchFriends() {
		// An empty field only shows a toast; any other text, even spaces, is sent as typed.
		if (!etPhone.getText().toString().equals("")) {
			pd = new ProgressDialog(this);
			pd = ProgressDialog.show(this, "", "");
			// Cancelable, so the user can close it with the back key; both listeners still call
			// dismiss when the reply arrives.
			pd.setCancelable(true);
			String url = "http://203.0.113.10/ycbb/index.php/App/Chat/searchFriend";
			DataRequestVolley dataRequestVolley = new DataRequestVolley(
					Request.Method.POST, url, searchListener,
					searchErrorListener) {
				// Volley asks for the form fields when it builds the POST body; the only field
				// sent is phone.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> mapParams = new HashMap<String, String>();
					mapParams.put("phone", etPhone.getText().toString());
					return mapParams;
				};
			};
			RequestQueueSingleton.getInstance(AddNewFriendsActivity.this)
					.addToRequestQueue(dataRequestVolley);
		} else {
			Toast.makeText(AddNewFriendsActivity.this, "请输入对方手机号",
					Toast.LENGTH_SHORT).show();
		}

	}

	Response.Listener<String> searchListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// pd is assigned in searchFriends before the request is queued, so it is set by the
			// time a reply arrives.
			pd.dismiss();
			// Replaces the whole list with the parsed results and sets a new adapter instead of
			// notifying the old one, so earlier results are dropped.
			friendsList = JsonUtil.toObjectList(response, SearcheFriends.class);
			listView.setAdapter(new SearchFriendAdapter());
			Log.i("返回", response);
		}
	};

	Response.ErrorListener searchErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(AddNewFriendsActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_new_friends, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class SearchFriendAdapter extends BaseAdapter {

		/**
		 * Shares the singleton's ImageLoader with every row, so avatar loads go through the same
		 * queue as the search request.
		 */
		ImageLoader imageLoader = RequestQueueSingleton.getInstance(
				AddNewFriendsActivity.this).getImageLoader();

		@Override
		public int getCount() {
			return friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			currentPosition = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.search_friends_listview, null);
				holder = new ViewHolder();
				holder.circleImageView = (CircleImageView) convertView
						.findViewById(R.id.civ_addFriendsHeader);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_addFriendsName);
				holder.btAdd = (Button) convertView
						.findViewById(R.id.bt_addSearchFriends);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Default and error images are set on every bind, because a recycled row keeps the
			// avatar state of its previous entry.
			holder.circleImageView
					.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			holder.circleImageView
					.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			holder.circleImageView
					.setImageUrl(friendsList.get(position).getHeader(),
							imageLoader);
			holder.tvName.setText(friendsList.get(position).getName());
			// A new listener is attached on every bind, replacing the one a recycled row carried,
			// so each click acts on the entry the row now shows.
			holder.btAdd.setOnClickListener(new View.OnClickListener() {
				// Captures the position at bind time; binding row 2 stores 2, so a later click
				// adds friendsList.get(2) even after other rows have been bound.
				int position = currentPosition;

				@Override
				public void onClick(View v) {
					if (chatServiceBinder != null) {
						// addUser receives the roster of the binder's current connection, the
						// row's jid and a fixed string; its boolean result picks the success or
						// failure toast.
						if (chatServiceBinder.addUser(chatServiceBinder
								.getPConnection().getRoster(),
								friendsList.get(position).getJid(), "林青/添加可设置")) {
							Toast.makeText(AddNewFriendsActivity.this, "添加好友成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(AddNewFriendsActivity.this, "添加失敗",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AddNewFriendsActivity.this, "请先登录!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			CircleImageView circleImageView;
			TextView tvName;
			Button btAdd;
		}

	}
}
