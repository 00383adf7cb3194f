/*
 * Wraps a view made by the subclass in a vertical layout and turns a vertical drag at its start,
 * or in Mode.BOTH at its end, into a refresh. onInterceptTouchEvent watches each gesture until the
 * finger passes the touch slop at an edge the subclass reports as ready; it then sets mPull and
 * takes the event stream. onTouchEvent sizes the pull through showPull. On a release past
 * mRefreshHeight it calls a listener and holds the pull at that height. mRefreshing blocks new
 * pulls until onRefreshComplete collapses the row and clears both fields.
 */
package com.norberen.jiayuclient.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.norberen.jiayuclient.R;

/**
 * A view T that refreshes when pulled down at its start, and in Mode.BOTH also when pulled up
 * at its end. The pull shows until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    /**
     * Pull height in pixels that arms a refresh on release, and also the height the pull is held
     * at while refreshing.
     */
    private final int mRefreshHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * When both listeners are set, the OnRefreshListener2 wins, because onTouchEvent calls
     * mOnRefreshListener only when mOnRefreshListener2 is null.
     */
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private float mDownY;
    /**
     * The pull going on, or held while refreshing: 1 from the start, -1 from the end, 0 none.
     */
    private int mPull;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = getResources().getDimensionPixelSize(R.dimen.ptr_row_height);
        // createRefreshableView runs inside this superclass constructor, before subclass field
        // initialisers run, so a subclass field given an initialiser would overwrite what the
        // override assigned.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Shows a pull at the start or the end, height pixels high (0 hides it), with the label.
     */
    protected abstract void showPull(boolean fromStart, int height, int labelRes);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void onRefreshComplete() {
        // The guard skips showPull when nothing is showing, for example when this is called before
        // any pull.
        if (mPull != 0) {
            showPull(mPull > 0, 0, R.string.ptr_pull_label);
        }
        mPull = 0;
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // No pull starts while a refresh is held or while no listener is set, so the listener call
        // in onTouchEvent always has a target.
        if (mRefreshing || (mOnRefreshListener == null && mOnRefreshListener2 == null)) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            // Reset on each new gesture, so a pull is measured only from this down position.
            mPull = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mPull == 0) {
            float dy = event.getY() - mDownY;
            // The direction is decided once, on the first move beyond the slop at a ready edge.
            // For example, with a slop of 8, a move 10px down at the top sets mPull to 1, and
            // later moves are not tested again.
            if (dy > mTouchSlop && isReadyForPullStart()) {
                mPull = 1;
            } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
                mPull = -1;
            }
        }
        // Returning true takes the rest of the gesture from the child, so onTouchEvent receives
        // it.
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPull == 0 || mRefreshing) {
            return false;
        }
        // Half the finger's travel, so the pull follows with some resistance.
        int height = (int) Math.max(0, (event.getY() - mDownY) * mPull / 2);
        // Example: a 300px drag down with mPull 1 gives a height of 150. Dragging back above
        // mDownY clamps the height to 0. With mPull -1 the sign flips, so an upward drag gives a
        // positive height.
        boolean enough = height >= mRefreshHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                showPull(mPull > 0, height, enough ? R.string.ptr_release_label
                        : mPull > 0 ? R.string.ptr_pull_label : R.string.ptr_pull_up_label);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A short pull collapses through onRefreshComplete without calling any listener.
                if (!enough) {
                    onRefreshComplete();
                    break;
                }
                // This is set before the listener call, so a listener that calls onRefreshComplete
                // synchronously still leaves mRefreshing false.
                mRefreshing = true;
                showPull(mPull > 0, mRefreshHeight, R.string.ptr_refreshing_label);
                if (mOnRefreshListener2 == null) {
                    mOnRefreshListener.onRefresh(this);
                } else if (mPull > 0) {
                    mOnRefreshListener2.onPullDownToRefresh(this);
                } else {
                    mOnRefreshListener2.onPullUpToRefresh(this);
                }
                break;
        }
        return true;
    }
}
