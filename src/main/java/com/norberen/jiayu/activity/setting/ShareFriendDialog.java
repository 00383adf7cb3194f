/*
 * Untitled dialog showing five share-target buttons. onCreate removes the title bar, sets the
 * layout and then looks up the buttons, and every button is wired to the same onClick. onClick
 * handles only the id listed in its switch, calling showShare. Clicks on the other four buttons
 * reach default and do nothing. The constructor's context is kept in a field.
 */
package com.norberen.jiayu.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.norberen.jiayuclient.R;

/**
 * 分享给朋友对话框
 * 
 * 
 */
public class ShareFriendDialog extends Dialog implements View.OnClickListener {
	Context context;
	Button btWeixin, btWeixinCircle, btQQ, btQQCircle, btWeibo;

	public ShareFriendDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_sharefriend_dialog);
		initView();
	}

	private void initView() {
		btWeixin = (Button) findViewById(R.id.bt_share_weixin);
		btWeixinCircle = (Button) findViewById(R.id.bt_share_weixin_circle);
		btQQ = (Button) findViewById(R.id.bt_share_qq);
		btQQCircle = (Button) findViewById(R.id.bt_share_qq_cicle);
		btWeibo = (Button) findViewById(R.id.bt_share_weibo);

		btWeixin.setOnClickListener(this);
		btWeixinCircle.setOnClickListener(this);
		btQQ.setOnClickListener(this);
		btQQCircle.setOnClickListener(this);
		btWeibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed fall through to default.
		switch (v.getId()) {
		case R.id.bt_share_weixin:
			showShare();
			break;

		default:
			break;
		}
	}

	private void showShare() {
	}
}
