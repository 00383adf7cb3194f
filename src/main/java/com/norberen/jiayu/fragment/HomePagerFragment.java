/*
 * Builds the home screen, which has an auto-sliding banner and a grid of entry buttons. The view
 * is built only when a context arrived through the constructor; otherwise onCreateView returns the
 * unset view field. getPictuers posts a banner request, and getPicListener turns the returned list
 * into URLs that it hands to the slide view. onClick dispatches on the view id. Three of its
 * entries, demand release, car care and Q&A, require a non-empty session id and otherwise show a
 * login prompt.
 */
package com.norberen.jiayu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.car_dietitian.CarsDietitianActivity;
import com.norberen.jiayu.activity.data_model.HomePagerImage;
import com.norberen.jiayu.activity.map.ClientMapActivity;
import com.norberen.jiayu.activity.question_and_answer.QuestionAndAnswerActivity;
import com.norberen.jiayu.merchant.widgts.AutoSlideImageView;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayu.merchant.widgts.SlideShowView;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.JsonUtil;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.ReleaseDemandsActivity;
import com.norberen.jiayuclient.ui.activity.ViolationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomePagerFragment extends   Fragment implements View.OnClickListener{
	Button rlvioal,btMap,homecity;
	Button rldemand,rllove,rlask;
	Context context;
	View view;
	MyApplication application;
	
	public HomePagerFragment() {
		
	}
	/**
	 * This constructor is the only path that sets context, and onCreateView needs context to build
	 * anything.
	 */
	public HomePagerFragment(Context context) {
		this.context = context;
	}
	
	
	String[] pictures;
	SlideShowView showView;
	RelativeLayout relativeLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a context nothing is inflated or requested, and the returned view is whatever
		// the field holds, which is null on a fresh instance.
		if (context != null) {
			view = inflater.inflate(R.layout.home_fragment, null);
			application = (MyApplication)context.getApplicationContext();
			rlvioal=(Button) view.findViewById(R.id.violate_regulations);
			rldemand=(Button) view.findViewById(R.id.demand_release);
			rllove=(Button) view.findViewById(R.id.love_car);
			homecity=(Button) view.findViewById(R.id.home_city);
			homecity.setOnClickListener(this);
			rlvioal.setOnClickListener(this);
			rldemand.setOnClickListener(this);
			rllove.setOnClickListener(this);
			
			btMap=(Button) view.findViewById(R.id.home_map);
			btMap.setOnClickListener(this);
			rlask=(Button) view.findViewById(R.id.questionanswer);
			rlask.setOnClickListener(this);
			relativeLayout=(RelativeLayout) view.findViewById(R.id.home_image_scorall);
			// The slide view is created in code and added to the container empty; getPicListener
			// fills it in later.
			slideImageView=new AutoSlideImageView(context);
			relativeLayout.addView(slideImageView);
			// This is called after slideImageView exists, because the response listener
			// dereferences it.
			getPictuers();
		}
		return view;
	}
	
	
	AutoSlideImageView slideImageView;
	
	
	/**
	 * This list is replaced wholesale by each successful banner response.
	 */
	List<HomePagerImage> imageList=new ArrayList<HomePagerImage>();
	/**
	 * 获取广告图片
	 */
	private void getPictuers() {
		DataRequestVolley dataRequestVolley=new DataRequestVolley(Request.Method.POST,"http://203.0.113.10/ycbb/index.php/App/Config/banner",getPicListener,getPicErrorListener){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params=new HashMap<String, String>();
				// The form field "position" is sent with the fixed value "2".
				params.put("position","2");
				return params;
			}
			
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(dataRequestVolley);
		
	}
	/**
	 * 获取图片监听
	 */
	Response.Listener<String> getPicListener=  new Response.Listener<String>() {
		@Override
		public void onResponse(String arg0) {
			
			try {
				Log.i("首页图片", arg0);
				JSONObject jsonObject=new JSONObject(arg0);
				
				// The response must be a JSON object whose "list" field holds the image array. If
				// "list" is missing, a JSONException is caught below and the banner stays empty.
				imageList= JsonUtil.toObjectList(jsonObject.getString("list"), HomePagerImage.class);
				// pictures mirrors imageList index for index, so three images give three URLs in
				// the same order.
				pictures=new String[imageList.size()];
				for (int i = 0; i < imageList.size(); i++) {
					pictures[i]=imageList.get(i).getUrl();
				}
				// An empty list leaves the slide view untouched.
				if(pictures.length>0){
					
					// The URL array and the value 1000 are passed to the slide view.
					slideImageView.getInstance(pictures, 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取图片失败监听
	 */
	com.android.volley.Response.ErrorListener getPicErrorListener= new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			// Any request failure is shown as a short toast of the error message and is not
			// retried.
			Toast.makeText(context, arg0.getMessage(), Toast.LENGTH_SHORT).show();
			
		}
	};

	@Override
	public void onClick(View v) {
		// Each case id must match a button registered with this listener in onCreateView.
		switch (v.getId()) {
		case R.id.home_city:
			// This button only shows a toast and opens nothing.
			Toast.makeText(context, "当前只支持厦门地区", Toast.LENGTH_SHORT).show();
			break;
		case R.id.home_map:
			startActivity(new Intent(context, ClientMapActivity.class));
			break;
		case R.id.demand_release:
			// An empty session id counts as logged out, and the login prompt is shown instead.
			if(!"".equals(application.getMember_session_id()))
			{
				
				Intent intent=new Intent(context,ReleaseDemandsActivity.class);
				// The extra "from" with the value "noAdapter" is passed for the target activity to
				// read.
				intent.putExtra("from", "noAdapter");
				startActivity(intent);
			}
			else{
				NoticeDialog dialog =new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
					
					@Override
					public void onPClick() {
						startActivity(new Intent(context, LoginActivity.class));
						
					}
				}, new NoticeDialog.NegtiveClickLitener() {
					
					@Override
					public void onNClick() {
						
						
					}
				});
				dialog.createDialog();
			}
			
			break;
		case R.id.love_car:
			if(!"".equals(application.getMember_session_id()))
			{
				startActivity(new Intent(context, CarsDietitianActivity.class));
			}
			else{
				NoticeDialog dialog =new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
					
					@Override
					public void onPClick() {
						startActivity(new Intent(context, LoginActivity.class));
						
					}
				}, new NoticeDialog.NegtiveClickLitener() {
					
					@Override
					public void onNClick() {
						
						
					}
				});
				dialog.createDialog();
			}
			break;
		// The violation screen opens without any session check.
		case R.id.violate_regulations:
			Intent intent=new Intent(context, ViolationActivity.class);
			startActivity(intent);
			break;
			
		case R.id.questionanswer:
			// The session check and prompt are the same as in the demand and car-care cases.
			if(!"".equals(application.getMember_session_id()))
			{
				
				startActivity(new Intent(context, QuestionAndAnswerActivity.class));
			}
			else{
				
				NoticeDialog dialog =new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
					
					@Override
					public void onPClick() {
						startActivity(new Intent(context, LoginActivity.class));
						
					}
				}, new NoticeDialog.NegtiveClickLitener() {
					
					@Override
					public void onNClick() {
						
						
					}
				});
				dialog.createDialog();
			}
			
			break;

		
		}
	}

}
