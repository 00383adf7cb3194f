/*
 * Shows a feed of EventModel posts in a list, each row with an avatar, a user name, a date, text,
 * a distance, a comment count and an optional photo grid. getView recycles rows through a
 * ViewHolder, then rebinds every field and click listener for the current item, because a recycled
 * row still carries the previous item's listeners. Tapping the avatar opens a personal info
 * screen, tapping the row root opens the post detail, and tapping a photo passes the post's whole
 * photo list to PhotoController for preview. Each post's picture items are converted to
 * SimplePhotoModel objects and shown through a new CommentImageGridViewAdapter built for that row.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.EventModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.activity.DiscoverDetailActivity;
import com.norberen.jiayuclient.ui.activity.PersonalInfoActivity;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<EventModel> mDataSet;
    private LayoutInflater mInflater;

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused each time it
     * is recycled.
     */
    public static class ViewHolder {

        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvContent;
        private LinearLayout llContentArea;
        private UnscrollableGridview ugvPhotos;
        private TextView tvDate;
        private TextView tvDistance;
        private TextView tvComment;
        private LinearLayout llRoot;

        public ViewHolder(View v) {

            this.ivAvatar = (ImageView) v.findViewById(R.id.ivAvatar);
            this.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            this.tvDate = (TextView) v.findViewById(R.id.tvDate);
            this.tvContent = (TextView) v.findViewById(R.id.tvContent);
            this.ugvPhotos = (UnscrollableGridview) v.findViewById(R.id.ugvPhotos);
            this.llContentArea = (LinearLayout) v.findViewById(R.id.llContentArea);
            this.tvDistance = (TextView) v.findViewById(R.id.tvDistance);
            this.tvComment = (TextView) v.findViewById(R.id.tvComment);
            this.llRoot = (LinearLayout) v.findViewById(R.id.llRoot);
        }
    }

    /**
     * The avatar and photo click handlers cast this context to Activity, so those taps require an
     * Activity here.
     */
    public DiscoverListViewAdapter(Context ctx, List<EventModel> dataSet) {
        this.mContext = ctx;
        this.mDataSet = dataSet;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_lv_discover, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final EventModel model = mDataSet.get(position);

        // The placeholder shows while the avatar loads, and centerCrop fills the avatar view
        // without distortion.
        Glide.with(this.mContext)
                .load(model.header)
                .placeholder(R.drawable.ic_place_holder)
                .centerCrop()
                .into(holder.ivAvatar);

        // The anonymous listener can only read a final local, so the holder is copied into one;
        // the name is read when the tap happens, so it is the text this bind sets below.
        final ViewHolder holderCopy = holder;
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                Intent intent = new Intent((Activity) DiscoverListViewAdapter.this.mContext, PersonalInfoActivity.class);
                intent.putExtra("BUNDLE_KEY_TARGET_JID", model.system_user_id);
                intent.putExtra("NICK_NAME", holderCopy.tvUserName.getText());
                mContext.startActivity(intent);

            }
        });
        // The name is passed through StringUtils.getSecPhoneNo before display rather than shown as
        // received.
        holder.tvUserName.setText(StringUtils.getSecPhoneNo(model.name));
        holder.tvDate.setText(model.addtime);
        holder.tvContent.setText(model.content);
        holder.tvDistance.setText(model.distance + this.mContext.getString(R.string.unit_km));
        // The count is wrapped between the quote_left_en and quote_right_en strings; a count of 5
        // appears between those two strings.
        holder.tvComment.setText(this.mContext.getString(R.string.quote_left_en) + model.comment_count + this.mContext.getString(R.string.quote_right_en));
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DiscoverDetailActivity.class);
                intent.putExtra(DiscoverDetailActivity.DATA_ID, model.id);
                mContext.startActivity(intent);

            }
        });
        // Reset so that a recycled row hidden by an earlier post without photos can show its grid
        // again.
        holder.ugvPhotos.setVisibility(View.VISIBLE);
        if (model.pics != null && model.pics.size() > 0) {
            final List<SimplePhotoModel> imgs = new ArrayList<>();
            // Each picture item becomes one SimplePhotoModel: its hs value fills both name and
            // thumbnial, and its hb value fills path, which the preview later opens.
            for (int i = 0; i < model.pics.size(); i++) {

                PictureItemModel item = model.pics.get(i);
                SimplePhotoModel simp = new SimplePhotoModel();
                simp.name = item.hs;
                simp.path = item.hb;
                simp.thumbnial = item.hs;
                imgs.add(simp);
            }
            holder.ugvPhotos.setVisibility(View.VISIBLE);
            holder.ugvPhotos.setVerticalSpacing(5);
            holder.ugvPhotos.setHorizontalSpacing(5);
            // A new grid adapter is created on each bind, from this post's photo list, with 4
            // passed as its third argument.
            final CommentImageGridViewAdapter adapter = new CommentImageGridViewAdapter(this.mContext, imgs, 4);
            holder.ugvPhotos.setAdapter(adapter);
            // The Handler is bound to the thread running getView, and 200 ms later it asks the
            // grid adapter to redraw its cells once more after the first layout pass.
            Handler refreshUIHandle = new Handler();
            refreshUIHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 200);

            // The grid position indexes straight into imgs, so PhotoController receives the full
            // list together with the index of the tapped photo.
            holder.ugvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PhotoController.getInstance().startPreview(((Activity) DiscoverListViewAdapter.this.mContext), imgs, position);
                }
            });
        } else {
            // A post whose pics is null or empty shows no grid at all.
            holder.ugvPhotos.setVisibility(View.GONE);
        }


        return view;
    }
}
