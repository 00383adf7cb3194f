/*
 * Two entries in an order menu open the member's order list or demands list when a session id is
 * present. Otherwise they show a login prompt whose confirm button opens the login screen.
 */
package com.norberen.jiayu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.order.MyOrderActivity;
import com.norberen.jiayu.merchant.widgts.NoticeDialog;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.DemandsActivity;

public class OrderFormNeedsFragment extends Fragment implements View.OnClickListener{
	TextView tvneed,tvorder;
	Context context;
	MyApplication application;
	/**
	 * The context is required; the no-arg constructor leaves it null, and onCreateView then
	 * returns null.
	 */
	public OrderFormNeedsFragment(Context context){
		this.context=context;
	}
	public OrderFormNeedsFragment() {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=null;
		// Without a context nothing is inflated and no click listeners are set.
		if(context!=null){
			view=inflater.inflate(R.layout.orderform_needs_fragment, null);
			application=(MyApplication)context.getApplicationContext();
			tvneed=(TextView) view.findViewById(R.id.tv_order_need);
		    tvorder=(TextView) view.findViewById(R.id.tv_order_form);
		    tvneed.setOnClickListener(this);
		    tvorder.setOnClickListener(this);
		}
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_form:
			// An empty session id counts as logged out; the order screen opens only for a
			// non-empty one.
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, MyOrderActivity.class));
			}else{
				// The decline callback is empty, so declining leaves the user on this fragment.
				new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
					@Override
					public void onPClick() {
						startActivity(new Intent(context, LoginActivity.class));
					}
				}, new NoticeDialog.NegtiveClickLitener() {
					@Override
					public void onNClick() {
					}
				}).createDialog();
			}
			break;
		case R.id.tv_order_need:
			// Same login check as the order entry, leading to the demands screen instead.
			if(!"".equals(application.getMember_session_id())){
				startActivity(new Intent(context, DemandsActivity.class));	
			}else{
				new NoticeDialog(context, "登录提示", "是否登录", "马上登录", "暂不登录", new NoticeDialog.PositiveClickListener() {
					@Override
					public void onPClick() {
						startActivity(new Intent(context, LoginActivity.class));
					}
				}, new NoticeDialog.NegtiveClickLitener() {
					@Override
					public void onNClick() {
					}
				}).createDialog();
			}
			break;
		default:
			break;
		}
	}
}
