/*
 * Shows a member's profile page (avatar, car icon, text fields, photo album grid, recent post and
 * attention state) for either the signed-in user or another member whose jid comes in the intent.
 * onCreate binds the views and decides whether the page is the user's own. It then sets up the
 * album adapter and listeners and calls loadData, which fetches the profile on a BaseNetworkTask
 * and hands it to fillUI. Avatar upload (own page only) and the attention toggle each run their
 * own network task, and each has its own busy flag so that a second request is refused with a
 * toast. The activity registers with EventBus in onCreate and unregisters in onDestroy; a
 * "MOD_USER_INFO_SUCCESS" event triggers a reload.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.PersonalInfoModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivAvatar;
	private TextView tvUserName;
	private ImageView ivSex;
	private ImageView ivCar;
	private TextView tvStatus;
	private UnscrollableGridview ugvPhotos;
	private TextView tvDriveAge;
	private TextView tvHobbits;
	private TextView tvFrequentLocations;
	private TextView tvPersonalDesc;
	private TextView tvPersonalEvents;
	private TextView tvSubscribers;
	private TextView tvMyFans;
	private LinearLayout llBottom;
	private ImageView ivRecent;
	private TextView tvEventsCount;
	private CheckBox chChat;
	private CheckBox chAttention;
	private TextView tvGoBack;
	private TextView tvEdit;
	/**
	 * 动态部分容器
	 */
	private LinearLayout llPersonalEvents;
	/** 用户的相册 */
	private List<SimplePhotoModel> imgs = new ArrayList<SimplePhotoModel>();
	/** 用户的id */
	private String system_user_id;
	/** 该人员是不是我自己 */
	private boolean mine;
	/**
	 * Adapter over imgs; fillUI refills that list and then calls notifyDataSetChanged on this
	 * adapter.
	 */
	CommonAdapter mAdapter;
	/**
	 * Busy flag for avatar uploads, true from the start of an upload until its onFinish, whether
	 * the upload succeeded or failed.
	 */
	private boolean threadRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// 去掉整个的标题栏
		getTitleBar().hideTitleBar();
		// 获取到指定用户的id
		system_user_id = getIntent().getStringExtra("BUNDLE_KEY_TARGET_JID");
		String myJid = UserController.getInstance().getUserInfo(getApplicationContext()).jid;
		// 初始化控件
		initialize();
		// A missing or empty target jid counts as the user's own profile. For example, with no
		// extra the user's own jid is used, mine becomes true and the edit button opens
		// PersonalInfoEditActivity. With another member's jid, the same button reads "report" and
		// the chat and attention bar is shown.
		if (StringUtils.isEmpty(system_user_id) || myJid.equals(system_user_id)) {
			// 隐藏底部容器
			llBottom.setVisibility(View.GONE);
			// 将 对象id 设置成自己
			system_user_id = UserController.getInstance().getUserInfo(getApplicationContext()).jid;
			mine = true;
		} else {
			tvEdit.setText(R.string.report);
			llBottom.setVisibility(View.VISIBLE);
		}
		// initAdapter must come before loadData, because fillUI calls
		// mAdapter.notifyDataSetChanged.
		initAdapter();
		initListener();
		loadData();
	}

	private void initAdapter() {
		ugvPhotos.setHorizontalSpacing(5);// 水平间距
		ugvPhotos.setVerticalSpacing(5);// 竖直间距
		// Photos are shown four to a row, and each image is loaded at the width from
		// DeviceUtil.getQuoterWithOfScreen.
		ugvPhotos.setNumColumns(4);// 设置列数
		mAdapter = new CommonAdapter<SimplePhotoModel>(PersonalInfoActivity.this, imgs, R.layout.item_iv_no_padding) {
			@Override
			public void convert(ViewHolder helper, SimplePhotoModel item) {
				// The thumbnail URL is preferred; when it is empty the full path is loaded
				// instead.
				if (!StringUtils.isEmpty(item.thumbnial)) {
					helper.setImageByUrl(R.id.iv_item, item.thumbnial,
							DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
				} else {
					helper.setImageByUrl(R.id.iv_item, item.path,
							DeviceUtil.getQuoterWithOfScreen(getApplicationContext()));
				}
			}
		};
		ugvPhotos.setAdapter(mAdapter);
	}

	private void initListener() {
		tvPersonalEvents.setOnClickListener(this);
		tvMyFans.setOnClickListener(this);
		tvSubscribers.setOnClickListener(this);
		chAttention.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvGoBack.setOnClickListener(this);
		llPersonalEvents.setOnClickListener(this);
		chChat.setOnClickListener(this);
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user's own avatar can be replaced; on someone else's page a tap does
				// nothing.
				if (!mine) {
					return;
				}
				new PickingPhotoDialog(PersonalInfoActivity.this, null, 1,
						new PhotoController.OnResultListener() {
							@Override
							public void onResult(List<SimplePhotoModel> photos) {
								// The dialog is opened for one photo, so any result with another
								// size is ignored and the busy flag stays unset.
								if (photos.size() == 1) {
									if (threadRunning) {
										ToastUtil.showToast(getApplicationContext(),
												R.string.promote_network_busy_please_wait);
									} else {
										// The flag is set before the upload starts, so a second
										// pick made during the upload only shows the busy toast.
										threadRunning = true;
										uploadAvatar(photos.get(0).path);
									}
								}
							}
						}).show();
			}
		});
	}

	// 上传头像
	private void uploadAvatar(String avatar_path) {
		final File avatar_file = new File(avatar_path);
		new BaseNetworkTask(getLoadingView(), true) {
			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean sucess) {
				DebugUtil.o(response.response);
				if (sucess) {
					JsonParser jsonParser = new JsonParser();
					// On success the response body is a JSON object whose "header" string is the
					// new avatar URL. It is saved into the stored user info and shown in ivAvatar
					// with centre cropping.
					JsonObject json = jsonParser.parse(response.response).getAsJsonObject();
					String avatar = json.get("header").getAsString();
					DebugUtil.e(avatar);
					UserController.getInstance().updateUserAvatar(getApplicationContext(), avatar);
					Glide.with(getApplicationContext()).load(avatar).centerCrop().into(ivAvatar);
				}
				// Cleared on success and on failure alike; otherwise every later avatar pick would
				// be refused.
				threadRunning = false;
			}

			@Override
			protected JiaYuHttpResponse onWorking() {
				String member_session_id = UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
				return UserController.getInstance().updateAvatar(member_session_id, avatar_file);
			}

		}.execute();
	}

	/**
	 * A separate busy flag for attention requests, so a pending avatar upload does not block
	 * attention and the reverse.
	 */
	private boolean threadIsRunning;

	/**
	 * 关注某人或者取消关注
	 */
	private void attentionSomeOne(final boolean attention) {
		if (threadIsRunning) {
			ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
			// The tap has already toggled the checkbox, so flipping it back keeps the shown state
			// in line with the server while a request is pending.
			chAttention.setChecked(!chAttention.isChecked());
		} else {

			threadIsRunning = true;
			// onClick always passes true for attention, and the request in onWorking carries only
			// the session id and the target jid.
			new BaseNetworkTask(getLoadingView(), PersonalInfoActivity.this, attention) {

				@Override
				protected void onFinish(JiaYuHttpResponse response, boolean sucess) {

					threadIsRunning = false;
					if (sucess) {
						// The label follows the checked state left by the tap, and other EventBus
						// subscribers are told through the "ATTENTION_SUCCESS" string.
						chAttention.setText(chAttention.isChecked() ? R.string.attentioned : R.string.attention);
						EventBus.getDefault().post("ATTENTION_SUCCESS");// 通知关注成功
					} else {
						chAttention.setChecked(!chAttention.isChecked());// 失败的话checkbox的状态跟随变化
					}
				}

				@Override
				protected JiaYuHttpResponse onWorking() {
					String member_session_id = UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
					return UserController.getInstance().attention(member_session_id, system_user_id);

				}

			}.execute();
		}

	}

	@Override
	protected void onDestroy() {
		// Matches the register in onCreate, so a destroyed activity no longer receives events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ac_personal_info;
	}

	@Override
	public void onClick(View v) {
		// Each clickable view picks a target activity. The shared intent is then sent with the
		// target jid, except for tvGoBack and chAttention, which return early.
		Class<?> cls = null;
		

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.llPersonalEvents:
		case R.id.tvPersonalEvents:
			// 个人动态页面
			cls = PersonalTrendsActivity.class;

			break;
		case R.id.tvSubscribers:
			// 我关注的人
			cls = AttentionActivity.class;
			break;
		case R.id.tvMyFans:
			// 关注我的人
			cls = AttentionActivity.class;
			// Fans and subscribers open the same AttentionActivity; only this action string tells
			// them apart.
			intent.setAction("REQUEST_FOR_MY_FANS");
			break;
		case R.id.tvGoBack:
			// 关闭本页面
			finish();
			return;
		case R.id.tvEdit:
			// 编辑自己的资料或举报他人
			if (mine) {
				cls = PersonalInfoEditActivity.class;
			} else {
				cls = ReportActivity.class;		

			}
			break;
		case R.id.chChat:
			// 跳转到聊天页面
			cls = ChatActivity.class;
			break;
		case R.id.chAttention:
			attentionSomeOne(true);
			return;
		default:
			break;
		}
	
		
		intent.setClass(this, cls);
		// The jid is sent as an Integer, so system_user_id must be numeric text; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		intent.putExtra("BUNDLE_KEY_TARGET_JID",Integer.valueOf(system_user_id));
		DebugUtil.out("Jid", ""+system_user_id);
		startActivity(intent);
	}

	/**
	 * 控件初始化
	 */
	private void initialize() {
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		ivSex = (ImageView) findViewById(R.id.ivSex);
		ivCar = (ImageView) findViewById(R.id.ivCar);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		ugvPhotos = (UnscrollableGridview) findViewById(R.id.ugvPhotos);
		tvDriveAge = (TextView) findViewById(R.id.tvDriveAge);
		tvHobbits = (TextView) findViewById(R.id.tvHobbits);
		tvFrequentLocations = (TextView) findViewById(R.id.tvFrequentLocations);
		tvPersonalDesc = (TextView) findViewById(R.id.tvPersonalDesc);
		tvPersonalEvents = (TextView) findViewById(R.id.tvPersonalEvents);
		tvSubscribers = (TextView) findViewById(R.id.tvSubscribers);
		tvMyFans = (TextView) findViewById(R.id.tvMyFans);
		ivRecent = (ImageView) findViewById(R.id.ivRecent);
		tvEventsCount = (TextView) findViewById(R.id.tvEventsCount);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		chChat = (CheckBox) findViewById(R.id.chChat);
		chAttention = (CheckBox) findViewById(R.id.chAttention);
		tvGoBack = (TextView) findViewById(R.id.tvGoBack);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		llPersonalEvents = (LinearLayout)findViewById(R.id.llPersonalEvents);
	}

	/**
	 * 填充ui
	 */
	private void fillUI(PersonalInfoModel pim) {
		// Each load overwrites every field, so a reload after editing shows the new values.
		Glide.with(getApplicationContext()).load(pim.header).into(ivAvatar);
		Glide.with(getApplicationContext()).load(pim.brand_icon).into(ivCar);
		tvUserName.setText(pim.nick_name);
		tvStatus.setText(pim.signature);
		tvDriveAge.setText(pim.driving_exp);
		tvHobbits.setText(pim.interests);
		tvFrequentLocations.setText(pim.haunts);
		tvPersonalDesc.setText(pim.personal_description);
		// 设置动态 //个人动态文本
		if (!StringUtils.isEmpty(pim.recent_content)) {
			tvPersonalEvents.setText(pim.recent_content);
			tvPersonalEvents.setVisibility(View.VISIBLE);
		} else {
			tvPersonalEvents.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(pim.recent_pics)) {
			Glide.with(getApplicationContext()).load(pim.recent_pics).into(ivRecent);
			ivRecent.setVisibility(View.VISIBLE);
		} else {
			ivRecent.setVisibility(View.GONE);
		}
		// 相册填充
		imgs.clear();
		for (int i = 0; i < pim.albums.size(); i++) {
			PictureItemModel item = pim.albums.get(i);
			SimplePhotoModel simp = new SimplePhotoModel();
			// hs is used as both the name and the thumbnail, and hb is used as the full-size path
			// that preview and the adapter fallback use.
			simp.name = item.hs;
			simp.path = item.hb;
			simp.thumbnial = item.hs;
			imgs.add(simp);
		}
		mAdapter.notifyDataSetChanged();
		tvEventsCount.setText(pim.recent_count);
		// The listener is set again on every fill; it passes the shared imgs list and the tapped
		// position to the photo preview.
		ugvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PhotoController.getInstance().startPreview(PersonalInfoActivity.this, imgs, position);
			}
		});
		// Gender "0" shows the female symbol, and any other value shows the male symbol.
		ivSex.setImageResource(pim.gender.equals("0") ? R.drawable.ic_female_symbol : R.drawable.ic_male_symbol);
		// Only "1" marks the member as followed, which checks the box and shows the followed
		// label; anything else clears it.
		if (pim.is_attention.equals("1")) {
			chAttention.setText(R.string.attentioned);
			chAttention.setChecked(true);
		} else {
			chAttention.setText(R.string.attention);
			chAttention.setChecked(false);
		}
	}

	private void loadData() {
		// The session id is read once, before the task starts, and onWorking uses that captured
		// value.
		final String sessionId = UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
		new BaseNetworkTask(getLoadingView(), true) {

			@Override
			protected void onFinish(JiaYuHttpResponse response, boolean sucess) {
				if (sucess) {
					JsonParser ps = new JsonParser();
					JsonObject json = ps.parse(response.response).getAsJsonObject();
					// fromJson may return null, in which case the views are left as they were; a
					// failed request also leaves them unchanged.
					final PersonalInfoModel pim = PersonalInfoModel.fromJson(json);
					if (null != pim) {
						fillUI(pim);
					}
				}
			}

			@Override
			protected JiaYuHttpResponse onWorking() {

				return UserController.getInstance().getPersonalInfo(sessionId, system_user_id);
			}

		}.execute();
	}

	/**
	 * EventBus消息获取
	 */
	public void onEventMainThread(String message) {
		// Events are plain strings; only a successful profile edit causes a reload, and other
		// strings are ignored.
		if ("MOD_USER_INFO_SUCCESS".equals(message)) {
			// 修改完毕,刷新本页面即可
			loadData();
		}
	}
}
