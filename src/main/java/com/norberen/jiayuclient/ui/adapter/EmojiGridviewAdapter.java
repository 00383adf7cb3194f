/*
 * Supplies one ImageView per emoji cell, drawing each image from
 * ChatController.ExpressionSourceArray by position. The cell count is fixed at 44 by the empty
 * models the constructor creates, so that array needs at least 44 entries.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.persistence.EmojiModel;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridviewAdapter extends BaseAdapter {

    private Context mContext;
    private List<EmojiModel> mEmojiModel = new ArrayList<EmojiModel>();

    public EmojiGridviewAdapter(Context mContext) {
        this.mContext = mContext;
        initEmojiData();
    }

    /**
     * The models hold no data; they exist only so that getCount returns 44.
     */
    private void initEmojiData() {
        for (int i = 0; i < 44; ++i) {

            EmojiModel model = new EmojiModel();
            mEmojiModel.add(model);
        }
    }

    @Override
    public int getCount() {

        return this.mEmojiModel.size();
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
    public View getView(int position, View view, ViewGroup parent) {

        // A new ImageView is built on every call, and the recycled view is ignored.
        ImageView imageView = new ImageView(this.mContext);
        ChatController.getInstance();
        imageView.setImageResource(ChatController.ExpressionSourceArray[position]);
        return imageView;
    }
}
