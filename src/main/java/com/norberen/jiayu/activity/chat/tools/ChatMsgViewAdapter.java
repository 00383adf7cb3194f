/*
 * Renders a list of chat messages as rows of three kinds (text, voice and image), each with a left
 * layout when the entity's message-type flag is true and a right layout otherwise. getView picks
 * the layout from getType and getMsgType, then fills in the time, content and avatar. For voice
 * and image rows it also attaches click listeners that play audio or open ImagePreviewActivity.
 * One MediaPlayer is shared by all voice rows: the caller passes it in, the click handlers reuse
 * or replace it, and stopVoice releases it. The context must be an Activity, because every row is
 * inflated through its layout inflater.
 */
package com.norberen.jiayu.activity.chat.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayu.activity.data_model.PicsList;
import com.norberen.jiayuclient.ui.activity.ImagePreviewActivity;
import com.norberen.jiayuclient.utils.encode.Base64;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ChatMsgViewAdapter extends BaseAdapter {

	// 当前上下文
	private Context context;
	// 当前聊天数据
	private List<ChatMsgEntity> data;
	/**
	 * Shared player for every voice row. It may be null; the left voice click handler then creates
	 * one, and stopVoice sets it back to null after releasing it.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Path of the last .amr file written by a left voice click; it is only logged.
	 */
	private String voiceFile = "";
	/**
	 * Position of the row getView is currently building. The click listeners copy it in their
	 * initializer blocks, so each listener keeps its own row even after later getView calls
	 * overwrite this field.
	 */
	int currentP = 0;
	/**
	 * Red-dot view of the last built left voice row, copied by that row's listener for the same
	 * reason as currentP.
	 */
	ImageView imageView;
	// 屏幕宽度
	int screenWidth = 0;
	/**
	 * Static voice directory, refreshed by getPath for every voice row built. It is empty when
	 * external storage is not mounted, and the left voice handler checks for that before playing.
	 */
	private static String PATH = "";

	/**
	 * Avatar URL shown on every left-side row.
	 */
	private String otherHeader = "";

	/**
	 * View-type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
	 * 1.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public NetworkImageView networkImageView;
		public boolean isComMsg = true;
	}

	/**
	 * Releases the shared player only while it is playing; a paused or idle player is left as it
	 * is. Setting the field to null makes the next left voice click create a new player.
	 */
	public void stopVoice() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.reset();// 回复播放器到未出事化状态
			mPlayer.release();// 释放播放器
			mPlayer = null;
		}
	}

	/**
	 * Reads the screen width in pixels once; the voice rows use it to size their bubble.
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data,
			String otherHeader, MediaPlayer mPlayer) {

		this.context = context;
		this.data = data;
		this.otherHeader = otherHeader;
		this.mPlayer = mPlayer;
		LayoutInflater.from(context);
		application = (MyApplication) context.getApplicationContext();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		ChatMsgEntity entity = data.get(position);

		// A true message-type flag selects the left layouts in getView, so it maps to
		// IMVT_COM_MSG.
		if (entity.getMsgType()) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	MyApplication application;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取图片加载实例
		ImageLoader mImageLoader = RequestQueueSingleton.getInstance(context)
				.getImageLoader();
		ChatMsgEntity entity = data.get(position);

		boolean isComMsg = entity.getMsgType();
		// Must be set before any listener below is created, since their initializers read it.
		currentP = position;
		// Each branch inflates a fresh layout for its type and side without reusing convertView,
		// so the returned row always matches the entity.
		if (entity.getType() == ChatMessageType.TEXT) {
			if (isComMsg) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_messagechat_detail_left, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				tv_time.setText(entity.getDate());
				// 设置文本消息内容
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);

				// Left text content is shown from its eleventh character on (substring(10)), while
				// the right side shows the whole string; FaceAndTextShow renders it into the
				// TextView.
				FaceAndTextShow.showView(context, tv_content, entity
						.getContent().substring(10));
				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_left);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				niv_head.setImageUrl(otherHeader, mImageLoader);

			} else {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.list_meaasgechat_detail_right, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime_right);
				tv_time.setText(entity.getDate());

				// 设置文本内容
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_right);
				FaceAndTextShow.showView(context, tv_content, entity
						.getContent());
				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_right);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				// Right-side rows show the logged-in user's avatar, taken from the application's
				// login info.
				niv_head.setImageUrl(application.getLoginInfo().getHeader(),
						mImageLoader);
			}
		} else if (entity.getType() == ChatMessageType.VOICE) {
			// getPath also creates the directory, and shows a toast when storage is missing, once
			// for each voice row built.
			PATH = getPath();
			if (isComMsg) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.chat_lelft_voiceview, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime_voiceLeft);
				tv_time.setText(entity.getDate());
				
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voiceLeft
								);
				// Bubble width grows with the message length only on screens 1080 or 720 pixels
				// wide. For example, a length of 5 gives 136 + 5 * 9 = 181 px on 1080 and 91 + 5 *
				// 6 = 121 px on 720. Other widths keep the layout's own width.
				if (screenWidth == 1080) {
					tv_content.setWidth(136 + entity.getHowLong() * 9);
				}
				if (screenWidth == 720) {
					tv_content.setWidth(91 + entity.getHowLong() * 6);
				}
				imageView = (ImageView) convertView
						.findViewById(R.id.iv_redPoint);
				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_voiceLeft);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				niv_head.setImageUrl(otherHeader, mImageLoader);
				// The red dot stays visible until a click marks the message read.
				if (data.get(currentP).isHasRead()) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}

				TextView tvLength = (TextView) convertView
						.findViewById(R.id.tv_length_left);
				tvLength.setText(entity.getHowLong() + "''");
				tv_content.setOnClickListener(new View.OnClickListener() {

					int p;
					ImageView iv;
					{
						// Runs when the listener is constructed, fixing this row's position and
						// red-dot view for later clicks.
						p = currentP;
						iv = imageView;
					}

					public void onClick(View v) {
						Log.i("voice", voiceFile);
						try {
							// An empty PATH means storage was not mounted when the row was built,
							// so only a toast is shown.
							if (!"".equals(PATH)) {
								iv.setVisibility(View.GONE);
								// Marks the message read both in memory and in the database, so
								// the dot stays hidden when rows are rebuilt.
								data.get(p).setHasRead(true);
								SQLiteHelper  sqLiteHelper=new SQLiteHelper(context);
								
								sqLiteHelper.undataVoiceReadState(sqLiteHelper.getWritableDatabase(), data.get(p).getId());
								// Each click decodes the Base64 payload after the first 11
								// characters of the content into a new randomly named .amr file,
								// then plays that file.
								voiceFile = PATH + File.separator + UUID.randomUUID().toString()
										+ ".amr";
								String chatVoice = data.get(p).getContent()
										.substring(11);
								byte[] data_voice = Base64.decode(chatVoice);
								Base64.writeFile(voiceFile, data_voice);
								if (mPlayer == null) {
									mPlayer = new MediaPlayer();
								}
								mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
								// reset returns a reused player to the idle state, which
								// setDataSource requires.
								mPlayer.reset();// 回复播放器到未出时状态
								mPlayer.setDataSource(voiceFile);

								mPlayer.prepare();
								mPlayer.start(); // 开始播放
								mPlayer.seekTo(0);
								File file = new File(voiceFile);
								System.out.println("语音消息：" + file.exists());

							} else {
								Toast.makeText(context, "您没有插入SD卡，语音不可用!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any failure, from decoding through playback, is only printed, and
							// the click has no visible effect.
							e.printStackTrace();
						}

					}
				});
			} else {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.chat_right_voiceview, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime_voiceRight);
				tv_time.setText(entity.getDate());

				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent_voiceRight
								);
				if (screenWidth == 1080) {
					tv_content.setWidth(136 + entity.getHowLong() * 9);
				}
				if (screenWidth == 720) {
					tv_content.setWidth(91 + entity.getHowLong() * 6);
				}

				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_voiceRight);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				niv_head.setImageUrl(application.getLoginInfo().getHeader(),
						mImageLoader);

				TextView tvLength = (TextView) convertView
						.findViewById(R.id.tv_length_right);
				tvLength.setText(entity.getHowLong() + "''");

				tv_content.setOnClickListener(new View.OnClickListener() {

					int p;
					{
						p = currentP;

					}

					public void onClick(View v) {
						try {
							// Right voice clicks always start from a new player after releasing
							// the old one. The content itself is used directly as the data source.
							if (mPlayer != null) {
								mPlayer.release();
							}
							mPlayer = new MediaPlayer();
							mPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC  );
							mPlayer.reset();// 回复播放器到未出事化状态
							mPlayer.setDataSource(data.get(p).getContent());
							mPlayer.prepare();
							mPlayer.start(); // 开始播放
							mPlayer.seekTo(0);

						} catch (IOException e) {
							// Only IOException is caught here; other exceptions thrown by
							// MediaPlayer propagate.
							e.printStackTrace();
						}

					}
				});
			}
		} else if (entity.getType() == ChatMessageType.IMAGE) {
			if (isComMsg) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.chat_left_imageview, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime_leftImage);
				tv_time.setText(entity.getDate());

				// 设置图片消息内容
				NetworkImageView tv_imageContent = (NetworkImageView) convertView
						.findViewById(R.id.niv_chatcontent_left);
				// Left image content is a URL after the first 11 characters, loaded through
				// Volley's ImageLoader.
				tv_imageContent.setImageUrl(entity.getContent()
						.substring(11), mImageLoader);
				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_imageLeft);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				niv_head.setImageUrl(otherHeader, mImageLoader);

				tv_imageContent.setOnClickListener(new View.OnClickListener() {

					int p;
					{
						p = currentP;
					}

					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImagePreviewActivity.class);
						// The preview receives the same substring, wrapped by PicsList.toPhotos.
						intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(data.get(p).getContent()
								.substring(11)));
						context.startActivity(intent);
					}
				});
			} else {

				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.chat_right_imageview, null);
				// 设置时间
				TextView tv_time = (TextView) convertView
						.findViewById(R.id.tv_sendtime_imageRight);
				tv_time.setText(entity.getDate());

				// 设置图片内容
				ImageView tv_imageContent = (ImageView) convertView
						.findViewById(R.id.niv_chatcontent_right);

				// 设置头像
				NetworkImageView niv_head = (NetworkImageView) convertView
						.findViewById(R.id.iv_userhead_imageRight);
				niv_head
						.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
				niv_head
						.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
				niv_head.setImageUrl(application.getLoginInfo().getHeader(),
						mImageLoader);
				// Right image content is used as a local file path and decoded synchronously on
				// the UI thread during getView.
				tv_imageContent.setImageBitmap(BitmapFactory.decodeFile(entity
						.getContent()));
				tv_imageContent.setOnClickListener(new View.OnClickListener() {

					int p;
					{
						p = currentP;
					}

					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImagePreviewActivity.class);
						intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_SELECT_IMAGES, PicsList.toPhotos(data.get(p).getContent()));
						context.startActivity(intent);
					}
				});
				Log.i("imageRight", entity.getContent());
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

	/**
	 * 获取网络语音的文件本地路径
	 */

	private String getPath() {
		// Returns the voice directory under external storage, creating it when absent. When
		// storage is not mounted, it shows a toast and returns an empty string.
		String path = "";
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			File sdpath = Environment.getExternalStorageDirectory();
			File myFilePath = new File(sdpath,
					"MyVoiceForder/Record/");
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
			path = myFilePath.getPath();
		} else {
			Toast.makeText(context, "您没有插入SD卡", Toast.LENGTH_SHORT).show();
		}
		return path;
	}
}
