/*
 * Runs a one-to-one chat screen: it shows stored history with one peer, sends text (with
 * expression names), recorded voice and pictures over a Smack chat, and saves every sent or
 * received message to a local SQLite store through sqLiteHelper. Incoming messages are handled by
 * the static ChatBroadCastReceive, which appends to the same static list, adapter and database
 * helper that onCreate sets up. The peer jid comes from the launching Intent and is static too, so
 * it tags every entity saved here. Pull-to-refresh pages history backwards five rows at a time,
 * and onResume reloads the newest batch. Voice uses a press-and-hold button: pressing starts a
 * MediaRecorder and a 100 ms timer that drives the level or cancel icon through handler, and
 * releasing stops the recording, then encodes and sends the file unless the finger was dragged
 * upward.
 */
package com.norberen.jiayu.activity.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.chat.service.ChatBackService;
import com.norberen.jiayuclient.utils.encode.Base64;
import com.norberen.jiayu.activity.chat.tools.ChatMessageType;
import com.norberen.jiayu.activity.chat.tools.ChatMsgEntity;
import com.norberen.jiayu.activity.chat.tools.ChatMsgViewAdapter;
import com.norberen.jiayu.activity.chat.tools.ChatUser;
import com.norberen.jiayu.activity.chat.tools.ExpressionPackage;
import com.norberen.jiayu.activity.chat.tools.SQLiteHelper;
import com.norberen.jiayu.activity.chat.tools.XChatManagerListener;
import com.norberen.jiayu.activity.select_photo.Bimp;
import com.norberen.jiayu.activity.select_photo.FileUtils;
import com.norberen.jiayu.activity.select_photo.ImageItem;
import com.norberen.jiayu.asynctask.http.ImageUpLoadUtils;
import com.norberen.jiayu.asynctask.http.ImageUploadErrorResponse;
import com.norberen.jiayu.asynctask.http.ImageUploadSuccessResponse;
import com.norberen.jiayu.client.jpush.BadgeUtil;
import com.norberen.jiayu.client.jpush.PushCountUtil;
import com.norberen.jiayu.fragment.RefreshableView;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

public class ChatActivity extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * The ListView, adapter, message lists, jid, application and sqLiteHelper are static so that
	 * the static ChatBroadCastReceive can reach them without an activity reference; as a result,
	 * mDataArrays outlives one activity instance and carries into the next.
	 */
	private static ListView mListView;
	private Button mBtnBack;
	private Button btSendText;
	private Button btName;
	private EditText mEditTextContent;
	private static ChatMsgViewAdapter mAdapter;
	/**
	 * mDataArrays is the list the adapter renders: new messages are appended at the end and
	 * history batches are inserted at the front, while mRecordList holds only the last batch read
	 * from the database.
	 */
	private static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private static List<ChatMsgEntity> mRecordList = new ArrayList<ChatMsgEntity>();
	private View moreView;
	GridView gridView;
	String name = "";
	String header = "";
	private Button btFace;
	private Button btAdd;
	private Button btTextTOFace;
	private Button btVoice;
	private Button btChangeToText;
	private Button btRecordVoice;
	public static String jid = "";
	Timer timer;
	ImageView ivShowVoice;
	ImageView ivCancelVoice;
	/**
	 * isFirstCome tells onResume to skip its reload on the resume that directly follows onCreate;
	 * being static, it stays false for later instances in the same process.
	 */
	static boolean isFirstCome = true;
	/**
	 * btVoiceY is the record button's top in window coordinates captured on press and is only
	 * logged; currentY is the finger's Y relative to that button, and a value below -37 marks the
	 * recording for discarding.
	 */
	static float btVoiceY = 0;
	static float currentY = 0;
	RelativeLayout relativeLayout;
	private Button btChatImage;
	private Button btChatCamera;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int PHOTO_ALBUM = 2;
	private final static int TAKE_PICTURE = 1;
	private String mFileName = "";
	private MediaRecorder mRecorder = null;
	private final static int VOLUME_LIMIT = 32767;
	static MyApplication application;
	/**
	 * Binder taken from the application; sendTo(jid) on it supplies the Chat used for every send,
	 * and when it is null sending is skipped.
	 */
	ChatBackService.ChatServiceBinder chatServiceBinder;
	Chat currentChat;
	XChatManagerListener chatManagerListener;
	ImageItem currentPic = null;
	/**
	 * curPic is copied into each album upload callback when that callback is built, so each
	 * success handler keeps its own index into Bimp.tempSelectBitmap.
	 */
	int curPic = 0;
	MediaPlayer mediaPlayer;
	static SQLiteHelper sqLiteHelper;
	RefreshableView refreshableView;
	/**
	 * msgNum counts how far back history has been loaded and is the first bound of the next page
	 * request.
	 */
	int msgNum = 0;
	/**
	 * Runs on the main thread and is fed every 100 ms by the timer from getMaxAmp: what 100 shows
	 * the level icon scaled from the recorder's peak amplitude, and what 200 swaps in the cancel
	 * icon once the finger has slid above the threshold.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("currentY", currentY + "");
			Log.i("btVoiceY", btVoiceY + "");
			if (msg.what == 100) {
				if (mRecorder != null) {
					ivShowVoice.setVisibility(View.VISIBLE);
					ivCancelVoice.setVisibility(View.GONE);
					ivShowVoice.setImageResource(getVoiceUI(mRecorder
							.getMaxAmplitude()));
				}
			}
			if (msg.what == 200) {
				ivShowVoice.setVisibility(View.GONE);
				ivCancelVoice.setVisibility(View.VISIBLE);
				ivCancelVoice.setImageResource(R.drawable.voice_cancel);
			}
		}
	};

	/**
	 * The first thread policy is at once replaced by the later permitAll one, so disk and network
	 * work on the main thread (database writes, chat sends) is only logged, while a leaked SQLite
	 * object ends the process through penaltyDeath.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().penaltyLog().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		Log.i("chatActivity生命", "onCreate");
		application = (MyApplication) getApplication();// 唯一的全局常量集合
		chatServiceBinder = application.getChatServiceBinder();
		// initChat runs before jid is read from the Intent; it only registers the listener
		// singleton with the connection and does not use jid.
		initChat();
		mediaPlayer = new MediaPlayer();
		msgNum = 5;
		jid = getIntent().getStringExtra("jid");
		name = getIntent().getStringExtra("name");
		header = getIntent().getStringExtra("header");
		application.isChatActivityOpen = true;// 设置聊天界面为打开状态
		sqLiteHelper = new SQLiteHelper(ChatActivity.this);
		// 进聊天界面了，把该对话的未读条数置零
		sqLiteHelper.undateUncheckedMessageNum(
				sqLiteHelper.getWritableDatabase(), application.getJid(), jid);
		// 并且设置总数
		PushCountUtil.setChatAllCount(sqLiteHelper.getAllMyUncheclMessageNum(
				sqLiteHelper.getWritableDatabase(), application.getJid()));
		// 更改角标
		BadgeUtil.setBadgeCount(ChatActivity.this, PushCountUtil.getLocalCount());

		// 查找本地存储的本次会话的最近聊天记录
		mRecordList = sqLiteHelper.getMessageList(
				sqLiteHelper.getWritableDatabase(), application.getJid(), jid,
				0, msgNum);
		ivShowVoice = (ImageView) findViewById(R.id.iv_show_voice);
		ivCancelVoice = (ImageView) findViewById(R.id.iv_cancel_voice);
		// Each record is inserted at index 0, so the order getMessageList returns is reversed in
		// mDataArrays, and anything already in the static list ends up after them.
		for (int r = 0; r < mRecordList.size(); r++) {
			mDataArrays.add(0, mRecordList.get(r));
		}
		// msgNum becomes the number actually loaded, e.g. 3 when only three messages exist, so the
		// next refresh starts from 3 rather than 5.
		msgNum = mRecordList.size();
		initView();
		Log.i("jid", jid);
		// When hasThisFriendsExist returns true, a ChatUser row is added that links the logged-in
		// user's jid, header and nickname with this peer's jid and the Intent's header and name.
		if (sqLiteHelper.hasThisFriendsExist(
				sqLiteHelper.getWritableDatabase(), application.getJid(), jid)) {
			// 如果好友数据库里 没有该好友的信息，则添加
			ChatUser user = new ChatUser();
			user.setJid(application.getJid());
			user.setHeader(application.getLoginInfo().getHeader());
			user.setNickName(application.getLoginInfo().getName());
			user.setFriendJid(jid);
			user.setFriendHeader(header);
			user.setFriendNickName(name);
			sqLiteHelper.addUser(sqLiteHelper.getWritableDatabase(), user);
		}
		// Pull-to-refresh ends the refresh animation at once and posts message 0 to mHandler,
		// which loads the next older page on the main thread.
		refreshableView = (RefreshableView) findViewById(R.id.rv_chat_refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {

				refreshableView.finishRefreshing();
				mHandler.sendEmptyMessage(0);
				Log.i("刷新 ", "已通知刷新");

			}
		}, 0);

	}

	/**
	 * 主线程中的Handler用于更新数据
	 */
	private Handler mHandler = new Handler() {
		// The page request passes msgNum and msgNum + 5 as bounds, e.g. (5, 10) after a first page
		// of five, and then msgNum grows by 5 whatever number of rows came back; rows go to the
		// front so older history appears above.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mRecordList = sqLiteHelper.getMessageList(
						sqLiteHelper.getWritableDatabase(),
						application.getJid(), jid, msgNum, msgNum + 5);
				msgNum += 5;
				for (int m = 0; m < mRecordList.size(); m++) {
					mDataArrays.add(0, mRecordList.get(m));
				}
				mAdapter.notifyDataSetChanged();
				Log.i("刷新 ", "已刷新UI");
				break;
			}
		};
	};

	/**
	 * Clearing isChatActivityOpen makes ChatBroadCastReceive ignore broadcasts while this screen
	 * is paused, and the adapter's stopVoice halts any playback.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("chatActivity生命", "onPause");
		MyApplication.isChatActivityOpen = false;
		mAdapter.stopVoice();// 关闭音频播放
		Log.i("ChatOpen", MyApplication.isChatActivityOpen + "");

	}

	/**
	 * On every resume except the one right after onCreate, the list is rebuilt from the newest
	 * five rows, so rows written to the database while paused appear, and paging restarts with
	 * msgNum at 5.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("chatActivity生命", "onResume");
		MyApplication.isChatActivityOpen = true;
		Log.i("ChatOpen", MyApplication.isChatActivityOpen + "");
		if (!isFirstCome) {// 必须不是第一次进入该方法
			msgNum = 5;
			mRecordList = sqLiteHelper.getMessageList(
					sqLiteHelper.getWritableDatabase(),
					application.getJid(), jid, 0, msgNum);
			mDataArrays.clear();
			for (int r = 0; r < mRecordList.size(); r++) {
				mDataArrays.add(0, mRecordList.get(r));
			}
			mAdapter.notifyDataSetChanged();

		} else {// 第一次，把值赋为false
			isFirstCome = false;
		}
	}

	/**
	 * mediaPlayer is the player handed to ChatMsgViewAdapter, released once here.
	 */
	@Override
	protected void onDestroy() {
		Log.i("chatActivity", "onDestroy");
		mediaPlayer.release();
		super.onDestroy();
	}

	// 获取拍照、相册发来的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera branch runs only on RESULT_OK and when fewer than nine pictures are held; the
		// bitmap comes from the "data" extra, which ACTION_IMAGE_CAPTURE fills with a small
		// thumbnail when no output Uri is given, and it is saved under a millisecond-timestamp
		// name.
		if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < 9
				&& resultCode == RESULT_OK) {

			String fileName = String.valueOf(System.currentTimeMillis())
					+ ".jpg";
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			FileUtils.saveBitmap(bm, fileName);
			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(bm);
			takePhoto.setImagePath(Environment.getExternalStorageDirectory()
					+ "/JiaYu/" + fileName);
			Bimp.tempSelectBitmap.add(takePhoto);
			Log.i("照片长度", String.valueOf(Bimp.tempSelectBitmap.size()));
			// One upload per picture: this list holds only the new photo, and on success sendImage
			// sends the returned URL while storing the local path.
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			imageItems.add(takePhoto);
			currentPic = takePhoto;

			new ImageUpLoadUtils(ChatActivity.this,
					new ImageUploadErrorResponse() {

						@Override
						public void errorResponse(int responseId,
								String errorResponse) {
							Toast.makeText(ChatActivity.this, "图片发送失败",
									Toast.LENGTH_SHORT).show();
						}
					}, new ImageUploadSuccessResponse() {
						// Copies currentPic when this callback object is built, so a later photo
						// does not change the path sent for this upload.
						ImageItem pic = currentPic;

						@Override
						public void successResponse(int responseId,
								String successResponse, String imageUrl) {
							sendImage(imageUrl, pic.getImagePath());
							Toast.makeText(ChatActivity.this, "图片已发送",
									Toast.LENGTH_SHORT).show();

						}
					}).startPost("http://203.0.113.10/ycbb/index.php/App/Chat/uploadPic",
					new HashMap<String, Object>(), imageItems);

		}
		// The album branch does not check resultCode; each selected picture is uploaded
		// separately, with a 200 ms sleep on the main thread between starts.
		if (requestCode == PHOTO_ALBUM
				&& Bimp.tempSelectBitmap.size() > 0) {
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				curPic = i;
				List<ImageItem> imageItems = new ArrayList<ImageItem>();
				imageItems.add(Bimp.tempSelectBitmap.get(i));
				new ImageUpLoadUtils(ChatActivity.this,
						new ImageUploadErrorResponse() {

							@Override
							public void errorResponse(int responseId,
									String errorResponse) {
								Toast.makeText(ChatActivity.this, "图片发送失败",
										Toast.LENGTH_SHORT).show();
							}
						}, new ImageUploadSuccessResponse() {
							// p freezes the loop index for this callback, because curPic keeps
							// changing as the loop goes on.
							int p = curPic;

							@Override
							public void successResponse(int responseId,
									String successResponse, String imageUrl) {
								sendImage(imageUrl,
										Bimp.tempSelectBitmap.get(p)
												.getImagePath());
								Toast.makeText(ChatActivity.this, "图片已发送",
										Toast.LENGTH_SHORT).show();
							}
						}).startPost("http://203.0.113.10/ycbb/index.php/App/Chat/uploadPic",
						new HashMap<String, Object>(), imageItems);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Registers the XChatManagerListener singleton with the connection's chat manager, calling
	 * init with this activity before getOnlyChatInstance; without a binder or a connection it only
	 * shows a toast and registers nothing.
	 */
	private void initChat() {
		if (chatServiceBinder == null) {
			Log.i("服务", "空");
		} else {
			Log.i("服务", "非空");
		}
		if (chatServiceBinder != null) {// 如果服务已绑定
			if (chatServiceBinder.getPConnection() != null) {// 服务器已连接
				XChatManagerListener.init(ChatActivity.this);
				chatServiceBinder.getPConnection().getChatManager()
						.addChatListener(XChatManagerListener.getOnlyChatInstance());
			} else {
				Toast.makeText(ChatActivity.this, "聊天服务器断开连接",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(ChatActivity.this, "聊天服务器断开连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires the input bar: the text field, send and voice toggles, hold-to-record button,
	 * expression grid and image panel share one area, and each click handler sets which of them is
	 * visible.
	 */
	private void initView() {
		moreView = getLayoutInflater().inflate(R.layout.my_order_listfootview,
				null);
		moreView.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.listview_chat);

		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, header,
				mediaPlayer);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mDataArrays.size() - 1);
		mBtnBack = (Button) findViewById(R.id.chat_back);
		mBtnBack.setOnClickListener(this);
		btName = (Button) findViewById(R.id.chat_title_name);
		if (name != null && !"".equals(name)) {
			btName.setText(name);
		} else {
			btName.setText("昵称");
		}
		btSendText = (Button) findViewById(R.id.btn_send_chat);
		btSendText.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage_chat);
		// Typing swaps the voice button for the send button and clearing the text swaps them back;
		// in both cases the back-to-text button stays hidden.
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btSendText.setVisibility(View.VISIBLE);
					btVoice.setVisibility(View.GONE);
					btChangeToText.setVisibility(View.GONE);
				} else {
					btSendText.setVisibility(View.GONE);
					btVoice.setVisibility(View.VISIBLE);
					btChangeToText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		btVoice = (Button) findViewById(R.id.btn_send_voice);
		btVoice.setOnClickListener(this);
		btChangeToText = (Button) findViewById(R.id.bt_changeToText);
		btChangeToText.setOnClickListener(this);
		btRecordVoice = (Button) findViewById(R.id.bt_record_voice);
		btRecordVoice.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getY is relative to the button, so sliding above its top edge makes currentY
				// negative; the timer and stopVoice both compare it with -37.
				currentY = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int[] position = new int[2];
					btRecordVoice.getLocationInWindow(position);
					btVoiceY = position[1];
					startVoice();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopVoice();
					break;
				}
				// Returning false lets the Button's own touch handling run; as a clickable view it
				// takes ACTION_DOWN, so later MOVE and UP events still reach this listener.
				return false;
			}
		});
		relativeLayout = (RelativeLayout) findViewById(R.id.rl_ChatImage);
		gridView = (GridView) findViewById(R.id.gv_chatExpression);
		// Grid cell i shows getExpressionSourceArray()[i], and a tap appends
		// getExpressionNameArray()[i], so the two arrays must line up index for index.
		gridView.setAdapter(new FaceAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				mEditTextContent.append(ExpressionPackage
						.getExpressionNameArray()[position]);
			}
		});
		btFace = (Button) findViewById(R.id.btn_face_chat);
		btFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard first so the expression grid has room; peekDecorView
				// returns null before the window has a decor view.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				gridView.setVisibility(View.VISIBLE);
				btFace.setVisibility(View.GONE);
				btTextTOFace.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.GONE);
				btRecordVoice.setVisibility(View.GONE);
				mEditTextContent.setVisibility(View.VISIBLE);

			}
		});
		btTextTOFace = (Button) findViewById(R.id.btn_textToFace);
		btTextTOFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gridView.setVisibility(View.GONE);
				btFace.setVisibility(View.VISIBLE);
				btTextTOFace.setVisibility(View.GONE);
				btRecordVoice.setVisibility(View.GONE);
				mEditTextContent.setVisibility(View.VISIBLE);
				mEditTextContent.requestFocus();

			}
		});

		btChatImage = (Button) findViewById(R.id.iv_chatImage);
		btChatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the shared selection first means onActivityResult sees only the
				// pictures picked this time; onResult fills it with paths and decoded bitmaps.
				Bimp.tempSelectBitmap.clear();
				// The picker answers with request code 2, PHOTO_ALBUM, after filling Bimp here.
				PhotoController.getInstance().startPicking(ChatActivity.this, null, 9, new PhotoController.OnResultListener() {
					@Override
					public void onResult(List<SimplePhotoModel> photos) {
						for (SimplePhotoModel photo : photos) {
							ImageItem item = new ImageItem();
							item.setImagePath(photo.path);
							item.setBitmap(BitmapFactory.decodeFile(photo.path));
							Bimp.tempSelectBitmap.add(item);
						}
					}
				});
			}

		});
		btChatCamera = (Button) findViewById(R.id.iv_chatCamera);
		btChatCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared here too, so the camera result is the only picture held and the
				// fewer-than-nine check passes.
				Bimp.tempSelectBitmap.clear();

				photo();

			}
		});

		btAdd = (Button) findViewById(R.id.btn_add_face);
		btAdd.setOnClickListener(new View.OnClickListener() {
			// isShow belongs to this one listener, so the image panel opens and closes on
			// alternate taps, whatever other buttons have done to it.
			boolean isShow = true;

			@Override
			public void onClick(View v) {

				gridView.setVisibility(View.GONE);
				if (isShow) {
					relativeLayout.setVisibility(View.VISIBLE);
					isShow = !isShow;
				} else {
					relativeLayout.setVisibility(View.GONE);
					isShow = !isShow;
				}
			}
		});

	}

	/**
	 * Starts the camera without an output Uri, so the result carries only a thumbnail bitmap.
	 */
	public void photo() {

		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	/**
	 * Records mono AMR narrowband at 8000 Hz, capped at 60000 ms, to a random UUID .amr name under
	 * getPath; setters follow the order MediaRecorder requires (source, then format, then encoder
	 * and file). If prepare or start throws, the recorder is released and nulled and no timer
	 * starts.
	 */
	private void startVoice() {
		ivShowVoice.setVisibility(View.VISIBLE);
		ivCancelVoice.setVisibility(View.GONE);
		mFileName = getPath() + UUID.randomUUID().toString() + ".amr";
		mRecorder = new MediaRecorder();
		mRecorder.setMaxDuration(60000);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioChannels(1); // MONO
		mRecorder.setAudioEncodingBitRate(16);
		mRecorder.setAudioSamplingRate(8000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mFileName);
		try {
			mRecorder.prepare();
			mRecorder.start();
			getMaxAmp();
		} catch (Exception e) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * A new Timer ticks at once and then every 100 ms; each tick posts 200 when currentY is below
	 * -37 and 100 otherwise, until stopVoice cancels it.
	 */
	private void getMaxAmp() {
		TimerTask task = new TimerTask() {
			public void run() {
				if (currentY < (-37)) {
					handler.sendEmptyMessage(200);
				} else {
					handler.sendEmptyMessage(100);
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 0, 100);
	}

	/**
	 * Divides the peak by 3268 into steps: 10000 gives 3 and voice_three, and the 16-bit maximum
	 * 32767 gives 10 and voice_ten. Steps 0 and 1 share voice_one, and any step outside the cases
	 * keeps voice_one.
	 */
	private int getVoiceUI(int voiceAmplitude) {
		int voiceUi = R.drawable.voice_one;
		int temp = voiceAmplitude / 3268;
		switch (temp) {
		case 0:
		case 1:
			voiceUi = R.drawable.voice_one;
			break;
		case 2:
			voiceUi = R.drawable.voice_two;
			break;
		case 3:
			voiceUi = R.drawable.voice_three;
			break;
		case 4:
			voiceUi = R.drawable.voice_four;
			break;
		case 5:
			voiceUi = R.drawable.voice_five;
			break;
		case 6:
			voiceUi = R.drawable.voice_six;
			break;
		case 7:
			voiceUi = R.drawable.voice_seven;
			break;
		case 8:
			voiceUi = R.drawable.voice_eight;
			break;
		case 9:
			voiceUi = R.drawable.voice_nine;
			break;
		case 10:
		case 11:
			voiceUi = R.drawable.voice_ten;
			break;
		}
		return voiceUi;
	}

	/**
	 * Cancels the level timer, hides both icons and tears down the recorder; stop and release are
	 * wrapped separately, so a failing stop still frees the recorder.
	 */
	private void stopVoice() {
		if (timer != null) {
			timer.cancel();
		}
		ivShowVoice.setVisibility(View.GONE);
		ivCancelVoice.setVisibility(View.GONE);
		try {
			if (mRecorder != null) {
				mRecorder.stop();
			}
		} catch (Exception e) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		try {
			if (mRecorder != null) {
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
		}
		// The recording is kept only when the finger ended no more than 37 pixels above the
		// button; otherwise nothing is sent or saved.
		if (!(currentY < (-37))) {
			// 保存该段录音
			Log.i("保存录音", mFileName);

			File myFile = new File(mFileName);
			// The whole file is read and Base64-encoded into one message body behind
			// "[--voice--]", the prefix ChatBroadCastReceive removes with substring(11).
			byte[] data = Base64.getFileBytes(myFile);
			String content = Base64.encode(data);
			if (chatServiceBinder != null) {
				currentChat = chatServiceBinder.sendTo(jid);
			}
			String voiceMsg = "[--voice--]" + content;
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message.setBody(voiceMsg);
			try {
				if (currentChat != null && content.length() > 0) {
					currentChat.sendMessage(message);
				}

			} catch (XMPPException e) {
				e.printStackTrace();
			}
			System.out.println("内容: " + voiceMsg);
			// An empty encoding counts as too short: nothing is stored or shown, and a toast
			// appears.
			if (content.length() > 0) {
				// 设置音频播放器控件
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.reset();
				try {
					mediaPlayer.setDataSource(mFileName);
					mediaPlayer.prepare();// 初始化时长
					// 时长截断到0.1秒后四舍五入为整秒，至少1秒
					double dd = mediaPlayer.getDuration() / 1000.0;
					mediaPlayer.release();
					// For example, 2460 ms gives 24 tenths, then 2.4, rounded to 2; 2560 ms gives
					// 25 tenths and rounds up to 3; 400 ms rounds to 0 and is raised to 1.
					int tenths = (int) (10.0 * dd);
					int finalDuration = (int) Math.round(tenths / 10.0);
					if (finalDuration == 0) {
						finalDuration = 1;
					}

					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setDate(getDate());
					entity.setMsgType(false);
					// The stored entity keeps the local file path, not the Base64 text, and
					// msgType false marks it as sent by this side.
					entity.setContent(mFileName);
					entity.setType(ChatMessageType.VOICE);
					entity.setTheHost(application.getJid());
					entity.setOtherSide(jid);
					entity.setCheck(true);
					entity.setHowLong(finalDuration);

					mDataArrays.add(entity);
					// 存入数据库
					sqLiteHelper.addMessage(
							sqLiteHelper.getWritableDatabase(), entity);

					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);

				} catch (IOException e) {
					mediaPlayer.release();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(ChatActivity.this, "语音太短", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * chat_back finishes the screen; the two voice/text buttons switch the bar between
	 * hold-to-record mode and typing mode, closing the expression grid and image panel as well.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_back:
			ChatActivity.this.finish();
			break;
		case R.id.btn_send_chat:
			sendText();
			break;
		case R.id.bt_changeToText:
			btVoice.setVisibility(View.VISIBLE);
			btChangeToText.setVisibility(View.GONE);
			btRecordVoice.setVisibility(View.GONE);
			mEditTextContent.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			btFace.setVisibility(View.VISIBLE);
			btTextTOFace.setVisibility(View.GONE);
			break;
		case R.id.btn_send_voice:
			btVoice.setVisibility(View.GONE);
			btChangeToText.setVisibility(View.VISIBLE);
			btRecordVoice.setVisibility(View.VISIBLE);
			mEditTextContent.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Empty input only shows a toast. Otherwise the message is appended and stored, and the field
	 * is cleared, all before the network send, so a failed send still leaves it in the list and
	 * database; the wire body is "[--text--]" plus the text.
	 */
	private void sendText() {
		String contString = mEditTextContent.getText().toString();

		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			entity.setMsgType(false);
			entity.setContent(contString);
			entity.setType(ChatMessageType.TEXT);
			entity.setTheHost(application.getJid());
			entity.setOtherSide(jid);
			entity.setCheck(true);

			mDataArrays.add(entity);

			// 存入数据库
			sqLiteHelper.addMessage(sqLiteHelper.getWritableDatabase(), entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);

		} else {
			Toast.makeText(ChatActivity.this, "请输入发送内容", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// currentChat keeps the last Chat obtained, so when the binder is null an earlier Chat is
		// reused if one exists.
		try {
			if (chatServiceBinder != null) {
				currentChat = chatServiceBinder.sendTo(jid);
			}
			Log.i("当前JID", jid);
			if (currentChat != null) {
				currentChat.sendMessage("[--text--]" + contString);
			}

		} catch (XMPPException e) {
			e.printStackTrace();
			Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Called from upload success callbacks with the server URL and the local file path: the path
	 * is what is stored and shown, and the URL is what is sent after "[--image--]". A failed send
	 * here only prints the stack trace.
	 */
	private void sendImage(String url, String path) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(getDate());
		entity.setMsgType(false);
		entity.setContent(path);// 把图片路径存入数据库中
		entity.setType(ChatMessageType.IMAGE);
		entity.setTheHost(application.getJid());
		entity.setOtherSide(jid);
		entity.setCheck(true);

		mDataArrays.add(entity);
		// 存入数据库
		sqLiteHelper.addMessage(sqLiteHelper.getWritableDatabase(), entity);

		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
		if (chatServiceBinder != null) {
			currentChat = chatServiceBinder.sendTo(jid);
		}
		Log.i("当前JID", jid);
		try {
			if (currentChat != null) {
				currentChat.sendMessage("[--image--]" + url);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the directory path under external storage, creating it if missing, or an empty
	 * string when storage is not mounted, in which case callers' file names become relative.
	 */
	private static String getPath() {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 如果有SD卡,文件就写在SD卡上面
			File destDir = new File(Environment.getExternalStorageDirectory(),
					"MyVoiceForder/Record/");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			path = destDir.getPath();
		} else {
			Log.i("ChatActivity", "您没有插入SD卡");
		}
		return path;
	}

	/**
	 * Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so month index 2, day
	 * 5, 9 h 5 min gives "3-5 9:5".
	 */
	private static String getDate() {
		Calendar c = Calendar.getInstance();
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(month + "-" + day + " " + hour + ":" + mins);
		return sbBuffer.toString();
	}

	/**
	 * The settings item is consumed with no action; any other item gets the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Gives the expression grid a fixed 44 cells, one drawable each from ExpressionPackage,
	 * reusing recycled views through the ViewHolder tag.
	 */
	class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 44;
		}

		@Override
		public Object getItem(int position) {
			return ExpressionPackage.getExpressionSourceArray()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.imageview_size_64, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_face);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView
					.setImageResource(ExpressionPackage
							.getExpressionSourceArray()[position]);
			return convertView;
		}

		class ViewHolder {
			public ImageView imageView;
		}

	}

	/**
	 * Reads content, type and from from each broadcast and acts only while isChatActivityOpen is
	 * true, using the static list, adapter, helper, application and jid that a ChatActivity has
	 * set. Type 1 is voice, 2 is image and 3 is text; other types and empty content do nothing.
	 */
	public static class ChatBroadCastReceive extends BroadcastReceiver {
		String data = "";
		int type = 0;
		String from = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			data = intent.getStringExtra("content");
			type = intent.getIntExtra("type", 0);
			from = intent.getStringExtra("from");
			Log.i("ChatOpen", MyApplication.isChatActivityOpen + "");
			Log.i("ChatReceive上", data + "");

			if (MyApplication.isChatActivityOpen) {
				Log.i("ChatReceive下", data + "");
				if (data.length() > 0) {
					switch (type) {
					case 1: {
						Log.i("聊天界面收到", "VOICE" + data);// 获取语音的文本信息

						// The Base64 body after the 11-character "[--voice--]" prefix is written
						// to a new .amr file, which is used here only to measure the duration.
						String deviceFile = getPath()
								+ UUID.randomUUID().toString() + ".amr";
						// 去掉[--voice--]前缀后解码
						byte[] b = Base64.decode(data.substring(11));
						try {
							Base64.writeFile(deviceFile, b);
							// 设置音频播放器控件
							MediaPlayer mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mPlayer.reset();
							mPlayer.setDataSource(deviceFile);
							mPlayer.prepare();// 初始化时长
							int duration = mPlayer.getDuration();
							mPlayer.release();
							// 时长截断到0.1秒后四舍五入为整秒，至少1秒
							double dd = duration / 1000.0;
							int tenths = (int) (10.0 * dd);
							int finalDuration = (int) Math.round(tenths / 10.0);
							if (finalDuration == 0) {
								finalDuration = 1;
							}

							ChatMsgEntity voiceEntity = new ChatMsgEntity();
							voiceEntity.setDate(getDate());
							// 该消息不是自己发的，在聊天界面接收到的
							voiceEntity.setMsgType(true);
							// The stored content is the received string itself, prefix included;
							// msgType true marks it as received, and it is tied to the currently
							// open jid rather than to the from extra.
							voiceEntity.setContent(data);
							voiceEntity
									.setTheHost(application.getJid());
							voiceEntity.setOtherSide(jid);
							voiceEntity.setType(ChatMessageType.VOICE);
							voiceEntity.setCheck(true);
							voiceEntity.setHowLong(finalDuration);

							mDataArrays.add(voiceEntity);
							// 存入数据库
							sqLiteHelper.addMessage(
									sqLiteHelper.getWritableDatabase(),
									voiceEntity);

							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mListView.getCount() - 1);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}
					case 2: {
						Log.i("聊天界面收到", "IMAGE" + data);// 获取图片的网络路径信息
						ChatMsgEntity imageEntity = new ChatMsgEntity();
						imageEntity.setDate(getDate());
						// 该消息不是自己发的，在聊天界面接收到的
						imageEntity.setMsgType(true);
						// The received string is stored and shown as it is; no download happens
						// here.
						imageEntity.setContent(data);
						imageEntity.setTheHost(application.getJid());
						imageEntity.setOtherSide(jid);
						imageEntity.setType(ChatMessageType.IMAGE);
						imageEntity.setCheck(true);

						mDataArrays.add(imageEntity);
						// 存入数据库
						sqLiteHelper.addMessage(
								sqLiteHelper.getWritableDatabase(),
								imageEntity);

						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
						break;
					}
					case 3: {
						Log.i("聊天界面收到", "TEXT" + data);// 获取文字内容
						ChatMsgEntity textEntity = new ChatMsgEntity();
						textEntity.setDate(getDate());
						// 该消息不是自己发的，在聊天界面接收到的
						textEntity.setMsgType(true);
						// Text is stored as received and tied to the open jid, like the other two
						// types.
						textEntity.setContent(data);
						textEntity.setTheHost(application.getJid());
						textEntity.setOtherSide(jid);
						textEntity.setType(ChatMessageType.TEXT);
						textEntity.setCheck(true);

						mDataArrays.add(textEntity);
						// 存入数据库
						sqLiteHelper.addMessage(
								sqLiteHelper.getWritableDatabase(),
								textEntity);

						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount() - 1);
						break;
					}

					}

				}

			}
		}
	}

}
