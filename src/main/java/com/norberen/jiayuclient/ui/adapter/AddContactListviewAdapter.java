/*
 * Shows the users a friend search found, one row each: CommonAdapter inflates item_lv_add_contact
 * per row and calls convert, which fills the avatar from the model's header URL and the name and
 * phone text from its ContactInfoModel.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.ContactInfoModel;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;

import java.util.List;

/**
 * 搜索好友结果listview adapter: header, name and phone of each user found.
 */
public class AddContactListviewAdapter extends CommonAdapter<ContactInfoModel> {

    public AddContactListviewAdapter(Context context, List<ContactInfoModel> dataSet) {
        super(context, dataSet, R.layout.item_lv_add_contact);
    }

    @Override
    public void convert(ViewHolder helper, ContactInfoModel item) {
        // Loaded through Glide and centre-cropped to the ImageView.
        helper.setImageByUrl(R.id.ivAvatar, item.header);
        helper.setText(R.id.tvName, item.name);
        helper.setText(R.id.tvPhone, item.phone);
    }
}
