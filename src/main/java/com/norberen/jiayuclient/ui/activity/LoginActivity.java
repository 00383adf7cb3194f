/*
 * Logs the user in with a cellphone number and a 4-character verification code. Tapping the code
 * button calls doLogin with RequestCode: on success the response body is kept as session_id, the
 * code field gets focus and the keyboard, and a background thread counts 60 s down through the
 * Handler, keeping the button disabled meanwhile. Submit sends number, code and that session_id
 * with Login; an "ok" message saves the user, posts LOGIN_ACTION, opens the home screen and
 * finishes. The activity handles its own LOGIN_ACTION in onEventAsync, logging into the chat
 * server off the main thread. Back presses are swallowed.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.MD5;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String BUNDLE_KEY_REGISTER_ACCOUNT = "BUNDLE_KEY_REGISTER_ACCOUNT";
	public static final String BUNDLE_KEY_REGISTER_PASSWORD = "BUNDLE_KEY_REGISTER_PASSWORD";
	private EditText etUserName;
	private EditText etVerify_code;
	private TextView tvSubmit;
	private TextView tvTips;
	private TextView tvLoginProblem;
	/**
	 * Selects which request doLogin sends and what its onFinish does with a success.
	 */
	enum RequestStep {
		RequestCode, Login
	}

	private TextView tvRequestBankValidCode;
	/**
	 * False from a successful code request until the countdown reaches 0; while false, taps on the
	 * code button are ignored.
	 */
	private boolean requestValidCodeAvailable = true;
	/**
	 * Event value posted after a login and picked up by this activity's own onEventAsync.
	 */
	private static final Integer LOGIN_ACTION = 10000;
	/**
	 * Empty until a code request succeeds; then it holds that response body and goes with the next
	 * Login request.
	 */
	private String session_id;

	/**
	 * Built when the activity is created, on the main thread, so handleMessage can update the code
	 * button from the countdown thread's messages.
	 */
	private Handler updateCountDown = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 of 0 is the last message, so it re-enables the button and restores its label;
			// otherwise the seconds left are shown, e.g. "59s".
			if (msg.arg1 == 0) {
				requestValidCodeAvailable = true;
				tvRequestBankValidCode.setText(R.string.request_valid_code);
			} else {
				tvRequestBankValidCode.setText(String.valueOf(msg.arg1) + "s");
			}
		}

	};
	private Runnable runCountDown = new Runnable() {

		@Override
		public void run() {
			// Sends 59, 58, … 0, one per second, so the button is locked for about 60 s.
			int i = 60;
			while (i > 0) {
				i--;
				try {
					Message message = new Message();
					message.arg1 = i;
					updateCountDown.sendMessage(message);
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		getTitleBar().setTitle(R.string.login)
				.setLeftImageViewRes(-1);
		initialize();
		String account = UserController.getInstance().getUserAccount(
				getApplicationContext());
		etUserName.setText(account);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String account = UserController.getInstance().getUserAccount(
				getApplicationContext());
		etUserName.setText(account);
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_login;
	}

	private void initialize() {
		session_id = "";
		etUserName = (EditText) findViewById(R.id.etUserName);
		etVerify_code = (EditText) findViewById(R.id.etPassword);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		tvRequestBankValidCode = (TextView) findViewById(R.id.tvRequestBankValidCode);
		tvRequestBankValidCode.setOnClickListener(this);
		tvLoginProblem = (TextView) findViewById(R.id.tvLoginProblem);
		// Underlines the login-problem link text.
		tvLoginProblem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		String str = UserController.getInstance().getUserAccount(
				getApplicationContext());
		if (StringUtils.isEmpty(str))
			etUserName.setText(str);
		tvSubmit.setOnClickListener(this);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvTips.setOnClickListener(this);
		tvLoginProblem.setOnClickListener(this);
		etVerify_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only when the code is exactly 4 characters; an empty field
				// leaves the button's state unchanged.
				if (!StringUtils.isEmpty(s.toString())) {
					if (s.length() == 4)
						tvSubmit.setEnabled(true);
					else
						tvSubmit.setEnabled(false);
				}
			}
		});

	}

	private void doLogin(String userName, String verify_code,
			String session_id, final RequestStep step) {
		// Both steps need a valid cellphone number, so a bad number is never sent.
		if (!StringUtils.isValidCellphone(userName)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.valid_account_fail);
		} else {
			// The length check is limited to Login because a code request passes a null code.
			if (step == RequestStep.Login && verify_code.length() != 4) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.valid_incorrect_code);

			} else {

				new BaseNetworkTask(getLoadingView(), this, true) {

					@Override
					protected void onFinish(JiaYuHttpResponse response,
							boolean success) {
						DebugUtil.e(response.message);
						if (success) {
							// A login counts only when the server message is "ok"; a code request
							// skips this branch.
							if (step != RequestStep.RequestCode
									&& response.message.equals("ok")) {
								ToastUtil.showToast(getApplicationContext(),
										"登录成功");

								// User info is saved and loginSuccess runs before LOGIN_ACTION is
								// posted, so onEventAsync can read the stored jid.
								PrefUtil.getInstance(getApplicationContext())
										.saveUserInfo(
												UserModel.fromJsonModel(response.response));
								UserController.getInstance().loginSuccess(
										getApplicationContext(), response.response,
										userName);
								EventBus.getDefault().post(LOGIN_ACTION);
								startActivity(new Intent(LoginActivity.this,
										HomePageActivity.class));
								finish();

							} else if (step == RequestStep.RequestCode) {
								requestValidCodeAvailable = false;
								etVerify_code.setSelected(true);
								etVerify_code.setFocusable(true);
								etVerify_code.requestFocus();
								etVerify_code.requestFocusFromTouch();
								// Moves focus to the code field and opens the soft keyboard so the
								// user can type the code at once.
								InputMethodManager inputManager = (InputMethodManager) etVerify_code
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.showSoftInput(etVerify_code, 0);
								countDown();
								// Kept for the Login request that follows.
								LoginActivity.this.session_id = response.response;
							}
						}
					}

					@Override
					protected JiaYuHttpResponse onWorking() {
						return UserController.getInstance().login(userName,
								verify_code, session_id);
					}
				}.execute();

			}
		}
	}

	/**
	 * Runs on an EventBus background thread, so the chat login does not block the UI.
	 */
	public void onEventAsync(Integer action) {
		if (action == LOGIN_ACTION) {
			final String currentUsername = UserController.getInstance()
					.getUserInfo(getApplicationContext()).jid;
			String password = currentUsername
					+ "caryu";
			// The chat password is an MD5 digest of a string built from the user's jid.
			final String currentPassword = MD5.getMessageDigest(password
					.getBytes());
			currentPassword.toLowerCase();
			EMChatManager.getInstance().login(currentUsername, currentPassword,
					new EMCallBack() {// 回调
						@Override
						public void onSuccess() {
							// On chat login, conversations are loaded and the contact list is set
							// up.
							EMChatManager.getInstance().loadAllConversations();
							ChatController.getInstance().initializeContacts(
									getApplicationContext());
							DebugUtil.o("Login");
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							ToastUtil.showToast(getApplicationContext(),
									R.string.connect_to_chat_server_failed);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubmit:
			doLogin(etUserName.getText().toString(), etVerify_code.getText()
					.toString(), session_id, RequestStep.Login);
			break;
		case R.id.tvTips:
			startActivity(new Intent(this, TermsActivity.class));
			break;
		case R.id.tvRequestBankValidCode:
			// Taps during the countdown do nothing.
			if (requestValidCodeAvailable) {
				doLogin(etUserName.getText().toString(), null, null,
						RequestStep.RequestCode);
			}
		default:
			break;
		}
	}

	private void countDown() {
		// Each successful code request starts a new countdown thread.
		new Thread(runCountDown).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing, so this screen is left only by logging in.
		return;
	}
}
