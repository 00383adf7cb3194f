/*
 * Renders the messages of one conversation as chat rows, one per EMMessage. A row counts as sent
 * by the signed-in user when its sender equals the jid read once in the constructor. getView
 * recycles rows through ViewHolder and sets the bubble background, the visible avatar and the
 * anchoring side by sender. It then hides every content widget and re-shows only the one matching
 * the message type. Text goes to ChatController.showView, voice rows play through VoiceController
 * with a frame animation on click, and image rows load a thumbnail and open PhotoController's
 * preview on click.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 对话页listview adapter
 */
public class ChatListViewAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Messages in display order, stored as given; position indexes straight into this list on each
     * getCount and getView.
     */
    private List<EMMessage> mDataSet;
    private LayoutInflater mInflater;
    /**
     * Conversation partner; when it is null or has an empty header, the partner avatar is not
     * loaded.
     */
    private ChatTargetModel mTarget;

    /**
     * Own avatar URL and jid, captured once at construction; the jid decides which rows count as
     * sent by this user.
     */
    private String mUserAvatar;
    private String mUserJid;
    /**
     * Square edge from DeviceUtil.getQuoterWithOfScreen, passed to Glide override for image
     * thumbnails.
     */
    private int mImageSize;

    public ChatListViewAdapter(Activity context, List<EMMessage> dataSet, ChatTargetModel target) {
        mDataSet = dataSet;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTarget = target;
        mImageSize = DeviceUtil.getQuoterWithOfScreen(context);
        mUserAvatar = UserController.getInstance().getUserInfo(context).header;
        mUserJid = UserController.getInstance().getUserInfo(context).jid;
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows are inflated and get a fresh ViewHolder; recycled rows reuse the holder
        // stored in the view tag, so every widget state below must be set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_chat, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EMMessage model = mDataSet.get(position);

        // The bubble's layout params are changed in place, and both LEFT_OF and RIGHT_OF are set
        // in each branch so a recycled row does not keep the anchor of its previous sender.
        RelativeLayout.LayoutParams mLayoutParams2 = (android.widget.RelativeLayout.LayoutParams) holder.llContentArea.getLayoutParams();
        // target's message
        boolean passive = !model.getFrom().equals(String.valueOf(mUserJid)) ? true : false;

        if (!passive) {
            // if is mine, do following.
            holder.llContentArea.setBackgroundResource(R.drawable.bg_chat_conversations_mine);
            holder.ivAvatarMine.setVisibility(View.VISIBLE);
            holder.ivAvatar.setVisibility(View.INVISIBLE);
            holder.llContentArea.setGravity(Gravity.LEFT);
            Glide.with(mContext).load(mUserAvatar).error(R.drawable.ic_default_avatar).centerCrop()
                    .into(holder.ivAvatarMine);
            mLayoutParams2.addRule(RelativeLayout.LEFT_OF, holder.ivAvatarMine.getId());
            // Passing 0 as the anchor removes the rule, clearing a RIGHT_OF left behind by a
            // recycled partner row.
            mLayoutParams2.addRule(RelativeLayout.RIGHT_OF, 0);
        } else {
            // if is target, do following.
            holder.llContentArea.setBackgroundResource(R.drawable.bg_chat_conversations_target);
            holder.ivAvatarMine.setVisibility(View.INVISIBLE);
            holder.ivAvatar.setVisibility(View.VISIBLE);
            // The partner avatar is only loaded when a target exists and its header URL is not
            // empty.
            if (mTarget != null && !StringUtils.isEmpty(mTarget.header)) {
                Glide.with(mContext).load(mTarget.header).error(R.drawable.ic_default_avatar).centerCrop()
                        .into(holder.ivAvatar);
            }
            mLayoutParams2.addRule(RelativeLayout.LEFT_OF, 0);
            mLayoutParams2.addRule(RelativeLayout.RIGHT_OF, holder.ivAvatar.getId());
            holder.llContentArea.setGravity(Gravity.LEFT);
        }
        // Hide every content widget, including the send-fail marker, so only the type branch below
        // makes one visible; otherwise a recycled row would show the content of another message.
        holder.tvContent.setVisibility(View.GONE);
        holder.ivVoice.setVisibility(View.GONE);
        holder.ivImage.setVisibility(View.GONE);
        holder.tvVoiceLength.setVisibility(View.GONE);
        holder.tvVoiceLengthPassive.setVisibility(View.GONE);
        holder.ivSendFail.setVisibility(View.GONE);

        // Types other than TXT, VOICE and IMAGE leave the bubble with all content hidden.
        switch (model.getType()) {
            case TXT:
                holder.tvContent.setVisibility(View.VISIBLE);
                TextMessageBody tmb = (TextMessageBody) model.getBody();
                ChatController.showView(mContext, holder.tvContent, tmb.getMessage());
                break;
            case VOICE:
                holder.ivVoice.setVisibility(View.VISIBLE);
                VoiceMessageBody vmb = (VoiceMessageBody) model.getBody();
                // Path of the local voice file; whether it exists is only checked at click time,
                // so a missing file shows a toast instead of playing.
                final File file = new File(vmb.getFileName());
                // Final copies so the anonymous click listener and animator can capture the sender
                // side and the holder.
                final boolean isPassive = passive;
                final ViewHolder voiceHolder = holder;
                // Partner rows start on ic_voice_01 with the length in tvVoiceLength; own rows
                // start on ic_voice_04 with tvVoiceLengthPassive. These starting icons are also
                // the rest frames restored after playback.
                if (passive) {
                    holder.ivVoice.setImageResource(R.drawable.ic_voice_01);
                    holder.tvVoiceLength.setVisibility(View.VISIBLE);
                    holder.tvVoiceLength.setText(String.valueOf(vmb.getLength()));
                } else {
                    holder.ivVoice.setImageResource(R.drawable.ic_voice_04);
                    holder.tvVoiceLengthPassive.setVisibility(View.VISIBLE);
                    holder.tvVoiceLengthPassive.setText(String.valueOf(vmb.getLength()));
                }
                holder.ivVoice.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugUtil.o(file.getAbsolutePath());
                        if (file.exists()) {
                            VoiceController.getInstance(mContext).playFile(file);
                            // 算出语音时长
                            int duration = (int) VoiceController.getAmrDuration(file);

                            // The duration goes to setDuration, so it is treated as milliseconds.
                            // For example, 2000 ms gives 2000 / 300 = 6 frames, so the animator
                            // counts 0 to 6 over 2 s. Under 300 ms, frames is 0 and the single
                            // update lands straight on the rest frame.
                            int frames = duration / 300; // 每帧图片播放0.3秒
                            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, frames); // 返回从0到 frames范围的整数
                            valueAnimator.setDuration(duration);
                            valueAnimator.setInterpolator(new LinearInterpolator());
                            valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    int value = (Integer) valueAnimator.getAnimatedValue(); // 获取当前动画的进度值，0到frames之间
                                    // value % 3 picks one of three icons per side: 0 shows 03 or
                                    // 06, 1 shows 02 or 05, and 2 shows 01 or 04, the first of
                                    // each pair being for partner rows.
                                    switch (value % 3) { // 这里我选用三张图片作为动画
                                        case 0:
                                            if (isPassive)
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_03);
                                            else
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_06);
                                            break;
                                        case 1:
                                            if (isPassive)
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_02);
                                            else
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_05);
                                            break;
                                        case 2:
                                            if (isPassive)
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_01);
                                            else
                                                voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_04);
                                            break;
                                        default:
                                            break;
                                    }
                                    if ((Integer) valueAnimator.getAnimatedValue() == frames) { // 若已经为frames的最后一张图片，动画播放完后恢复最初始图片
                                        if (isPassive)
                                            voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_01);
                                        else
                                            voiceHolder.ivVoice.setImageResource(R.drawable.ic_voice_04);
                                    }
                                }
                            });
                            valueAnimator.start();
                        } else {
                            ToastUtil.showToast(mContext, R.string.promote_voice_file_no_found);
                        }

                    }
                });
                break;
            case IMAGE:
                holder.ivImage.setVisibility(View.VISIBLE);
                final ImageMessageBody imb = (ImageMessageBody) model.getBody();
                // The thumbnail URL is loaded and center-cropped to a mImageSize square.
                Glide.with(mContext).load(imb.getThumbnailUrl()).override(mImageSize, mImageSize).centerCrop()
                        .into(holder.ivImage);
                holder.ivImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview gets a one-item list holding the remote full-size URL,
                        // opened at index 0.
                        ArrayList<SimplePhotoModel> photos = new ArrayList<SimplePhotoModel>();
                        SimplePhotoModel simplePhotoModel = new SimplePhotoModel();
                        simplePhotoModel.name = imb.getFileName();
                        simplePhotoModel.path = imb.getRemoteUrl();
                        photos.add(simplePhotoModel);
                        PhotoController.getInstance().startPreview(mContext, photos, 0);
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row, so rebinding skips findViewById.
     */
    public static class ViewHolder {
        private ImageView ivAvatar, ivAvatarMine, ivImage, ivVoice;
        private TextView tvContent, tvVoiceLength, tvVoiceLengthPassive;
        private LinearLayout llContentArea;
        private ImageView ivSendFail;

        public ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            ivAvatarMine = (ImageView) v.findViewById(R.id.ivAvatarMine);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            ivAvatarMine = (ImageView) v.findViewById(R.id.ivAvatarMine);
            llContentArea = (LinearLayout) v.findViewById(R.id.llContentArea);
            ivImage = (ImageView) v.findViewById(R.id.ivImage);
            ivVoice = (ImageView) v.findViewById(R.id.ivVoice);
            tvVoiceLength = (TextView) v.findViewById(R.id.tvVoiceLength);
            tvVoiceLengthPassive = (TextView) v.findViewById(R.id.tvVoiceLengthPassive);
            ivSendFail = (ImageView) v.findViewById(R.id.tvMsgSendFail);
        }
    }

}
