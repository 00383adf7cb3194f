/*
 * Shows one merchant's details, fetched from a server by the merchant id passed in the launching
 * intent. onCreate binds the views and then starts a POST request carrying that id and the member
 * session id. On success the response fills the header views and builds an info fragment and a
 * comment fragment, and the info view goes into the frame layout. The two tab buttons swap the
 * frame between those two views, while the back and phone buttons close the screen or open the
 * dialer. The progress dialog, the parsed merchant, the comment list and both fragments are fields
 * shared between the request callbacks and the click handler.
 */
package com.norberen.jiayu.activity.merchant;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MerDetailComment;
import com.norberen.jiayu.activity.data_model.MerchantDetail;
import com.norberen.jiayu.fragment.MerDetailCommentFragment;
import com.norberen.jiayu.fragment.MerDetailMerInfoFragment;
import com.norberen.jiayuclient.network.NetworkUtil;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.LoginDataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailActivity extends ActionBarActivity implements View.OnClickListener{

	Button btBack,btCall,btMerInfo,btMerComment;
	NetworkImageView imageView;
	TextView tvMerName,tvMerComment,tvAdress;
	ImageView ivInfoBottom,ivCommentBottom;
	FrameLayout frameLayout;
	ProgressDialog pd;
	/**
	 * Replaced in onCreate by the "mId" extra; getStringExtra returns null when the extra is
	 * absent, so the request may send a null merchant_id.
	 */
	String mId = "";
	/**
	 * Filled by infoListener; each successful response appends to it without clearing it first.
	 */
	List<MerDetailComment> commentList = new ArrayList<MerDetailComment>();
	MyApplication application;
	/**
	 * Created up front so makeCall has an object to read even if pressed before the response
	 * arrives.
	 */
	MerchantDetail merchantDetail = new MerchantDetail();
	MerDetailCommentFragment commentFragment;
	MerDetailMerInfoFragment infoFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.norberen.jiayuclient.R.layout.activity_merchant_detail);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		mId = getIntent().getStringExtra("mId");
		application = (MyApplication) getApplication();
		initView();
		// Runs after initView because the response callbacks write into the views bound there.
		getMDetail();
		// savedInstanceState is null only on first creation, and on recreation the fragment
		// manager restores the placeholder itself, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(com.norberen.jiayuclient.R.id.container, new PlaceholderFragment()).commit();
		}
	}

	private void initView()
	{
		btBack = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MDetail_back);
		imageView = (NetworkImageView) findViewById(com.norberen.jiayuclient.R.id.MDetail_MHeader);
		tvMerName = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_MDetail_MName);
		tvMerComment = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_MDetail_Comment);
		tvAdress = (TextView) findViewById(com.norberen.jiayuclient.R.id.tv_MDetail_MAdress);
		btCall = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MDetail_MPhone);
		btMerInfo = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MerDetail_detail);
		ivInfoBottom = (ImageView) findViewById(com.norberen.jiayuclient.R.id.MerDetail_bottom);
		btMerComment = (Button) findViewById(com.norberen.jiayuclient.R.id.bt_MerDetail_comment);
		ivCommentBottom = (ImageView) findViewById(com.norberen.jiayuclient.R.id.comment_bottom);
		frameLayout = (FrameLayout) findViewById(com.norberen.jiayuclient.R.id.fl_MerDetail);

		btBack.setOnClickListener(this);
		btCall.setOnClickListener(this);
		btMerComment.setOnClickListener(this);
		btMerInfo.setOnClickListener(this);
	}
	Response.Listener<String> infoListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.i("response", response);
			// The whole body maps onto MerchantDetail, then "comment_list" is read again by hand
			// so that each element, taken as a string, becomes its own MerDetailComment.
			merchantDetail = JsonUtil.toObject(response, MerchantDetail.class);
			try {
				JSONObject jObject = new JSONObject(response);
				JSONArray jsonArray = jObject.getJSONArray("comment_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					String comm = jsonArray.getString(i);
					MerDetailComment comment = JsonUtil.toObject(comm,MerDetailComment.class);
					commentList.add(comment);

				}

			} catch (JSONException e) {
				// A missing or malformed "comment_list" only ends comment parsing, and the header
				// and fragments below are still built from whatever was parsed.
				e.printStackTrace();
			}
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(
					MerchantDetailActivity.this).getImageLoader();
			imageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			imageView.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			imageView.setImageUrl(merchantDetail.getHeader(), imageLoader);
			tvMerName.setText(merchantDetail.getMerchant_name());
			// With a comment_count of 12 this shows "共有12条评价", meaning 12 reviews in total.
			tvMerComment.setText("共有"+merchantDetail.getComment_count()+"条评价");
			tvAdress.setText(merchantDetail.getAddress());
			commentFragment = new MerDetailCommentFragment(commentList, MerchantDetailActivity.this);
			infoFragment = new MerDetailMerInfoFragment(merchantDetail, MerchantDetailActivity.this);
			// Clearing before adding keeps exactly one tab view in the frame, and the info tab is
			// the one shown first.
			frameLayout.removeAllViews();
			frameLayout.addView(infoFragment.getView());
			// The dialog is shown by getMDetail, and this is one of the two places it is closed.
			pd.dismiss();
		}
	};
	Response.ErrorListener infoErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closed first so the dialog does not stay up over the error message.
			pd.dismiss();
			Toast.makeText(MerchantDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			// Only this exact server message opens LoginActivity, and this screen stays in the
			// back stack beneath it.
			if("登录过期".equals(error.getMessage()))
			{
				startActivity(new Intent(MerchantDetailActivity.this, LoginActivity.class));
			}
		}
	};
	private void getMDetail() {

		boolean netState = NetworkUtil.netWorkAvailable(
				this);
		// Without a network no dialog or request is made, so both fragments stay null and the tab
		// buttons do nothing.
		if (netState) {
			pd = new ProgressDialog(this);
			// ProgressDialog.show creates and displays a new dialog with an empty title and
			// message, and this is the instance that the callbacks dismiss.
			pd = ProgressDialog.show(this, "", "");
			LoginDataRequestVolley dataRequestVolley = new LoginDataRequestVolley(
					Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Home/getMerchant",infoListener, infoErrorListener, this) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley sends this map as the form body of the POST.
					Map<String, String> params = new HashMap<String, String>();
					params.put("merchant_id", mId);
					params.put("member_session_id", application.getMember_session_id());
					return params;
				};
			};
			RequestQueueSingleton.getInstance(this).addToRequestQueue(
					dataRequestVolley);
		} else {
			Toast.makeText(this, "您未连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void makeCall() {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+merchantDetail.getTel()));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.norberen.jiayuclient.R.menu.merchant_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == com.norberen.jiayuclient.R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, since this activity is the single click listener for all four
		// buttons.
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.bt_MDetail_back:
			finish();
			break;
		case com.norberen.jiayuclient.R.id.bt_MDetail_MPhone:
			makeCall();
			break;
		case com.norberen.jiayuclient.R.id.bt_MerDetail_detail:
			// Null until infoListener has run, so the tabs are inert while loading or after a
			// failed request.
			if (infoFragment == null) {
				break;
			}
			// The selected tab gets the darker text and the accent underline, and the other tab is
			// dimmed.
			btMerInfo.setTextColor(Color.parseColor("#413f3d"));
			ivInfoBottom.setBackgroundColor(Color.parseColor("#ff805b"));
			btMerComment.setTextColor(Color.parseColor("#787571"));
			ivCommentBottom.setBackgroundColor(Color.parseColor("#f5eee3"));
			frameLayout.removeAllViews();
			frameLayout.addView(infoFragment.getView());
			break;

		case com.norberen.jiayuclient.R.id.bt_MerDetail_comment:
			if (commentFragment == null) {
				break;
			}
			// Mirrors the info case with the colors swapped, so exactly one tab looks selected at
			// a time.
			btMerInfo.setTextColor(Color.parseColor("#787571"));
			ivInfoBottom.setBackgroundColor(Color.parseColor("#f5eee3"));
			btMerComment.setTextColor(Color.parseColor("#413f3d"));
			ivCommentBottom.setBackgroundColor(Color.parseColor("#ff805b"));
			frameLayout.removeAllViews();
			frameLayout.addView(commentFragment.getView());
			break;
		default:
			break;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Added into R.id.container by onCreate on first creation; it only inflates
		 * fragment_merchant_detail.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					com.norberen.jiayuclient.R.layout.fragment_merchant_detail, container, false);
			return rootView;
		}
	}
}
