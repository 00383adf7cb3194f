/*
 * Builds a ListView of comments from a list the caller supplies. getView creates the list,
 * attaches CommentAdapter and then passes the list to a height helper. Each comment row is
 * inflated from mer_detail_comment and filled with an avatar, name, time, star rating and text.
 * When a comment has a comma-separated picture string, a nested GridView gets a GridCommentAdapter
 * that loads each picture through the shared Volley ImageLoader. Both adapters cast the stored
 * Context to Activity to reach its layout inflater, so the context must be an Activity.
 */
package com.norberen.jiayu.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.data_model.MerDetailComment;
import com.norberen.jiayu.activity.question_and_answer.GridViewUtil;
import com.norberen.jiayu.activity.question_and_answer.ListViewUtils;
import com.norberen.jiayu.merchant.widgts.CircleImageView;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.List;

public class MerDetailCommentFragment {
    /**
     * The constructor replaces this with the caller's own list reference, not a copy, and the
     * adapter reads the field on every call.
     */
    List<MerDetailComment> commentList = new ArrayList<MerDetailComment>();
    CommentAdapter adapter;
    Context context = null;
    ListView listView;

    public MerDetailCommentFragment(List<MerDetailComment> comment, Context context) {
        commentList = comment;
        this.context = context;
    }

    /**
     * Each call creates a new ListView and overwrites listView and adapter, with width matching
     * the parent and height wrapping content. The height helper is called after setAdapter, so the
     * list it receives already has its adapter set.
     */
    public View getView() {
        listView = new ListView(context);
        ViewGroup.LayoutParams listViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(listViewParams);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        ListViewUtils.setListViewHeightBasedOnChildren(listView, false);
        return listView;
    }

    /**
     * Reads commentList directly, so its count and rows follow whatever list the fragment holds at
     * the time of each call.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            // A new row is inflated from mer_detail_comment on every call, and converView is not
            // reused; the cast requires the context to be an Activity.
            final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.mer_detail_comment, null);
            //头像
            final ImageLoader commentImageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
            final CircleImageView niv_MDetail_CommentHeader = (CircleImageView) view.findViewById(R.id.niv_MDetail_CommentHeader);
            // The NetworkImageView shows the default drawable while the avatar loads and the error
            // drawable if loading fails.
            niv_MDetail_CommentHeader.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            niv_MDetail_CommentHeader.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            niv_MDetail_CommentHeader.setImageUrl(commentList.get(position).getHeader(), commentImageLoader);
            //名字
            TextView tv_MComment_Name = (TextView) view.findViewById(R.id.tv_MComment_Name);
            tv_MComment_Name.setText(commentList.get(position).getNick_name());
            //评论的时间
            TextView tv_MCommentTime = (TextView) view.findViewById(R.id.tv_MCommentTime);
            tv_MCommentTime.setText(commentList.get(position).getAddtime());
            //星级评分
            RatingBar rb_MComment_comment = (RatingBar) view.findViewById(R.id.rb_MComment_comment);
            // The star text is parsed with Float.valueOf, so "4.5" gives four and a half stars;
            // text that is not a number throws NumberFormatException.
            rb_MComment_comment.setRating(Float.valueOf(commentList.get(position).getStar()));
            //评论的内容
            TextView tv_MComment_content = (TextView) view.findViewById(R.id.tv_MComment_content);
            tv_MComment_content.setText(commentList.get(position).getDesc());
            GridView gridView = (GridView) view.findViewById(R.id.gv_commentImage);
            String strPicture = commentList.get(position).getPics();
            // An empty pics string leaves the grid with no adapter. Otherwise splitting on commas
            // gives one cell per picture, so "a.jpg,b.jpg" yields two cells, and the grid height
            // is set after its adapter is attached.
            if (!"".equals(strPicture)) {
                String[] picture = strPicture.split(",");
                gridView.setAdapter(new GridCommentAdapter(picture));
                GridViewUtil.setGridViewHeightBasedOnChildren(gridView);
            }
            return view;
        }
    }

    /**
     * Serves one picture URL per cell, and getItem returns the URL string at that position.
     */
    public class GridCommentAdapter extends BaseAdapter {
        String[] picture;

        public GridCommentAdapter(String[] picture) {
            this.picture = picture;
        }

        @Override
        public int getCount() {
            return picture.length;
        }

        @Override
        public Object getItem(int position) {
            return picture[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null ;
            NetworkImageView niv_commentImage = null;
            // A cell is inflated and set to center-crop only when no recycled view is given; a
            // recycled view is used directly as the image view.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.gridview_image, null);
                niv_commentImage = (NetworkImageView) view.findViewById(R.id.find_grid_picture);
                niv_commentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                niv_commentImage = (NetworkImageView) convertView;
            }
            // The placeholder, error image and URL are set on every call, for new and recycled
            // cells alike, so a reused cell shows the picture for its current position.
            niv_commentImage.setBackgroundResource(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            niv_commentImage.setDefaultImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_search_space_horizontal_night);
            niv_commentImage.setErrorImageResId(com.norberen.jiayuclient.R.drawable.nsdk_drawable_rg_ic_turn_back_s);
            ImageLoader commentImageLoader = RequestQueueSingleton.getInstance(context).getImageLoader();
            niv_commentImage.setImageUrl(picture[position], commentImageLoader);
            return niv_commentImage;
        }

    }

}
