/*
 * Shows a two-page pager, holding a nearby list and a followed list, with two tab buttons that
 * stay in step with swipes, plus a banner for the count of new messages. The coordinates come from
 * the constructor or from saved state. Each call to onCreateView writes them to the "userMessage"
 * preferences and hands them to the page-0 fragment. onCreateView binds every view before it calls
 * initnew. That order matters because initnew posts the session request whose listener fills the
 * banner, and an empty session id shows a login dialog instead.
 */
package com.norberen.jiayu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.PublishNewEventActivity;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.NewMessageInfo;
import com.norberen.jiayu.activity.find.NewMessageActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FindFragment extends Fragment {
	View view;
	Button btnear,btatt,btadd;
	ViewPager viewPager;
	ViewPagerAdapter pagerAdapter;
	MyApplication application;
	Context context;
	/**
	 * With the no-argument constructor and no saved state, lo and la stay 0.0, and that value is
	 * what gets stored and passed to the nearby page.
	 */
	double lo;
	double la;
	
	
	public FindFragment() {
		super();
	}

	/**
	 * This is the only way to supply the context and coordinates; a framework-recreated instance
	 * goes through the empty constructor and relies on saved state.
	 */
	public FindFragment(Context context,double lo,double la) {
		super();
		this.context = context;
		this.lo=lo;
		this.la=la;
	}

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated instance has no constructor coordinates, so they are carried here and read
		// back in onCreateView.
		outState.putDouble("lo", lo);
		outState.putDouble("la", la);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Context is null after recreation through the empty constructor, so the hosting activity
		// is used instead.
		if (context == null) {
			context = getActivity();
		}
		if (savedInstanceState != null) {
			lo = savedInstanceState.getDouble("lo");
			la = savedInstanceState.getDouble("la");
		}
		// The values are stored as strings, so 118.1 becomes "118.1". commit() writes
		// synchronously, so later readers of "userMessage" see the new values.
		sp=context.getSharedPreferences("userMessage",Context.MODE_PRIVATE);
		editor=sp.edit();
		editor.putString("lo", ""+lo);
		editor.putString("la", ""+la);
		editor.commit();
		view = inflater.inflate(com.norberen.jiayuclient.R.layout.find_fragment, null);
		application = (MyApplication) context.getApplicationContext();
		btnear=(Button) view.findViewById(com.norberen.jiayuclient.R.id.bt_nearly);
		btatt=(Button) view.findViewById(com.norberen.jiayuclient.R.id.bt_hadatt);
		btadd=(Button) view.findViewById(com.norberen.jiayuclient.R.id.frag_find_add);
		viewPager=(ViewPager) view.findViewById(com.norberen.jiayuclient.R.id.fl_finds_news);
		// The banner views must be bound before initnew runs, because the response listener writes
		// to them.
		layout=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.get_new_messaget);
		tvmessage=(TextView) view.findViewById(com.norberen.jiayuclient.R.id.find_new_message);
		circleImageView=(CircleImageView) view.findViewById(com.norberen.jiayuclient.R.id.head_new_message);
		
		// The child fragment manager nests the page fragments inside this fragment rather than in
		// the activity.
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Swipes restyle the tab buttons through changeListener, and button taps restyle them
		// directly.
		viewPager.setOnPageChangeListener(changeListener);
		btnear.setOnClickListener(nearOnclick);
		btatt.setOnClickListener(attOnclick);
		btadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context,PublishNewEventActivity.class));
			}
		});
		
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(context,NewMessageActivity.class));
				
			}
		});
		// This is called last, once every view the listeners touch is bound.
		initnew();
		// 按钮背景色设置
		btnear.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
		btatt.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
		btnear.setTextColor(Color.parseColor("#ffffff"));
		btatt.setTextColor(Color.parseColor("#f8673d"));
		viewPager.setCurrentItem(0);

		return view;
	}

	NoticeDialog noticeDialog;
	
	CircleImageView circleImageView;
	TextView tvmessage;
	
	NewMessageInfo messageInfo= new NewMessageInfo();
	RelativeLayout layout;
	
	
	/**
	 * 初始化是否有新消息
	 */
	public void initnew(){
		// The dialog is built on every call but shown only when no session id is present.
		noticeDialog = new NoticeDialog(context, "登录提示", "是否登录",
				"马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {

					@Override
					public void onPClick() {
						startActivity(new Intent(context,
								LoginActivity.class));

					}
				}, new NoticeDialog.NegtiveClickLitener() {

					@Override
					public void onNClick() {
					}
				});
		// Only a non-empty session id sends the request; an empty string shows the login prompt
		// instead.
		if(!"".equals(application.getMember_session_id())){
			DataRequestVolley dataRequest=new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Answer/getRecentAlert", listener, errorListener){
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					HashMap<String, String> params=new HashMap<String, String>();
					params.put("session_id", application.getMember_session_id());
					return params;
				}};
				
				RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequest);
		}else{
			
			noticeDialog.createDialog();
		}
		
	}
	
	/**
	 * 获取新消息
	 */
	public Response.Listener<String> listener=new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// The count is kept as a string, so the check below is a string comparison.
			messageInfo=JsonUtil.toObject(response, NewMessageInfo.class);
			// A count of "0" hides the banner. Any other value, for example "3", shows "3条消息" and
			// loads the sender's header image.
			if("0".equals(messageInfo.getCount())){
				layout.setVisibility(View.GONE);
			}else{
				layout.setVisibility(View.VISIBLE);
				tvmessage.setText(messageInfo.getCount()+"条消息");
				
				ImageLoader imageLoader= RequestQueueSingleton.getInstance(context).getImageLoader();
				// The default image shows while the image loads, and the error image replaces it
				// if the load fails.
				circleImageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				circleImageView.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				circleImageView.setImageUrl(messageInfo.getHeader(), imageLoader);
			}
		}
	};
	
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			
			// Only an error whose message matches this exact text opens the login screen; every
			// other error is ignored.
			if("登录已过期".equals(error.getMessage())){
				context.startActivity(new Intent(context, LoginActivity.class));
			}
			
		}
	};

	/** ViewPager的滑动事件监听 */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {

			// Page 0 highlights the nearby button and page 1 the followed button, using the same
			// resources and colours as nearOnclick and attOnclick.
			switch (arg0) {
			case 0:
				btnear.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
				
				btatt.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
				btnear.setTextColor(Color.parseColor("#ffffff"));
				btatt.setTextColor(Color.parseColor("#f8673d"));
				break;
			case 1:
				btnear.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
				btatt.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview);
				btnear.setTextColor(Color.parseColor("#f8673d"));
				btatt.setTextColor(Color.parseColor("#ffffff"));
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	};

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// This runs each time the pager needs a fresh page instance, which happens often
			// because of getItemPosition below.
			Log.i("log", "重新获取items");
			Fragment fragment = null;
			// Positions other than 0 or 1 return null, but getCount limits the pager to those two.
			switch (arg0) {
			case 0:
				// The coordinates are copied in at creation time, so later changes to lo and la
				// reach only newly created pages.
				fragment = new NearlyFragment(context,lo,la);
				break;
			case 1:
				fragment = new AttentionFragment(context);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of
			// reusing the ones that exist.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/** 附近 */
	public View.OnClickListener nearOnclick =new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			btnear.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
			
			btatt.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
			btnear.setTextColor(Color.parseColor("#ffffff"));
			
			btatt.setTextColor(Color.parseColor("#f8673d"));
			// The styles are set here directly because onPageSelected does not fire when page 0 is
			// already showing.
			viewPager.setCurrentItem(0);
		}
	};
	/** 关注的 */
	public View.OnClickListener attOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			btnear.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
			btatt.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			btnear.setTextColor(Color.parseColor("#f8673d"));
			btatt.setTextColor(Color.parseColor("#ffffff"));
			// As with nearOnclick, the styles are applied even when page 1 is already current.
			viewPager.setCurrentItem(1);
		}
	};
}
