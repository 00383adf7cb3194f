package com.norberen.jiayu.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one list: pulling calls the listener, finishRefreshing hides the
 * spinner again.
 */
public class RefreshableView extends SwipeRefreshLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** id tells the lists of one screen apart; each view here keeps its own state, so it is not needed. */
	public void setOnRefreshListener(final PullToRefreshListener listener, int id) {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	public void finishRefreshing() {
		setRefreshing(false);
	}
}
