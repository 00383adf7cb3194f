/*
 * Shows three chat setting switches and a delete-record text, registering this fragment as the
 * listener for all of them. Only the blacklist switch is handled: when it reports status 1, a new
 * AfterChatSetFragment replaces the content of the settings frame through this fragment's child
 * manager.
 */
package com.norberen.jiayu.activity.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayu.merchant.widgts.SwitchButton;
import com.norberen.jiayuclient.R;

public class BeforeChatSetFragment extends Fragment implements
		SwitchButton.OnSwitchChangedListener, View.OnClickListener {
	SwitchButton sbtalk, sbdisturb, sbblack;
	TextView textView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.before_chatset_fragment, null);
		sbtalk = (SwitchButton) view.findViewById(R.id.sb_uptalk);
		sbdisturb = (SwitchButton) view.findViewById(R.id.sb_notdisturb);
		sbblack = (SwitchButton) view.findViewById(R.id.sb_blacklist);
		textView = (TextView) view.findViewById(R.id.tv_delete_record);
		sbtalk.setOnSwitchChangedListener(this);
		sbdisturb.setOnSwitchChangedListener(this);
		sbblack.setOnSwitchChangedListener(this);
		textView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSwitchChanged(SwitchButton view, int status) {
		switch (view.getId()) {
		case R.id.sb_blacklist:
			// Only status 1 swaps fragments; any other status leaves the view as it is.
			if (status == 1) {
				// The child manager looks for R.id.frame_chat_set inside this fragment's own view,
				// so before_chatset_fragment must contain that id, and the new fragment is nested
				// under this one.
				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				AfterChatSetFragment afterChatSetFragment = new AfterChatSetFragment();
				ft.replace(R.id.frame_chat_set, afterChatSetFragment);
				ft.commit();
			}

			break;
		}
	}

}
