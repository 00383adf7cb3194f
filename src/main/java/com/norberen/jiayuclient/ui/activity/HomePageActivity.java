/*
 * Runs the app's main screen: a four-page ViewPager kept in step with a RadioGroup tab bar, a
 * shared title bar rebuilt for each page, and a side drawer with the user's avatar, editable
 * nickname, city and links to other screens. onCreate registers with EventBus, loads the stored
 * location and binds views in initialize, then initLogic wires the pager and tab listeners, sets
 * the push alias, picks the starting tab and checks for an update. The update path runs a network
 * task, asks the user, downloads the APK on a worker thread and passes its path to a main-thread
 * Handler that offers to install it. The threadIsRunning flag allows only one nickname request at
 * a time.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.NotifycationController;
import com.norberen.jiayuclient.controller.SystemMessageController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VersionController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.UserModel;
import com.norberen.jiayuclient.persistence.VersionModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.HomeFragmentAdapter;
import com.norberen.jiayuclient.ui.view.BadgerRadioButton;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog.OnChoisenListener;
import com.norberen.jiayuclient.utils.CircleTransform;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DensityUtils;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Set;

public class HomePageActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Boolean intent extra; when true the screen opens on the order tab (page 1) instead of the
	 * home tab, both at launch and in onNewIntent.
	 */
	public static final String BUNDLE_KEY_FROM_NOTIFY = "BUNDLE_KEY_FROM_NOTIFY";
	private LocationModel mLocationModel;
	/**
	 * Set by the first back press and cleared by a Runnable 2000 ms later; a second press while it
	 * is still true exits.
	 */
	private boolean pressback = false;
	private boolean fromNotify = false;
	private DrawerLayout drMenu;
	private ImageView ivAvatar, ivEdit;
	private LinearLayout llDefaultRide, llFav, llRedeem, llRecords,
			llSettings, llSystemMsg;
	private EditText etName;
	private TextView tvLocCity;
	private HomeFragmentAdapter homeFGAdapter;

	private RelativeLayout llDrawer;
	private BadgerRadioButton rbHome, rbOrder, rbShopCart, rbConversation;
	private ViewPager vpContent;
	private RadioGroup rgTab;

	/**
	 * True from the moment a nickname request starts until its onFinish runs, success or not.
	 */
	private boolean threadIsRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; String events reach onEventMainThread.
		EventBus.getDefault().register(this);
		// Must be loaded before initialize, which reads mLocationModel to show either the city or
		// the GPS toast.
		mLocationModel = UserController.getInstance().getUserLoc(
				this.getApplicationContext());
		// Views are bound here first because the title bar listener below and initLogic use
		// drMenu, llDrawer, vpContent and the tab buttons.
		initialize();

		getTitleBar().showTitleBar().setTitle(R.string.app_title)
				.setSubTitle(R.string.app_title_en)
				.setLeftImageViewRes(R.drawable.ic_homepage_personinfo)
				.setOnClickListener(TitleBar.TITLEBAR_LEFT_IMAGEVIEW,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles the drawer: opens it when closed, otherwise closes every
								// open drawer.
								if (!drMenu.isDrawerOpen(llDrawer)) {
									drMenu.openDrawer(llDrawer);
								} else {
									drMenu.closeDrawers();
								}
							}
						});
		initLogic();
		// Debug output only; the converted values are logged and not used anywhere.
		DebugUtil.e(DensityUtils.px2dp(getApplicationContext(), 437) + "");
		DebugUtil.e(DensityUtils.px2dp(getApplicationContext(), 330) + "");
	}

	/**
	 * Reads the unread-system-message flag and sets title-bar badge slot 3 and the home tab badge
	 * to the same state. It is called from onResume, so the badges refresh on every return to this
	 * screen, including after SystemMessageActivity.
	 */
	private void handleBadges() {
		boolean exist = SystemMessageController.getInstance()
				.getIfExistUnReadSystemMsg(getApplicationContext());
		if (exist) {
			getTitleBar().setBadger(3, true);
			rbHome.showBadger(true);
		} else {
			getTitleBar().setBadger(3, false);
			rbHome.showBadger(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the flag from the new intent, since getIntent() still returns the intent that
		// first started the activity; performClick checks the order tab, and the tab listener then
		// moves the pager to page 1.
		fromNotify = intent.getBooleanExtra(BUNDLE_KEY_FROM_NOTIFY, false);
		if (fromNotify) {
			rbOrder.performClick();
		}
		// Re-binds the views and refreshes city, nickname and avatar from stored user data.
		initialize();
	}

	private void initLogic() {
		homeFGAdapter = new HomeFragmentAdapter(getSupportFragmentManager());
		vpContent.setAdapter(homeFGAdapter);
		// Because one title bar serves all four pages, each case sets it again, passing -1 to the
		// setters of elements that page does not configure.
		vpContent.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					getTitleBar()
							.showTitleBar()
							.setTitle(R.string.app_title)
							.setLeftImageViewRes(
									R.drawable.ic_homepage_personinfo)
							.setLeftImageViewRes(
									R.drawable.ic_homepage_personinfo)
							.setOnClickListener(
									TitleBar.TITLEBAR_LEFT_IMAGEVIEW,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (!drMenu.isDrawerOpen(llDrawer)) {
												drMenu.openDrawer(llDrawer);
											} else {
												drMenu.closeDrawers();
											}
										}
									})
							.setRightTextViewRes(-1)
							.setSubTitle(R.string.app_title_en)
							.setLineColor(
									getResources().getColor(
											R.color.jy_bg_color));
					// Checks the matching tab so the tab bar follows a swipe; its checked-change
					// listener then asks the pager for the page it is already on.
					rbHome.performClick();
					break;
				case 1:
					getTitleBar()
							.setTitle(R.string.orders)
							.setRightTextViewRes(R.string.default_order)
							.setOnClickListener(
									TitleBar.TITLEBAR_RIGHT_TEXTVIEW,
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The right text of the order page opens
											// ExpiredOrderActivity.
											startActivity(new Intent(
													HomePageActivity.this,
													ExpiredOrderActivity.class));
										}
									}).setRightImageViewRes(-1)
							.setLeftImageViewRes(-1).setSubTitle(-1)
							.setLineColor(-1);
					rbOrder.performClick();
					break;
				case 2:
					getTitleBar()
							.showTitleBar()
							.setTitle(R.string.shop_cart)
							.setRightImageViewRes(-1)
							.setRightTextViewRes(-1)
							.setLeftImageViewRes(-1)
							.setSubTitle(-1)
							.setLineColor(
									getResources().getColor(
											R.color.jy_bg_color));
					rbShopCart.performClick();
					break;
				case 3:
					getTitleBar()
							.showTitleBar()
							.setTitle(R.string.conversation)
							.setRightTextViewRes(R.string.friend_list)
							.setOnClickListener(
									TitleBar.TITLEBAR_RIGHT_TEXTVIEW,
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(
													HomePageActivity.this,
													FriendListActivity.class));
										}
									}).setRightImageViewRes(-1)
							.setLeftImageViewRes(-1).setSubTitle(-1)
							.setLineColor(
									getResources().getColor(
											R.color.jy_bg_color));
					rbConversation.performClick();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Maps each tab id to pager index 0 to 3; this mapping must match the page numbers in
		// onPageSelected above, or tabs and pages drift apart.
		rgTab.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbHome:
					vpContent.setCurrentItem(0);
					break;
				case R.id.rbOrder:
					vpContent.setCurrentItem(1);
					break;
				case R.id.rbShopCart:
					vpContent.setCurrentItem(2);
					break;
				case R.id.rbConversation:
					vpContent.setCurrentItem(3);
					break;
				}
			}
		});

		// 设置当前用户的推送别名
		JPushInterface.setAliasAndTags(
				this.getApplicationContext(),
				UserController
						.getInstance()
						.getUserInfo(this.getApplicationContext()).jid,
				null, new TagAliasCallback() {

					@Override
					public void gotResult(int i, String s, Set<String> set) {
						DebugUtil.o(i + " ," + s);
					}
				});
		// Runs after the tab listener is attached, so performClick both checks the tab and moves
		// the pager to the starting page.
		fromNotify = getIntent().getBooleanExtra(BUNDLE_KEY_FROM_NOTIFY, false);
		if (fromNotify) {
			rbOrder.performClick();
		} else {
			rbHome.performClick();
		}
		// 自动更新检测
		checkForUpdate();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_homepage;
	}

	/**
	 * Looks up the pager, tabs and drawer views, makes this activity the click handler for the
	 * drawer items, and fills city, nickname and avatar. It is called from onCreate and again from
	 * onNewIntent, so each step must tolerate repeating.
	 */
	private void initialize() {
		vpContent = (ViewPager) findViewById(R.id.vpContent);
		rbHome = (BadgerRadioButton) findViewById(R.id.rbHome);
		rbConversation = (BadgerRadioButton) findViewById(R.id.rbConversation);
		rbOrder = (BadgerRadioButton) findViewById(R.id.rbOrder);
		rbShopCart = (BadgerRadioButton) findViewById(R.id.rbShopCart);
		rgTab = (RadioGroup) findViewById(R.id.rgTab);

		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);

		etName = (EditText) findViewById(R.id.etUserName);
		llDefaultRide = (LinearLayout) findViewById(R.id.llDefaultRide);
		llFav = (LinearLayout) findViewById(R.id.llFav);
		llRedeem = (LinearLayout) findViewById(R.id.llRedeem);
		llRecords = (LinearLayout) findViewById(R.id.llRecords);
		llSettings = (LinearLayout) findViewById(R.id.llSettings);
		drMenu = (DrawerLayout) findViewById(R.id.dlMenu);
		ivEdit = (ImageView) findViewById(R.id.ivEditUserName);
		tvLocCity = (TextView) findViewById(R.id.tvLocCity);
		llSystemMsg = (LinearLayout) findViewById(R.id.llSystemMsg);
		ivEdit.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
		llDefaultRide.setOnClickListener(this);
		llFav.setOnClickListener(this);
		llRedeem.setOnClickListener(this);
		llRecords.setOnClickListener(this);
		llSettings.setOnClickListener(this);
		llSystemMsg.setOnClickListener(this);

		llDrawer = (RelativeLayout) findViewById(R.id.llDrawer);

		// A null location shows a toast asking to enable GPS and leaves the city text unchanged.
		if (mLocationModel != null) {
			tvLocCity.setText(this.getString(R.string.loacl_city)
					+ mLocationModel.city);
		} else {
			ToastUtil.showToast(getApplicationContext(),
					R.string.please_enable_gps);
		}

		DebugUtil.e(UserController.getInstance()
				.getUserInfo(getApplicationContext()).header
				+ "~~~");

		String userName = UserController.getInstance()
				.getUserInfo(getApplicationContext()).name;
		DebugUtil.e(userName);
		// An empty stored name leaves whatever text the field already holds.
		if (!StringUtils.isEmpty(userName)) {
			etName.setText(userName);
		}

		// Loads the stored header image URL, shows the default header until it arrives, then
		// center-crops it and applies CircleTransform.
		Glide.with(getApplicationContext())
				.load(UserController.getInstance()
						.getUserInfo(getApplicationContext()).header)
				.placeholder(R.drawable.ic_default_header).centerCrop()
				.transform(new CircleTransform(getApplicationContext()))
				.into(ivAvatar);
	}

	/**
	 * Two-press exit: the first press shows a toast and arms pressback for 2000 ms; a second press
	 * inside that window finishes the activity and ends the process.
	 */
	@Override
	public void onBackPressed() {
		if (pressback) {
			super.onBackPressed();
			// Ends the whole app process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			pressback = true;
			Toast.makeText(HomePageActivity.this,
					R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
			// Created on the main thread, so the reset Runnable runs there too.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pressback = false;
				}
			}, 2000);
		}
	}

	/**
	 * Only delegates; the badge change after SystemMessageActivity (request code 1) is picked up
	 * by handleBadges in onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivAvatar:
			startActivity(new Intent(HomePageActivity.this,
					PersonalInfoActivity.class));
			drMenu.closeDrawers();
			break;
		case R.id.ivEditUserName:
			// A tap while editing disables the field and submits the name; a tap while disabled
			// enables it and puts the cursor after the last character.
			if (etName.isEnabled()) {
				etName.setEnabled(false);
				// Passes false as showLoading to the network task.
				modUserNick(false);
			} else {
				etName.setEnabled(true);
				etName.setSelection(etName.getText().length());
			}
			break;
		case R.id.llDefaultRide:
			startActivity(new Intent(HomePageActivity.this,
					CarListActivity.class));
			drMenu.closeDrawers();
			break;
		case R.id.llFav:
			startActivity(new Intent(HomePageActivity.this,
					FavMerchantActivity.class));
			drMenu.closeDrawers();
			break;
		case R.id.llRedeem:
			startActivity(new Intent(HomePageActivity.this,
					CouponsActivity.class));
			drMenu.closeDrawers();
			break;
		case R.id.llRecords:
			startActivity(new Intent(HomePageActivity.this,
					DemandsActivity.class));
			drMenu.closeDrawers();
			break;
		case R.id.llSystemMsg:
			// Started with request code 1.
			startActivityForResult(new Intent(HomePageActivity.this,
					SystemMessageActivity.class), 1);
			drMenu.closeDrawers();
			break;
		case R.id.llSettings:
			startActivity(new Intent(HomePageActivity.this,
					SystemSettingsActivity.class));
			drMenu.closeDrawers();
			break;
		}
	}

	/**
	 * Refuses while a request is in flight or when the field is empty, each with a toast.
	 * Otherwise it sends the stored member_session_id with the new name, and on success writes the
	 * name into the cached UserModel and saves it through PrefUtil; on failure the stored name is
	 * left as it was.
	 */
	private void modUserNick(final boolean showLoading) {
		if (threadIsRunning) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.promote_network_busy_please_wait);
		} else {
			// Captured once as a final so onWorking and onFinish use the same name even if the
			// field changes while the request runs.
			final String nick = etName.getText().toString();
			if (StringUtils.isEmpty(nick)) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.valid_nick_name_fail);
			} else {
				threadIsRunning = true;
				new BaseNetworkTask(showLoading) {
					@Override
					protected void onFinish(JiaYuHttpResponse response,
							boolean success) {
						// Cleared on failure too, so a failed request does not block later edits.
						threadIsRunning = false;
						if (success) {
							UserModel model = UserController.getInstance()
									.getUserInfo(getApplicationContext());
							model.name = nick;
							PrefUtil.getInstance(getApplicationContext())
									.saveUserInfo(model);
						}
					}

					@Override
					protected JiaYuHttpResponse onWorking() {
						return UserController.getInstance().modUserNick(
								UserController.getInstance()
										.getUserInfo(getApplicationContext()).member_session_id,
								nick);
					}
				}.execute();
			}
		}
	}

	/**
	 * greenrobot EventBus calls this method on the main thread for each posted String. Both order
	 * events move to page 1 and then post the Integer 1 to the bus; strings that match none of the
	 * three are ignored.
	 */
	public void onEventMainThread(String type) {
		if ("SHOW_SHOP_CART_FRAGMENT".equals(type)) {
			vpContent.setCurrentItem(2);
		}
		if ("SHOW_ORDER_FRAGMENT".equals(type)) {
			vpContent.setCurrentItem(1);
			EventBus.getDefault().post(1);
		}
		if ("GO_TO_FINISHED_ORDER".equals(type)) {
			vpContent.setCurrentItem(1);
			EventBus.getDefault().post(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering to, and keeping a reference to, a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {

		// Reloads the avatar so a header changed in PersonalInfoActivity shows on return; any
		// exception from the load is ignored.
		try {
			Glide.with(getApplicationContext())
					.load(UserController.getInstance()
							.getUserInfo(getApplicationContext()).header)
					.placeholder(R.drawable.ic_default_header).centerCrop()
					.transform(new CircleTransform(getApplicationContext()))
					.into(ivAvatar);
		} catch (Exception e) {
		}
		handleBadges();
		super.onResume();
	}

	/**
	 * Sends the installed version code and "1" to the server and compares the returned ver with
	 * the installed one. For example, installed 12 and returned 13 shows the update dialog, while
	 * a returned 12 shows nothing. Choosing the positive option (passive true) starts the download
	 * from model.url.
	 */
	private void checkForUpdate() {
		final int current_version = DeviceUtil
				.getCurrentVersionCode(getApplicationContext());
		new BaseNetworkTask(false) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean success) {
				if (success) {
					// 解析Json
					final VersionModel model = VersionModel.fromJson(response.response);
					DebugUtil.e(model.ver + "");
					if (model.ver > current_version) {
						// Turns the literal backslash-r-backslash-n sequences in the server text
						// into real line breaks for the dialog.
						String dialogContent = model.content.replace("\\r\\n",
								"\n");
						new CommonAlertDialog(HomePageActivity.this,
								R.string.update_available, dialogContent,
								new OnChoisenListener() {
									@Override
									public void onResult(boolean passive) {
										if (passive) {
											processDownload(model.url);
										}
									}
								}).show();
					}
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				return VersionController.getInstance().getVersionCode(
						current_version, "1");
			}
		}.execute();

	}

	/**
	 * Shows a toast, then downloads on a new thread so the network call stays off the main thread,
	 * and hands the resulting path to downloadhandler.
	 */
	private void processDownload(final String url) {
		ToastUtil.showToast(getApplicationContext(),
				R.string.toast_download_apk_now);
		new Thread(new Runnable() {

			@Override
			public void run() {

				String filePath = VersionController.getInstance().downloadApk(url);

				Message message = new Message();
				Bundle bundle = new Bundle();
				// The key must match the one downloadhandler reads.
				bundle.putString("FILE_PATH", filePath);
				message.setData(bundle);

				downloadhandler.sendMessage(message);
			}
		}).start();

	}
	
	/**
	 * Built during field setup on the main thread, so handleMessage runs there and can show
	 * dialogs. When the file exists it posts a download notification and asks to install; when it
	 * does not, nothing is shown.
	 */
	private Handler downloadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			DebugUtil.o("handle msg");
			String filePath = msg.getData().getString("FILE_PATH");
			final File file = new File(filePath);

			String confirmInstall = HomePageActivity.this.getResources().getString(R.string.confirm_install);

			if (file.exists()) {
				// 发出通知
				new NotifycationController(HomePageActivity.this.getApplicationContext()).sendDownloadNotification(file);
				new CommonAlertDialog(HomePageActivity.this, R.string.promote,
						confirmInstall,
						new OnChoisenListener() {
							@Override
							public void onResult(boolean passive) {
								if (passive) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									// The APK MIME type routes the file to the system package
									// installer, and FLAG_ACTIVITY_NEW_TASK starts it in a task of
									// its own.
									intent.setDataAndType(Uri.fromFile(file),
											"application/vnd.android.package-archive");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									HomePageActivity.this.startActivity(intent);
								}
							}
						}).show();
				
			}
		}
	};

}
