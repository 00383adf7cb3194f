/*
 * Shows the blacklisted state of the chat settings; tapping the cancel button puts a
 * BeforeChatSetFragment into the settings frame, and that fragment does the reverse when its
 * blacklist switch reports status 1.
 */
package com.norberen.jiayu.activity.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norberen.jiayuclient.R;

public class AfterChatSetFragment extends Fragment implements View.OnClickListener {

	Button btcancel;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.after_chatset_fragment, null);
		btcancel = (Button) view.findViewById(R.id.cancel_blacklist);
		btcancel.setOnClickListener(this);
		return view;
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_blacklist:
			// The child manager looks for R.id.frame_chat_set inside this fragment's own view, so
			// that id must exist in after_chatset_fragment, and the new fragment is nested under
			// this one.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			BeforeChatSetFragment beforeChatSetFragment = new BeforeChatSetFragment();
			ft.replace(R.id.frame_chat_set, beforeChatSetFragment);
			ft.commit();
			break;

		default:
			break;
		}
	}

}
