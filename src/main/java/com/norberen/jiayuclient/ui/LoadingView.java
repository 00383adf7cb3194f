/*
 * Overlays a centered status panel on a RelativeLayout. The constructor inflates the panel once
 * and prepares a rotation and two fade animations. show fades the panel in and then spins the
 * icon, hide fades it out and marks it gone, and setStatus swaps to a still icon and message. The
 * public visible field records the last state set by hide, forceHide or setStatus; show does not
 * change it.
 */
package com.norberen.jiayuclient.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.utils.DebugUtil;

public class LoadingView {
    /**
     * Type codes for setStatus: 8 adds the button and the no-data icon, and 1 shows the no-data
     * icon; any other value, including 2 and 7, leaves the icon invisible.
     */
    public static final int TYPE_NO_DATA = 1;
    public static final int TYPE_NO_NETWORK = 2;
    public static final int TYPE_WITH_BUTTON = 8;
    public static final int TYPE_TEXT_ONLY = 7;
    /**
     * Marks the inflated panel inside the parent, so a second LoadingView on the same parent does
     * not add another copy.
     */
    private String mTag = "TAG_LOADINGVIEW";



    private AlphaAnimation mFadinAmin;
    private AlphaAnimation mFadOutAmin;
    private RotateAnimation mRotationAnim;
    private TextView mTvLoadingText;
    private ImageView mIvLoading;
    private LinearLayout mLlRoot;
    private TextView mBtn;


    public LoadingView(RelativeLayout rlRoot) {
        initLoadingView(rlRoot);
    }

    private void initLoadingView(RelativeLayout mRlContent) {
        // Inflation and all field setup happen only when the parent has no child with this tag
        // yet.
        if(null == mRlContent.findViewWithTag(mTag)){
            // Inflated with a null root, so the layout is added with the centered wrap-content
            // params built below.
            View v = LayoutInflater.from(mRlContent.getContext()).inflate(R.layout.cp_loading_holder, null);
            v.setTag(mTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mIvLoading = (ImageView) v.findViewById(R.id.ivLoading);
            mTvLoadingText = (TextView) v.findViewById(R.id.tvLoading);
            mLlRoot = (LinearLayout) v.findViewById(R.id.llRoot);
            mBtn = (TextView) v.findViewById(R.id.tvAdd);
            mRlContent.addView(v, layoutParams);


            // A full turn about the icon's center every 750 ms, linear for an even speed, repeated
            // until it is cleared.
            mRotationAnim = new RotateAnimation(0.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotationAnim.setDuration(750);
            mRotationAnim.setInterpolator(new LinearInterpolator());
            mRotationAnim.setRepeatCount(Animation.INFINITE);
            mRotationAnim.setRepeatMode(Animation.INFINITE);

            // The fade-in starts at 0.1 alpha rather than 0; both fades last 300 ms.
            mFadinAmin = new AlphaAnimation(0.1f, 1.0f);
            mFadinAmin.setDuration(300);

            mFadOutAmin = new AlphaAnimation(1.0f, 0.0f);
            mFadOutAmin.setDuration(300);

        }

    }


    public void show(){
        DebugUtil.o("show");
        // Resets the spinner image, since setStatus may have left the no-data icon in place.
        mIvLoading.setImageResource(R.drawable.ic_loading);
        mLlRoot.setVisibility(View.VISIBLE);
        mIvLoading.setVisibility(View.VISIBLE);
        // The spin is chained to the end of the fade-in, so the icon only rotates once the panel
        // is fully shown; setStatus removes this listener.
        mFadinAmin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvLoading.startAnimation(mRotationAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlRoot.startAnimation(mFadinAmin);
    }
    /**
     * Starts as VISIBLE and is updated by hide (when its fade ends), forceHide and setStatus, but
     * not by show.
     */
    public int visible = View.VISIBLE;
    public void hide()
    {
        DebugUtil.o("hide");
        // Stops any fade-in or spin that is still running before the fade-out starts.
        mLlRoot.clearAnimation();
        mIvLoading.clearAnimation();
        // The panel is set GONE, and visible updated, only when the fade-out ends, so visible
        // keeps its old value during the 300 ms fade.
        mFadOutAmin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLlRoot.setVisibility(View.GONE);
                visible = View.GONE;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLlRoot.startAnimation(mFadOutAmin);
    }

    /**
     * Hides the panel at once, with no fade and without clearing running animations.
     */
    public void forceHide()
    {
        DebugUtil.o("forceHide");
        mLlRoot.setVisibility(View.GONE);
        visible = View.GONE;
    }

    /**
     * Shows a still message state: strResId is a string resource id, or -1 to keep the current
     * text, and type picks the icon and button as listed with the type codes.
     */
    public void setStatus(int strResId, int type)
    {
        visible = View.VISIBLE;
        DebugUtil.o("setStatus");
        // Listeners are removed first, so a pending fade-in cannot start the spin and a pending
        // fade-out cannot hide the panel after the status is shown.
        mFadOutAmin.setAnimationListener(null);
        mFadinAmin.setAnimationListener(null);
        mLlRoot.clearAnimation();
        mIvLoading.clearAnimation();
        mLlRoot.invalidate();
        mIvLoading.invalidate();
        // The icon starts out invisible, and only the button and no-data types make it visible
        // again.
        mIvLoading.setVisibility(View.INVISIBLE);
        mLlRoot.setVisibility(View.VISIBLE);
        if(type == TYPE_WITH_BUTTON){
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.setImageResource(R.drawable.ic_no_data);
            mBtn.setVisibility(View.VISIBLE);
        }else if(type == TYPE_NO_DATA){
            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.setImageResource(R.drawable.ic_no_data);
        }else{
            // For other types the loading image is set, but the icon stays invisible and does not
            // spin.
            mIvLoading.setImageResource(R.drawable.ic_loading);
        }
        // Example: setStatus(-1, TYPE_NO_DATA) shows the no-data icon with whatever text the panel
        // already had.
        if(-1 != strResId){
            mTvLoadingText.setText(strResId);
        }

    }

    /**
     * Returns this so the button text can be set in the same chain; setStatus with
     * TYPE_WITH_BUTTON is the only call here that makes the button visible.
     */
    public LoadingView setOnAddButtonListener(View.OnClickListener l){
        mBtn.setOnClickListener(l);
        return this;
    }
    public LoadingView setButtonText(int resid)
    {
        mBtn.setText(resid);
        return this;
    }

    /**
     * Attaches the listener to the whole panel, so a tap anywhere on it triggers it.
     */
    public void setOnRetryListener(View.OnClickListener listener)
    {
        mLlRoot.setOnClickListener(listener);
    }
}
