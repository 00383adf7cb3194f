/*
 * Lists product comments, one row per CommentModel, each with a date, optional text, a read-only
 * star rating, the author name and a six-column grid of attached pictures. getView recycles rows
 * via ViewHolder and converts each PictureItemModel into a SimplePhotoModel. It then hands that
 * list to a new CommentImageGridViewAdapter whose cells are one sixth of the first getScreenSize
 * value.
 */
package com.norberen.jiayuclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.CommentModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情页 评论通用
 */
public class CommentsListviewAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentModel> mDataSet;
    private LayoutInflater mInflater;

    public CommentsListviewAdapter(Context context, List<CommentModel> dataset) {
        mContext = context;
        mDataSet = dataset;
        mInflater = LayoutInflater.from(mContext);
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_ph_comments, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The heading label appears only above the first row. It is set on every bind because
        // recycled views keep their previous visibility.
        if (position == 0)
            holder.tvLblRateByUser.setVisibility(View.VISIBLE);
        else
            holder.tvLblRateByUser.setVisibility(View.GONE);

        // Returning true consumes every touch, so the rating bar displays the score but cannot be
        // changed by the user.
        holder.rbRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        CommentModel model = mDataSet.get(position);
        holder.tvDate.setText(model.addtime);
        // Empty text hides the content view; the else branch re-shows it for rows recycled from an
        // empty comment.
        if (StringUtils.isEmpty(model.content)) {
            holder.tvContent.setVisibility(View.GONE);
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(model.content);
        }
        holder.rbRate.setRating(Float.valueOf(model.star));
        DebugUtil.e(model.name);
       
        // Names that pass isValidCellphone are masked by replacing the four characters at indices
        // 4 to 7 with ****. For example, 13812345678 gives y = 2345 and shows 1381****678. replace
        // swaps every occurrence of that substring, not only the one at index 4.
        if (!StringUtils.isValidCellphone(model.nick_name)) {
			holder.tvUserName.setText(model.nick_name);
		} else {
			String y = model.nick_name.substring(4, 8);
			String tel = model.nick_name.replace(y, "****");
			DebugUtil.o(y);
			holder.tvUserName.setText(tel);
		}
        List<SimplePhotoModel> imgs = new ArrayList<SimplePhotoModel>();
        // Each picture's hs serves as both name and thumbnail and hb as the path, so the grid
        // loads hs and falls back to hb only when hs is empty.
        for (int i = 0; i < model.pics.size(); i++) {
			PictureItemModel item = model.pics.get(i);
        	SimplePhotoModel simp = new SimplePhotoModel();
        	simp.name = item.hs;
        	simp.path = item.hb;
        	simp.thumbnial = item.hs;
        	imgs.add(simp);
		}
        
        // A fresh grid adapter is built on every bind. Divisor 6 matches the six columns set
        // below, so each cell is one sixth of the screen-size value.
        CommentImageGridViewAdapter mAdapter = new CommentImageGridViewAdapter(mContext, imgs, 6);
        holder.gvImages.setHorizontalSpacing(5);
        holder.gvImages.setVerticalSpacing(5);
        holder.gvImages.setNumColumns(6);
        holder.gvImages.setAdapter(mAdapter);
        return convertView;
    }

    public static class ViewHolder {

        private TextView tvUserName, tvLblRateByUser, tvDate, tvContent;
        private RatingBar rbRate;
        private UnscrollableGridview gvImages;

        public ViewHolder(View v) {
            tvUserName = (TextView) v.findViewById(R.id.tvUserName);
            tvLblRateByUser = (TextView) v.findViewById(R.id.tvLblRateByUser);
            rbRate = (RatingBar) v.findViewById(R.id.rbRate);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            gvImages = (UnscrollableGridview) v.findViewById(R.id.gvImages);
        }
    }

}
