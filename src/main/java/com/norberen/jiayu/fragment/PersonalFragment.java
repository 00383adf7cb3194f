/*
 * Shows the member's personal center: nickname, avatar and unread message count, plus entries to
 * the home page, profile, cars, credit record, settings, favorites and messages. Each onResume
 * rebuilds the login prompt, then requests the short member info and the message count, whose
 * listeners write into the views found in onCreateView. Every entry and the info request check the
 * session id first, and an empty id shows the login prompt instead. centerInfo holds the last
 * profile response and supplies the user id for the home page entry.
 */
package com.norberen.jiayu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.CarListActivity;
import com.norberen.jiayuclient.ui.activity.SystemSettingsActivity;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.data_model.MessageNum;
import com.norberen.jiayu.activity.data_model.PersonCenterInfo;
import com.norberen.jiayu.activity.personal_center.CreditRecordActivity;
import com.norberen.jiayu.activity.personal_center.MyCollectActivity;
import com.norberen.jiayu.activity.personal_center.PersonalInfoActivity;
import com.norberen.jiayu.activity.question_and_answer.PersonalHomePagerActivity;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.MyMessageActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment") 
public class PersonalFragment extends Fragment implements View.OnClickListener{
	
	CircleImageView imageView;
	TextView nickName,mynum;
	RelativeLayout one,two,five,six,seven,eight,mymsg;
	Context context;
	MyApplication application;
	/**
	 * Starts as an empty object so the home page entry can read it before the first response.
	 */
	PersonCenterInfo centerInfo=new PersonCenterInfo();
	MessageNum messageNum=new MessageNum();
	NoticeDialog noticeDialog;
	public PersonalFragment(){
	}
	public PersonalFragment(Context context){
		this.context=context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Falls back to the host activity when the no-arg constructor left the context null.
		if (context == null) {
			context = getActivity();
		}
		application=(MyApplication)context.getApplicationContext();
		View view=inflater.inflate(com.norberen.jiayuclient.R.layout.personal_fragment, null);
		imageView=(CircleImageView) view.findViewById(com.norberen.jiayuclient.R.id.mine_head);
		nickName=(TextView) view.findViewById(com.norberen.jiayuclient.R.id.mine_nickname);
		one=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_first);
		two=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_profile);
		five=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_car);
		six=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_honesty);
		seven=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_set);
		eight=(RelativeLayout) view.findViewById(com.norberen.jiayuclient.R.id.mine_collect);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		
		mynum=(TextView)view.findViewById(com.norberen.jiayuclient.R.id.tv_mymessage_center);
		mymsg=(RelativeLayout)view.findViewById(com.norberen.jiayuclient.R.id.mine_mymessage);
		mymsg.setOnClickListener(this);
		
		return view;
	}
	/**
	 * The dialog is built before colect runs because both colect and onClick show it when logged
	 * out, so onClick depends on onResume having run first.
	 */
	@Override
	public void onResume() {
		//判断是否登录
		noticeDialog=new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
			@Override
			public void onPClick() {
				startActivity(new Intent(context, LoginActivity.class));
			}
		}, new NoticeDialog.NegtiveClickLitener() {
			@Override
			public void onNClick() {
				
			}
		});
		
		//请求网络，加载个人中心基本信息
		colect();
		//获取信息数目
		msgnum();
		
		super.onResume();
	}
	/**
	 * 请求数据
	 */
	public void colect(){
		// An empty session id counts as logged out; the login prompt replaces the request.
		if(!"".equals(application.getMember_session_id())){
			DataRequestVolley RequestVolley = new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Member/get_short_member", listener, errorListener){
				@Override
				protected Map<String, String> getParams()throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("member_session_id",application.getMember_session_id());
					return params;
				}
			};
			RequestQueueSingleton.getInstance(context).addToRequestQueue(RequestVolley);
		}else{
			noticeDialog.createDialog();
		}
	}
	public void msgnum(){
		// With no session the count request is skipped silently, leaving the previous number
		// shown.
		if(!"".equals(application.getMember_session_id())){
			DataRequestVolley msgRequestVolley = new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Answer/getMessageNum", msglistener, msgerrorListener){
				@Override
				protected Map<String, String> getParams()throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// This endpoint takes the session id under the key session_id rather than
					// member_session_id.
					params.put("session_id",application.getMember_session_id());
					return params;
				}
			};
			RequestQueueSingleton.getInstance(context).addToRequestQueue(msgRequestVolley);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.norberen.jiayuclient.R.id.mine_first:
			if(!"".equals(application.getMember_session_id())){
				Intent intent=new Intent(context, PersonalHomePagerActivity.class);
				// Sends the system user id from the latest profile response; before any response
				// arrives it comes from the empty initial object.
				intent.putExtra("sUserId", centerInfo.getSystem_user_id());
				intent.putExtra("appId", application.getMember_session_id());
				startActivity(intent);
			}else{
				noticeDialog.createDialog();
			}
			break;
		case com.norberen.jiayuclient.R.id.mine_profile:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, PersonalInfoActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;
		case com.norberen.jiayuclient.R.id.mine_car:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, CarListActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;
		case com.norberen.jiayuclient.R.id.mine_honesty:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, CreditRecordActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;
		case com.norberen.jiayuclient.R.id.mine_set:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, SystemSettingsActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;
		case com.norberen.jiayuclient.R.id.mine_collect:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, MyCollectActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;		
		case com.norberen.jiayuclient.R.id.mine_mymessage:
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, MyMessageActivity.class));
			}else{
				noticeDialog.createDialog();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * POST数据请求成功
	 */
	public Response.Listener<String> listener=new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// The whole response body maps to PersonCenterInfo, replacing the object used by the
			// home page entry.
			centerInfo = JsonUtil.toObject(response, PersonCenterInfo.class);
			nickName.setText(centerInfo.getNick_name());
			// 获取图片缓存
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
			// The default image shows while the avatar loads, and the error image shows if the
			// load fails.
			imageView.setDefaultImageResId(R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
			imageView.setErrorImageResId(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			imageView.setImageUrl(centerInfo.getHeader(),imageLoader);
		}
	};
	public Response.ErrorListener errorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The error text is shown first; then a message matching the fixed login text, or an
			// empty session id, sends the user to the login screen.
			Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
			if ("请先登录".equals(error.getMessage())) {
				context.startActivity(new Intent(context, LoginActivity.class));
			} else if ("".equals(application.getMember_session_id())) {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};
	public Response.Listener<String> msglistener=new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			messageNum = JsonUtil.toObject(response, MessageNum.class);
			// An empty count from the server is shown as 0.
			if("".equals(messageNum.getNum())){
				mynum.setText("0");
			}else{
				mynum.setText(messageNum.getNum());
			}
		}
	};
	public Response.ErrorListener msgerrorListener=new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the fixed login message is acted on; other failures leave the count as it was.
			if ("请先登录".equals(error.getMessage())) {
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		}
	};
}
