/*
 * Wraps a title bar that is already inflated inside an activity. The constructor looks up the left
 * and right text and image views, the title, the subtitle and the divider, and makes the left
 * image finish the activity by default. Setters return the same TitleBar so calls can be chained,
 * and most of them take -1 to hide their view. Once setCustomTitleBar replaces the bar's children,
 * mCustomMode makes most setters return at once; setRightTextViewRes(int), setBadger, setLineColor
 * and the show and hide methods do not check it.
 */
package com.norberen.jiayuclient.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.view.BadgerImageView;
import com.norberen.jiayuclient.utils.StringUtils;

public class TitleBar {


    public Activity mActivity;
    private TextView mTvSubTitle;
    private BadgerImageView mIvLeft;
    private BadgerImageView mIvRight;
    private TextView mTvTitle;
    private TextView mTvLeft;
    private TextView mTvRight;
    public ViewGroup mRoot;
    private TextView mTvLine;

    /**
     * root must contain every id looked up here, and ivLeft and ivRight must be BadgerImageView,
     * because the casts and the click hookup run without checks.
     */
    public TitleBar(Activity activity, ViewGroup root){
        mActivity = activity;
        mRoot = root;
        mTvLeft = (TextView) root.findViewById(R.id.tvLeft);
        mTvRight = (TextView) root.findViewById(R.id.tvRight);
        mIvLeft = (BadgerImageView) root.findViewById(R.id.ivLeft);
        mIvRight = (BadgerImageView) root.findViewById(R.id.ivRight);
        mTvTitle = (TextView) root.findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) root.findViewById(R.id.tvSubTitle);

        mTvLine = (TextView) root.findViewById(R.id.vLine);

        // Default back behaviour; setOnClickListener with TITLEBAR_LEFT_IMAGEVIEW replaces it.
        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
    }

    /**
     * Targets for setOnClickListener and setBadger; setBadger reacts only to the two image
     * targets.
     */
    public static final int TITLEBAR_LEFT_TEXTVIEW = 1;
    public static final int TITLEBAR_RIGHT_TEXTVIEW = 2;
    public static final int TITLEBAR_LEFT_IMAGEVIEW = 3;
    public static final int TITLEBAR_RIGHT_IMAGEVIEW = 4;
    /**
     * Set only by setCustomTitleBar here, but public, so callers can also read or change it.
     */
    public boolean mCustomMode = false;
    /**
     * Unknown target values match no case and change nothing; in custom mode the call is ignored
     * entirely.
     */
    public TitleBar setOnClickListener( int targetV, View.OnClickListener listener){
        if(mCustomMode){
            return this;
        }
        switch (targetV){
            case TITLEBAR_LEFT_TEXTVIEW:
                mTvLeft.setOnClickListener(listener);
                break;
            case TITLEBAR_RIGHT_TEXTVIEW:
                mTvRight.setOnClickListener(listener);
                break;
            case TITLEBAR_LEFT_IMAGEVIEW:
                mIvLeft.setOnClickListener(listener);
                break;
            case TITLEBAR_RIGHT_IMAGEVIEW:
                mIvRight.setOnClickListener(listener);
                break;
        }
        return this;
    }

    /**
     * Hides or shows the whole root, including any custom title view, whatever the custom mode.
     */
    public TitleBar hideTitleBar(){
        mRoot.setVisibility(View.GONE);
        return this;
    }

    public TitleBar showTitleBar(){
        mRoot.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setTitle(int resid){
        if(mCustomMode){
            return this;
        }

        // -1 makes the title INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        if(-1 == resid){
            mTvTitle.setVisibility(View.INVISIBLE);
        }else{
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(resid);
        }
        return this;
    }

    /**
     * Text targets and unknown values are ignored, and custom mode does not block this call.
     */
    public TitleBar setBadger(int target, boolean badgerShow){
        switch (target){
            case TITLEBAR_LEFT_IMAGEVIEW:
                mIvLeft.showBadger(badgerShow);
                break;
            case TITLEBAR_RIGHT_IMAGEVIEW:
                mIvRight.showBadger(badgerShow);
                break;
        }
        return this;
    }

    public TitleBar setTitle(String title){
        if(mCustomMode){
            return this;
        }
        // An empty string hides the title, as -1 does in the resource overload.
        if(StringUtils.isEmpty(title)){
            mTvTitle.setVisibility(View.INVISIBLE);
        }else{
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
        return this;
    }

    public TitleBar setSubTitle(int resid){
        if(mCustomMode){
            return this;
        }
        // The subtitle goes GONE on -1, unlike the title, so it frees its space when absent.
        if(-1 == resid){
            mTvSubTitle.setVisibility(View.GONE);
        }else{
            mTvSubTitle.setVisibility(View.VISIBLE);
            mTvSubTitle.setText(resid);
        }
        return this;
    }

    public TitleBar setLeftTextViewRes(int resid)
    {
        if(mCustomMode){
            return this;
        }
        if(-1 == resid){
            mTvLeft.setVisibility(View.INVISIBLE);
        }else{
            // Showing the left text hides the left image, so this call never leaves both visible;
            // hiding the text leaves the image as it is.
            setLeftImageViewRes(-1);
            mTvLeft.setVisibility(View.VISIBLE);
            mTvLeft.setText(resid);
        }
        return this;
    }
    /**
     * Unlike the other setters, this overload does not check custom mode.
     */
    public TitleBar setRightTextViewRes(int resid){
        if(-1 == resid){
            mTvRight.setVisibility(View.INVISIBLE);
        }else{
            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(resid);
        }
        return this;
    }
    /**
     * Always makes the right text visible, whatever string is passed; strings have no -1 style
     * hiding.
     */
    public TitleBar setRightTextViewRes(String res){
        if(mCustomMode){
            return this;
        }

            mTvRight.setVisibility(View.VISIBLE);
            mTvRight.setText(res);

        return this;
    }
    /**
     * Changes only the left image; it does not hide the left text.
     */
    public TitleBar setLeftImageViewRes(int resid){
        if(mCustomMode){
            return this;
        }
        if(-1 == resid){
            mIvLeft.setVisibility(View.INVISIBLE);
        }else{
            mIvLeft.setVisibility(View.VISIBLE);
            mIvLeft.setImageResource(resid);
        }
        return this;
    }
    public TitleBar setRightImageViewRes(int resid){
        if(mCustomMode){
            return this;
        }
        if(-1 == resid){
            mIvRight.setVisibility(View.INVISIBLE);
        }else{
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setImageResource(resid);
        }
        return this;
    }

    /**
     * -1 hides the divider, and any other value is applied as an ARGB background color; opaque
     * white 0xFFFFFFFF equals -1 as an int, so passing it hides the divider.
     */
    public TitleBar setLineColor(int color){
        if(color == -1){
            mTvLine.setVisibility(View.GONE);
        }else{
            mTvLine.setVisibility(View.VISIBLE);
            mTvLine.setBackgroundColor(color);
        }
        return this;
    }

    /**
     * Removes every child of the root, including the views found in the constructor, adds the
     * given view and sets custom mode so the guarded setters leave the detached views alone;
     * nothing here turns custom mode off again.
     */
    public TitleBar setCustomTitleBar(View title)
    {
        mCustomMode = true;
        mRoot.removeAllViews();
        mRoot.addView(title);
        return this;
    }

}
