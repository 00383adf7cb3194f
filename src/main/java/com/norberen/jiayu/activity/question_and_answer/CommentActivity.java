/*
 * Shows one answer to a question together with its replies, and lets the user like it, collect it
 * and post replies to it or to a reply. onCreate reads the answer id and question id from the
 * launching intent, builds the views, and posts a detail request; its response fills the header,
 * texts, like/collect button states and the reply list. The like, collect and reply actions each
 * open a progress dialog held in the shared pd field, post to the server, and update button state
 * in their success listeners. Sending a reply sets isClickEven so the detail reload that follows
 * refreshes only the list. A resize listener on the root layout, relayed through a Handler
 * message, swaps the bottom bar between the action buttons and the reply input as the window
 * height changes.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.SomeOneAnswer;
import com.norberen.jiayu.activity.data_model.SomeOneAnswerReply;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.MulticolorString;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * Created once on the first detail response, so it is null until then; later reloads only
	 * notify it.
	 */
	TabAdapter adapter;
	Button btBack, btShare;
	CircleImageView header;
	TextView tvNick, tvAnswer, tvAnswerTime, tvAnswerLaud;
	/**
	 * Id of the item the next reply answers, sent as "pid"; it starts at "0" and is set by tapping
	 * the comment button (the answer's id) or a reply row (that reply's id). Sending does not
	 * reset it.
	 */
	String pid = "0";
	/**
	 * True only between pressing send with non-empty text and the next detail response, which then
	 * skips the progress dialog and full rebinding and just refreshes the list.
	 */
	boolean isClickEven = false;
	
	ListView replyListView;
	EditText etReply;
	Button btSend;
	FrameLayout frameLayout;
	/**
	 * Two layouts inflated once in initView; only one of them is attached to frameLayout at a
	 * time.
	 */
	View bottomButton; //评论底部按钮
	View bottomSend; //评论发送内容布局
	MyApplication application;
	InputMethodManager imm;
	
	//底部按钮
	Button btLaud, btApprasial, btCollect;
	/**
	 * Values for msg.arg1 in MSG_RESIZE messages; BIGGER and MSG_RESIZE share the value 1 but are
	 * read from different message fields.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;
	
	/**
	 * Left-hand icons for the like and collect buttons in their on and off states, swapped by the
	 * response listeners.
	 */
	Drawable blauded, collected, blaud, collect;
	SomeOneAnswer oneAnswer;
	
	ProgressDialog pd;
	
	String id = "", issue_id = "";
	/**
	 * Local like/collect state, first taken from the detail response and then flipped on each
	 * successful toggle request.
	 */
	boolean is_laud = false, is_collect = false;
	
	/**
	 * Runs on the main thread, so the resize callback can change the views by posting here instead
	 * of touching them directly. A shrinking window (for example when the soft keyboard opens)
	 * shows the reply input; a growing one shows the action buttons again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_RESIZE:
				
				if(msg.arg1 == BIGGER) {
					frameLayout.removeAllViews();
					frameLayout.addView(bottomButton);
				} else {
					frameLayout.removeAllViews();
					frameLayout.addView(bottomSend);
				}
				
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_comment);
		id = getIntent().getStringExtra("id");
		issue_id = getIntent().getStringExtra("issue_id");
		application = (MyApplication) getApplication();
		oneAnswer = new SomeOneAnswer();
		// initView must run before getAnswerDetail, because the response listener writes into the
		// views it finds.
		initView();
		getAnswerDetail();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The listener and imm are set here rather than in onCreate, so they are only ready from
		// the first onResume; onClick relies on imm.
		ResizeLayout rootLayout = (ResizeLayout) findViewById(com.norberen.jiayuclient.R.id.root_layout);
		
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				
				// Worked example: height going from 1200 to 700 gives h < oldh, so SMALLER is sent
				// and the handler attaches bottomSend; going back to 1200 sends BIGGER and
				// restores bottomButton. Equal heights also count as BIGGER.
				int change = BIGGER;
				if(h < oldh) {
					change = SMALLER;
				}
				
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		imm = (InputMethodManager) etReply.getContext()  
				.getSystemService(Context.INPUT_METHOD_SERVICE);         
	}
	
	private void initView() {
		btBack = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_back_comment);
		
		btBack.setOnClickListener(this);
		
		btShare = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_titleShare);
		
		header = (CircleImageView) findViewById(com.norberen.jiayuclient.R.id.civ_comment_header);
		header.setOnClickListener(this);
		tvNick = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_commentNick);
		tvAnswer = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_answerContent);
		tvAnswerTime = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_commentTime);
		tvAnswerLaud = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_commentLaud);
		
		frameLayout = (FrameLayout) findViewById(com.norberen.jiayuclient.R.id.fl_bottomOprate);
		
		// Inflated without a parent so either view can be attached to and removed from frameLayout
		// when the layout is resized.
		bottomButton = getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.comment_bottom_button, null);
		bottomSend = getLayoutInflater().inflate(com.norberen.jiayuclient.R.layout.send_reply_view, null);
		
		btLaud = (Button) bottomButton.findViewById(com.norberen.jiayuclient.R.id.commentLaud);
		btApprasial = (Button) bottomButton.findViewById(com.norberen.jiayuclient.R.id.commentApprasial);
		btCollect = (Button) bottomButton.findViewById(com.norberen.jiayuclient.R.id.commentCollect);
		
		btLaud.setOnClickListener(this);
		btApprasial.setOnClickListener(this);
		btCollect.setOnClickListener(this);
		
		etReply = (EditText) bottomSend.findViewById(com.norberen.jiayuclient.R.id.et_reply);
		btSend = (Button) bottomSend.findViewById(com.norberen.jiayuclient.R.id.bt_replySend);
		
		btSend.setOnClickListener(this);
		
		blauded = getResources().getDrawable(R.drawable.nsdk_drawable_rg_fullview_prj_right_selector);
		collected = getResources().getDrawable(R.drawable.nsdk_drawable_rg_hud_card_enter);
		blaud = getResources().getDrawable(R.drawable.nsdk_drawable_rg_enlargeroadmap_progressbar);
		collect = getResources().getDrawable(R.drawable.nsdk_drawable_rg_gps_progressbar_style);
		
		// setCompoundDrawables draws each drawable within its own bounds, so without these calls
		// the icons would have zero size; the minimum size is used as the intrinsic box.
		blauded.setBounds(0, 0, blauded.getMinimumWidth(), blauded.getMinimumHeight());
		collected.setBounds(0, 0, collected.getMinimumWidth(), collected.getMinimumHeight());
		blaud.setBounds(0, 0, blaud.getMinimumWidth(), blaud.getMinimumHeight());
		collect.setBounds(0, 0, collect.getMinimumWidth(), collect.getMinimumHeight());
		
		
		// The action buttons are shown first; bottomSend is attached only after a resize message.
		frameLayout.addView(bottomButton);
		
		replyListView = (ListView) findViewById(com.norberen.jiayuclient.R.id.lv_reply);
		
	}
	
	/*
	 * 获取评论详情
	 */
	private void getAnswerDetail() {
		
		String url = "http://203.0.113.10/ycbb/index.php/App/Answer/dealOneAnswerData";
		// Posts the answer id and the member session id; the reply comes back to commentListener,
		// and failures go to commentErrorListener.
		LoginDataRequestVolley requestVolley = new LoginDataRequestVolley(Request.Method.POST, url, commentListener, commentErrorListener, this) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("session_id", application.getMember_session_id());
				return map;
			}
			
		};
		// A reload after sending a reply runs without a new dialog; the dialog from commentAnswer
		// has already been dismissed by then.
		if(!isClickEven) {
			pd = new ProgressDialog(this);
			pd = ProgressDialog.show(this, "", "");
			pd.setCancelable(true);
		}
		
		
		RequestQueueSingleton.getInstance(CommentActivity.this).addToRequestQueue(requestVolley);
		
	}

	Response.Listener<String> commentListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			// Dismissed before parsing, so a JSON error still closes the dialog but leaves the
			// views unchanged.
			pd.dismiss();
			try {
				JSONObject jObj = new JSONObject(response);
				
				oneAnswer = JsonUtil.toObject(response, SomeOneAnswer.class);
				// The replies are in the "child" field; if it is missing, getString throws and the
				// catch below skips all view updates.
				oneAnswer.setReplyList(JsonUtil.toObjectList(jObj.getString("child"), SomeOneAnswerReply.class));
				if (!isClickEven) {
					// 图片请求
					ImageLoader imageLoader = RequestQueueSingleton.getInstance(
							CommentActivity.this).getImageLoader();
					header.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
					header.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
					header.setImageUrl(oneAnswer.getHeader(), imageLoader);

					tvNick.setText(oneAnswer.getName());
					tvAnswerTime.setText(oneAnswer.getAddtime());
					tvAnswer.setText(oneAnswer.getReply_content());
					tvAnswerLaud.setText("已有" + oneAnswer.getLaud_count() + "点赞");
					
					// Only the exact string "0" counts as not liked; "1", any other value or null
					// all mark the answer as liked, turning the button orange with the liked text.
					// The not-liked branch keeps the button's text and colour from the layout.
					if("0".equals(oneAnswer.getIs_laud())) {
						is_laud = false;
						btLaud.setCompoundDrawables(blaud, null, null, null);
					} else {
						is_laud = true;
						btLaud.setCompoundDrawables(blauded, null, null, null);
						btLaud.setText("已点赞");
						btLaud.setTextColor(Color.parseColor("#ff8e28"));
					}
					
					if("0".equals(oneAnswer.getIs_collect())) {
						is_collect = false;
						btCollect.setCompoundDrawables(collect, null, null, null);
					} else {
						is_collect = true;
						btCollect.setCompoundDrawables(collected, null, null, null);
						btCollect.setText("已收藏");
						btCollect.setTextColor(Color.parseColor("#ff8e28"));
					}

					
					adapter = new TabAdapter();
					replyListView.setAdapter(adapter);
				} else {
					// The adapter reads oneAnswer on every call, so after oneAnswer is replaced
					// above, this notification shows the new reply list.
					adapter.notifyDataSetChanged();
					isClickEven = false;
				}
				
				ListViewUtils.setListViewHeightBasedOnChildren(replyListView, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i("返回",response);
			
		}

	};
	
	Response.ErrorListener commentErrorListener = new Response.ErrorListener() {

		// Shows the error text and, when the message is the login-expired text, opens the login
		// screen. The laud and reply error listeners below do the same.
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			
			if("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(CommentActivity.this, LoginActivity.class));
			}
			
		}
		
	};
	
	/*
	 * 点赞接口
	 */
	private void laud() {

		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);
		
		String url = "http://203.0.113.10/ycbb/index.php/App/Answer/clickLuad";
		// Sends the same id and session fields as the detail request; the server decides whether
		// this likes or unlikes.
		LoginDataRequestVolley requestVolley = new LoginDataRequestVolley(Request.Method.POST, url, laudListener, laudErrorListener, this) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("session_id", application.getMember_session_id());
				return map;
			}
			
		};
		
		RequestQueueSingleton.getInstance(CommentActivity.this).addToRequestQueue(requestVolley);
		
	}
	
	Response.Listener<String> laudListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			
			pd.dismiss();
			
			try {
				JSONObject jObj = new JSONObject(response);
				// The state is flipped only when the response parses as JSON. Example: is_laud
				// false, success response, is_laud becomes true and the button shows the liked
				// icon, text and orange colour.
				is_laud = !is_laud;
				if(is_laud) {
					btLaud.setCompoundDrawables(blauded, null, null, null);
					btLaud.setText("已点赞");
					btLaud.setTextColor(Color.parseColor("#ff8e28"));
					
				} else {
					btLaud.setCompoundDrawables(blaud, null, null, null);
					btLaud.setText("点赞");
					btLaud.setTextColor(Color.parseColor("#998965"));
				}
				
				// The count shown comes from the server's "laud_count" rather than a local
				// increment; if that key is missing the button has already flipped but the count
				// text stays as it was.
				oneAnswer.setLaud_count(jObj.getString("laud_count"));
				tvAnswerLaud.setText("已有" + oneAnswer.getLaud_count() + "点赞");
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i("返回",response);
			
		}
		
	};
	
	Response.ErrorListener laudErrorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			
			if("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(CommentActivity.this, LoginActivity.class));
			}
			
		}
		
	};
	
	/*
	 * 评论回复
	 */
	private void commentAnswer() {
		// Only an exactly empty field is refused; text made of spaces is still sent.
		if(!"".equals(etReply.getText().toString())) {
			
		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);
		String url = "http://203.0.113.10/ycbb/index.php/App/Answer/replyToSomeone";
		LoginDataRequestVolley requestVolley = new LoginDataRequestVolley(Request.Method.POST, url, commentAnswerListener, commentAnswerErrorListener, this) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("issue_id", issue_id);
				map.put("session_id", application.getMember_session_id());
				map.put("pid", pid);
				// The text is read when the request builds its parameters, not when the button is
				// pressed.
				map.put("reply_content", etReply.getText().toString());
				return map;
			}
			
		};
		
		RequestQueueSingleton.getInstance(CommentActivity.this).addToRequestQueue(requestVolley);
		} else {
			Toast.makeText(CommentActivity.this, "评论内容不为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	Response.Listener<String> commentAnswerListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			pd.dismiss();
			
			Log.i("返回",response);
			// Clearing the field and reloading leaves isClickEven true, so commentListener only
			// refreshes the list and then resets the flag.
			etReply.setText("");
			getAnswerDetail();
		}
		
	};
	
	Response.ErrorListener commentAnswerErrorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(CommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			
			if("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(CommentActivity.this, LoginActivity.class));
			}
			
		}
		
	};
	
	/*
	 * 收藏
	 */
	private void collect() {
		// Unlike the other actions, collecting checks connectivity first and uses
		// DataRequestVolley instead of the login-aware request.
		if(NetworkUtil.netWorkAvailable(this)) {
			pd = new ProgressDialog(this);
			pd = ProgressDialog.show(this, "", "");
			pd.setCancelable(true);
			String url = "http://203.0.113.10/ycbb/index.php/App/Home/collect";
			DataRequestVolley requestVolley = new DataRequestVolley(Request.Method.POST, url, collectListener, collectErrorListener) {
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("obj_id", oneAnswer.getId());
					map.put("session_id", application.getMember_session_id());
					// Sent as a fixed value alongside the answer's own id taken from the loaded
					// detail, so it needs the detail response to have arrived.
					map.put("type", "3");
					return map;
				}
				
			};
			
			RequestQueueSingleton.getInstance(CommentActivity.this).addToRequestQueue(requestVolley);
		} else {
			Toast.makeText(CommentActivity.this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
	Response.Listener<String> collectListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			Log.i("response", response);
			pd.dismiss();
			// Any successful response flips the state without reading its body, so the button
			// follows local state rather than the server's reply.
			is_collect = !is_collect;
			if(is_collect) {
				btCollect.setCompoundDrawables(collected, null, null, null);
				btCollect.setText("已收藏");
				btCollect.setTextColor(Color.parseColor("#ff8e28"));
				Toast.makeText(CommentActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				btCollect.setCompoundDrawables(collect, null, null, null);
				btCollect.setText("收藏");
				btCollect.setTextColor(Color.parseColor("#998965"));
				Toast.makeText(CommentActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	Response.ErrorListener collectErrorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			// Unlike the other error listeners, this one does not redirect to login on an expired
			// session.
			Toast.makeText(CommentActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			// The settings item is consumed here with no action taken.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.bt_back_comment:
			finish();
			break;
		case com.norberen.jiayuclient.R.id.civ_comment_header:
			Intent mIntent = new Intent(this, PersonalHomePagerActivity.class);
			mIntent.putExtra("sUserId", oneAnswer.getSystem_user_id());
			startActivity(mIntent);
			break;
		case com.norberen.jiayuclient.R.id.commentLaud: //点赞
			laud();
			// Result code 1 is set as soon as the request is queued, whatever its outcome, so the
			// calling screen is told something may have changed.
			setResult(1);
			break;
		case com.norberen.jiayuclient.R.id.commentApprasial: //评论
			
			etReply.requestFocus();
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			// Targets the answer itself; the hint shows the author's name.
			pid = oneAnswer.getId();
			etReply.setHint("回复" + oneAnswer.getName() + ":");
			break;
		case com.norberen.jiayuclient.R.id.commentCollect: //收藏
			
			collect();
			
			break;
		case com.norberen.jiayuclient.R.id.bt_replySend: //发送回复
			View view = getWindow().peekDecorView();

			// Hiding the keyboard grows the window, which swaps the bottom bar back to the action
			// buttons.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//隐藏

			// Must be set before commentAnswer, because its success path calls getAnswerDetail,
			// which reads this flag.
			isClickEven = !"".equals(etReply.getText().toString());
			commentAnswer();
			setResult(1);
			
			break;
		}
	}
	
	/**
	 * Written on each getView call and copied into that row's click listener at creation, because
	 * the field itself is overwritten by the next row.
	 */
	SomeOneAnswerReply currentReply;
	/**
	 * Holds a row's two text views in the row's tag so recycled rows skip the findViewById calls.
	 */
	class TabViewHolder {
		TextView tvContent, tvTime;
	}
	
	public class TabAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return oneAnswer.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return oneAnswer.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Reply rows are read from oneAnswer on each call, so the list always reflects the
			// latest loaded detail.
			currentReply = oneAnswer.getReplyList().get(position);
			TabViewHolder viewHolder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						com.norberen.jiayuclient.R.layout.comment_reply_view, null);
				viewHolder = new TabViewHolder();

				viewHolder.tvContent = (TextView) convertView.findViewById(com.norberen.jiayuclient.R.id.tv_replyContent);
				viewHolder.tvTime = (TextView) convertView.findViewById(com.norberen.jiayuclient.R.id.tv_replyTime);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TabViewHolder) convertView.getTag();
			}

			// Four colours paired with four text pieces: replier name, the word "answered", target
			// name, then the content, alternating between two colours.
			int color[] = {Color.parseColor("#fc6134"), Color.parseColor("#56534f"),Color.parseColor("#fc6134"),Color.parseColor("#56534f")};
			String string[] = {oneAnswer.getReplyList().get(position).getName(), "回答", oneAnswer.getReplyList().get(position).getPidname(), ":" + oneAnswer.getReplyList().get(position).getReply_content()};
					
			viewHolder.tvContent.setText(new MulticolorString(color, string).instance());
			viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
				
				// Captured when the listener is created, so tapping a row replies to that row even
				// after later rows have overwritten currentReply.
				SomeOneAnswerReply rep = currentReply;
				@Override
				public void onClick(View v) {
					etReply.requestFocus();
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					// Makes the next sent reply answer this reply instead of the main answer.
					pid = rep.getId();
					etReply.setHint("回复:" + rep.getName() + ":");
				}
			});
			viewHolder.tvTime.setText(oneAnswer.getReplyList().get(position).getAddtime());
			
			return convertView;
		}

	}
	
}
