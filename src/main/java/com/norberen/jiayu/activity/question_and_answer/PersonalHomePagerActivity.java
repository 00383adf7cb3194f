/*
 * Shows a user's personal home page: onCreate reads the target user id from the intent, binds the
 * views, starts location and posts a profile request whose response fills the header, counters and
 * buttons. The follow button posts a second request, and its response relabels the button and
 * adjusts a fan count kept locally, which the profile response sets first. The two tab fragments
 * are only built when the first usable location fix arrives, so until then the tab buttons only
 * recolor and clear the frame. Both requests share one progress dialog field and use identical
 * error handling.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.ChatActivity;
import com.norberen.jiayu.activity.data_model.PersonalHomePagerInfo;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every button registered in initView and dispatches on the view id.
 */
public class PersonalHomePagerActivity extends ActionBarActivity implements
		View.OnClickListener {

	NetworkImageView nivBg;// 背景图片
	CircleImageView civHeader;// 头像

	TextView tvNick;// 昵称
	TextView tvAttention;// 关注
	TextView tvFans;// 粉丝

	Button btLaud;// 赞
	Button btCollect;// 收藏
	Button btChat;// 私聊
	Button btAttention;// 添加关注

	Button btDynamic;// 动态
	Button btAnswer;// 求答
	ImageView ivDynamic;
	ImageView ivAnswer;

	FrameLayout frameLayout;

	/**
	 * Both stay null until the first accepted location fix, which is why onClick checks them
	 * before adding their views.
	 */
	DynimacFragment dynimacFragment;
	RequestAnswerFragment answerFragment;

	/**
	 * Each request replaces this dialog, and each listener dismisses whichever dialog is current
	 * when its response arrives.
	 */
	ProgressDialog pd;

	/**
	 * Taken from the "sUserId" intent extra; it decides whether follow and chat are hidden and is
	 * sent as system_user_id in both requests.
	 */
	String sUserId;
	MyApplication application;
	PersonalHomePagerInfo pagerInfo;

	/**
	 * Set from the profile response and then changed by one for each follow response, so the label
	 * updates without a reload.
	 */
	int fansCount;

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * These stay 0 until a fix of an accepted type arrives.
	 */
	private double mCurrentLantitude = 0;
	private double mCurrentLongitude = 0;
	public MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

	/**
	 * Makes sure the fragments are created and added only once, even though the client keeps
	 * reporting fixes while it runs.
	 */
	boolean isFirstLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//百度地图初始化
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(com.norberen.jiayuclient.R.layout.activity_personal_home_pager);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		// This must come before initView, which calls equals on sUserId, so the extra is required.
		sUserId = getIntent().getStringExtra("sUserId");
		application = (MyApplication) getApplication();

		// initView must come first because the location listener adds a fragment view to
		// frameLayout.
		initView();
		initLocation();
		
		// An empty object, replaced when the profile response is parsed.
		pagerInfo = new PersonalHomePagerInfo();
		getPersonalInfo();

		// Only on a fresh start; after a recreation the fragment manager restores the placeholder,
		// so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.norberen.jiayuclient.R.id.container, new PlaceholderFragment()).commit();
		}

	}

	/**
	 * Asks for address, direction, GPS and bd09ll coordinates, repeating every 1000 ms until the
	 * listener stops the client after the first accepted fix.
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);

		// 开启定位
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After an onStop the client is started again here, so fixes resume whenever the page
		// returns to the foreground.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocationClient.stop();
	}

	private void initView() {

		nivBg = (NetworkImageView) findViewById(com.norberen.jiayuclient.R.id.niv_perHomeImage);
		civHeader = (CircleImageView) findViewById(com.norberen.jiayuclient.R.id.civ_perHome_header);
		tvNick = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_perHomeNick);
		tvAttention = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_perHome_attention);
		tvFans = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_perHome_fanse);
		btLaud = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_perHome_laud);
		btCollect = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_perHome_collect);
		btChat = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_perHome_chat);
		btAttention = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_perHome_attention);
		btDynamic = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_dynamic);
		btAnswer = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_requestAnswer);
		ivDynamic = (ImageView) findViewById(com.norberen.jiayuclient.R.id.iv_dynamic);
		ivAnswer = (ImageView) findViewById(com.norberen.jiayuclient.R.id.iv_requestAnswer);
		frameLayout = (FrameLayout) findViewById(com.norberen.jiayuclient.R.id.fl_perHome_frameLayout);

		// On the viewer's own page, following and chatting make no sense, so both buttons are
		// hidden.
		if (sUserId.equals(application.getJid())) {
			btAttention.setVisibility(View.GONE);
			btChat.setVisibility(View.GONE);
		}

		btChat.setOnClickListener(this);
		btAttention.setOnClickListener(this);

		btDynamic.setOnClickListener(this);
		btAnswer.setOnClickListener(this);

	}

	private void getPersonalInfo() {

		// Volley calls getParams when it builds the body, so the session id is read at send time,
		// not when the request object is created.
		LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(
				Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Answer/getUserInfo",
				perInfoListener, perInfoErrorListener, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("system_user_id", sUserId);
				map.put("session_id", application.getMember_session_id());

				return map;
			}
		};

		pd = new ProgressDialog(this);
		// ProgressDialog.show builds and shows a new dialog, and being cancelable lets the user
		// dismiss it while the request still runs.
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);

		RequestQueueSingleton.getInstance(this)
				.addToRequestQueue(dataRequestVolley);
	}

	/**
	 * Parses the JSON into PersonalHomePagerInfo, then loads the two images with placeholder and
	 * error drawables and fills the text fields.
	 */
	Response.Listener<String> perInfoListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Log.i("返回", response);
			pagerInfo = JsonUtil.toObject(response,
					PersonalHomePagerInfo.class);

			ImageLoader imageLoader = RequestQueueSingleton
					.getInstance(PersonalHomePagerActivity.this).getImageLoader();

			nivBg.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			nivBg.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			// NetworkImageView shows the default image while loading and the error image if the
			// URL fails.
			nivBg.setImageUrl(pagerInfo.getBackground(), imageLoader);

			civHeader.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			civHeader.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			civHeader.setImageUrl(pagerInfo.getHeader(), imageLoader);

			tvNick.setText(pagerInfo.getName());
			tvAttention.setText("关注 " + pagerInfo.getAttention_count());
			tvFans.setText("粉丝 " + pagerInfo.getFans_count());
			btLaud.setText(pagerInfo.getLaud_count());
			btCollect.setText(pagerInfo.getCollect_count());
			btAttention.setText(IsAttention
					.isAttetion(pagerInfo.getIs_attention()));

			// fans_count must be a decimal integer string, for example "12" gives fansCount 12,
			// which later follow responses then adjust.
			fansCount = Integer.parseInt(pagerInfo.getFans_count());

		}
	};
	/**
	 * Reads is_attention from the reply: "1" adds one fan and "3" removes one, while any other
	 * value only relabels the button. Example: fansCount 12 and "1" shows "粉丝 13".
	 */
	Response.Listener<String> attentionListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			pd.dismiss();
			Log.i("返回", response);

			try {
				JSONObject object = new JSONObject(response);
				String isAttention = object.getString("is_attention");
				btAttention.setText(IsAttention.isAttetion(isAttention));
				if ("1".equals(isAttention)) {
					fansCount++;
					tvFans.setText("粉丝 " + fansCount);
				}
				if ("3".equals(isAttention)) {
					fansCount--;
					tvFans.setText("粉丝 " + fansCount);
				}
			} catch (JSONException e) {
				// The dialog was already dismissed above, so a malformed reply leaves the labels
				// as they were.
				e.printStackTrace();
			}

		}
	};
	Response.ErrorListener perInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(PersonalHomePagerActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
			// Only this exact message opens the login screen, and any other error just shows the
			// toast. Calling equals on the literal also handles a null message.
			if ("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(PersonalHomePagerActivity.this,
						LoginActivity.class));
			}
		}
	};
	Response.ErrorListener attentionErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			pd.dismiss();
			Toast.makeText(PersonalHomePagerActivity.this,
					error.getMessage(), Toast.LENGTH_SHORT).show();
			if ("登录过期".equals(error.getMessage())) {
				startActivity(new Intent(PersonalHomePagerActivity.this,
						LoginActivity.class));
			}
		}
	};

	/**
	 * Sends the same two parameters as the profile request, and the server's reply is what the
	 * button and count show.
	 */
	private void attention() {
		LoginDataRequestVolley attentionRequestVolley = new LoginDataRequestVolley(
				Request.Method.POST,
				"http://203.0.113.10/ycbb/index.php/App/Answer/userAttention", attentionListener,
				attentionErrorListener, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("system_user_id", sUserId);
				map.put("session_id", application.getMember_session_id());

				return map;
			}
		};
		pd = new ProgressDialog(this);
		pd = ProgressDialog.show(this, "", "");
		pd.setCancelable(true);
		RequestQueueSingleton.getInstance(this).addToRequestQueue(
				attentionRequestVolley);
	}

	/**
	 * Public static with an empty constructor, so the framework can re-create it from saved state.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					com.norberen.jiayuclient.R.layout.fragment_personal_home_pager, container, false);
			return rootView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.personal_home_pager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.bt_perHome_chat:
			// Chat opens only when the profile said is_chat is "1", passing the server's user id
			// as the jid together with the name and avatar.
			if (pagerInfo.getIs_chat().equals("1")) {
				Intent intent = new Intent(this, ChatActivity.class);

				intent.putExtra("jid", pagerInfo.getSystem_user_id());
				intent.putExtra("name", pagerInfo.getName());
				intent.putExtra("header", pagerInfo.getHeader());

				startActivity(intent);
			} else {
				Toast.makeText(PersonalHomePagerActivity.this, "对方不是您的好友",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case com.norberen.jiayuclient.R.id.bt_perHome_attention:
			attention();
			break;
		case com.norberen.jiayuclient.R.id.bt_dynamic:
			btDynamic.setTextColor(Color.parseColor("#413f3d"));
			btAnswer.setTextColor(Color.parseColor("#787571"));
			ivDynamic.setBackgroundColor(Color.parseColor("#ff805b"));
			ivAnswer.setBackgroundColor(Color.parseColor("#fdf5e8"));
			// The fragments were built directly, not through the fragment manager, so their views
			// are swapped by hand in this frame.
			frameLayout.removeAllViews();
			// Closes the answer fragment's popup when leaving that tab, so it does not stay over
			// the dynamic tab.
			if (answerFragment != null && answerFragment.popupWindow != null) {
				answerFragment.popupWindow.dismiss();
			}
			if (dynimacFragment != null) {
				frameLayout.addView(dynimacFragment.getView());
			}
			break;
		case com.norberen.jiayuclient.R.id.bt_requestAnswer:
			btDynamic.setTextColor(Color.parseColor("#787571"));
			btAnswer.setTextColor(Color.parseColor("#413f3d"));
			ivDynamic.setBackgroundColor(Color.parseColor("#fdf5e8"));
			ivAnswer.setBackgroundColor(Color.parseColor("#ff805b"));
			frameLayout.removeAllViews();
			if (answerFragment != null) {
				frameLayout.addView(answerFragment.getView());
			}
			break;
		}

	}
	
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, network and offline fixes are used; any other result is ignored and leaves
			// the old coordinates in place.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation
					&& location.getLocType() != BDLocation.TypeOffLineLocation)) {
				return;
			}

			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			
			// 首次定位后创建页面内容并停止定位
			if (isFirstLocation) {
				// The dynamic fragment receives this fix's coordinates, so it cannot be built
				// before a location is known.
				dynimacFragment = new DynimacFragment(PersonalHomePagerActivity.this,
						mCurrentLantitude,mCurrentLongitude, sUserId);
				answerFragment = new RequestAnswerFragment(PersonalHomePagerActivity.this,
						sUserId);
				
				// The dynamic tab is shown by default, matching the colors the layout starts with.
				frameLayout.addView(dynimacFragment.getView());
				// Stops the repeating updates once the fragments exist, though onStart may start
				// the client again, and later fixes then only refresh the coordinates.
				mLocationClient.stop();
				
				isFirstLocation = false;
			} 

		}

	}
	
}
