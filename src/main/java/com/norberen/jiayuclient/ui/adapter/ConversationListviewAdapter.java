package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.persistence.ChatTargetModel;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.List;

/**
 * 会话列表adapter
 */
public class ConversationListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<EMConversation> mDataSet;
    private LayoutInflater mInflater;

    public ConversationListviewAdapter(Context context, List<EMConversation> dataSet) {
        mContext = context;
        mDataSet = dataSet;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDataSet != null ? mDataSet.size() : 0;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_conversation, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EMConversation conversation = mDataSet.get(position);
        ChatTargetModel targetuserModel = null;
        // Numeric user names are treated as user ids and looked up in the local DB. A numeric name
        // beyond int range makes Integer.valueOf throw NumberFormatException. Any other name is
        // shown as the system administrator with no header.
        if (StringUtils.isNumeric(conversation.getUserName())) {
			targetuserModel = ChatController.getInstance().getUserInfoFromDB(mContext, Integer.valueOf(conversation.getUserName()));
		} else {
			// Administrator
			targetuserModel = new ChatTargetModel();
			targetuserModel.name = "系统管理员";
		}
         
        // The DB lookup may return null. In that case the raw user name is shown and the avatar is
        // not reloaded.
        if (targetuserModel != null) {
            Glide.with(mContext).load(targetuserModel.header).error(R.drawable.ic_default_avatar).centerCrop().into(holder.ivAvatar);
            // Names that are cellphone numbers are shown through getSecPhoneNo, not in full.
            if(StringUtils.isValidCellphone(targetuserModel.name)){
                holder.tvUserName.setText(StringUtils.getSecPhoneNo(targetuserModel.name));
            }else{
                holder.tvUserName.setText(targetuserModel.name);
            }
        } else {
            holder.tvUserName.setText(conversation.getUserName());
        }
        // Every listed conversation must have a last message, because both the date and the
        // preview read it.
        holder.tvDateTime.setText(StringUtils.converToSimpleStrDate(conversation.getLastMessage().getMsgTime()));
        // Types other than TXT, VOICE and IMAGE set no text, so tvLastMessage keeps what the
        // recycled row held.
        switch (conversation.getLastMessage().getType()) {
            case TXT:
                TextMessageBody tmb = (TextMessageBody) conversation.getLastMessage().getBody();
                holder.tvLastMessage.setText(tmb.getMessage());
                break;
            case VOICE:
                holder.tvLastMessage.setText(R.string.chat_voice_message);
                break;
            case IMAGE:
                holder.tvLastMessage.setText(R.string.chat_imgage);
                break;
            default:
                break;
        }
        int unread = conversation.getUnreadMsgCount();
        holder.tvRedDot.setText(String.valueOf(unread));
        holder.tvRedDot.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public static class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvUserName, tvDateTime, tvLastMessage, tvRedDot;
        private LinearLayout llFather;

        public ViewHolder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
            tvLastMessage = (TextView) v.findViewById(R.id.tvLastMessage);
            tvRedDot = (TextView) v.findViewById(R.id.tvRedDot);
            llFather = (LinearLayout) v.findViewById(R.id.llFather);
        }
    }

}
