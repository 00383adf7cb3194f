package com.norberen.jiayuclient.ui.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A generic interface for a View which indicates the loading/pull state
 * <p/>
 * The Views returned from {@link PullToRefreshBase#onCreateLoadingLayout(Context, AttributeSet)}
 * should implement this interface so that the various Label and Drawables
 * can be set by base classes.
 */
public interface ILoadingLayout
{

    void setPullLabel(CharSequence pullLabel);

    void setLastUpdatedLabel(CharSequence releaseLabel);

    void setLoadingDrawable(Drawable drawable);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setTextTypeface(Typeface tf);
}
