/*
 * Runs a two-tab chat screen that swaps a ChatTalkFragment or a MyFriendFragment into the
 * fl_chat_detail container. onCreateView installs the talk tab and sets viewJustCreated, so the
 * onResume that follows skips a second replace. Later resumes rebuild whichever tab currentItem
 * records. The tab buttons restyle themselves and replace the child, and the add button opens
 * AddNewFriendsActivity.
 */
package com.norberen.jiayu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.AddNewFriendsActivity;
import com.norberen.jiayu.activity.chat.ChatTalkFragment;
import com.norberen.jiayu.activity.chat.MyFriendFragment;
import com.norberen.jiayuclient.R;

public class ChatFragment extends Fragment implements View.OnClickListener{
	Context context;
	Button bttalk;
	Button btfriend;
	Button btadd;
	/**
	 * 0 means the talk tab and 1 the friends tab; onResume reads it to decide which child to
	 * rebuild.
	 */
	int currentItem=0;
	FrameLayout frameLayout;
	MyApplication application;
	/**
	 * True between view creation and the next onResume, so the child installed in onCreateView is
	 * not replaced right away.
	 */
	boolean viewJustCreated;

	public ChatFragment() {
	}

	public ChatFragment(Context context) {
		this.context = context;
		Log.i("ChatFg生命", "ChatFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("ChatFg生命", "onCreateView");
		// Prefers the context given to the constructor and falls back to the host activity; if
		// both are null, no view is created.
		if(context==null){
			context = getActivity();
		}
		if(context!=null){
			View view = inflater.inflate(R.layout.chat_fragment, null);
			application = (MyApplication) context.getApplicationContext();
			bttalk = (Button) view.findViewById(R.id.bt_chat_left);
			btfriend = (Button) view.findViewById(R.id.bt_myfriend);
			btadd = (Button) view.findViewById(R.id.chat_add);//添加好友
			frameLayout = (FrameLayout) view.findViewById(R.id.fl_chat_detail);
			// Each new view starts on the talk tab, matching the child installed just below.
			currentItem=0;
			FragmentManager manager = getFragmentManager();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			fragmentTransaction.replace(R.id.fl_chat_detail,
					new ChatTalkFragment(context));
			// Tab switches are kept off the back stack, so pressing back does not step through
			// earlier tabs.
			fragmentTransaction.disallowAddToBackStack();
			fragmentTransaction.commit();
			viewJustCreated = true;
			btadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),AddNewFriendsActivity.class));
				}
			});
			btfriend.setOnClickListener(this);
			bttalk.setOnClickListener(this);
			return view;
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("ChatFg生命", "onResume");
		FragmentTransaction fragmentTransaction;
		FragmentManager manager;
		if(viewJustCreated){
			 viewJustCreated = false;
		}else if(currentItem==0){
			 manager = getFragmentManager();
			 fragmentTransaction = manager.beginTransaction();
			 fragmentTransaction.replace(R.id.fl_chat_detail, new ChatTalkFragment(context));
			 fragmentTransaction.disallowAddToBackStack();
			 fragmentTransaction.commit();
		}else{	
			 manager = getFragmentManager();
			 fragmentTransaction = manager.beginTransaction();
			 fragmentTransaction.replace(R.id.fl_chat_detail, new MyFriendFragment(context));
			 fragmentTransaction.disallowAddToBackStack();
			 fragmentTransaction.commit();
			
		}
		
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();

		switch (v.getId()) {
		case R.id.bt_chat_left:
			// The chosen tab gets white text and its own background, and the other tab gets the
			// accent color.
			currentItem=0;
			bttalk.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_off);
			btfriend.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_car3d_night);
			bttalk.setTextColor(Color.parseColor("#ffffff"));
			btfriend.setTextColor(Color.parseColor("#f8673d"));

			fragmentTransaction.replace(R.id.fl_chat_detail,
					new ChatTalkFragment(context));
			fragmentTransaction.disallowAddToBackStack();
			fragmentTransaction.commit();
			break;
			
		case R.id.bt_myfriend:
			// Same restyling with the roles swapped; the friends tab is now the chosen one.
			currentItem=1;
			bttalk.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview_night);
			btfriend.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_fullview);
			bttalk.setTextColor(Color.parseColor("#f8673d"));
			btfriend.setTextColor(Color.parseColor("#ffffff"));
			fragmentTransaction.replace(R.id.fl_chat_detail, new MyFriendFragment(context));
			fragmentTransaction.disallowAddToBackStack();
			fragmentTransaction.commit();
			break;
		}
	}

}
