/*
 * A banner pager that advances by itself. The constructor fills it from urls through a pager
 * adapter of network images. getInstance swaps in new urls and restarts a timer that reposts
 * itself, and detaching from the window stops it.
 */
package com.norberen.jiayu.merchant.widgts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

/**
 * Pictures from the server that move on to the next one by themselves (the home page's banner).
 */
public class AutoSlideImageView extends ViewPager {
	private String[] urls = new String[0];
	private int period;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps at the end: with 3 urls the pages go 0, 1, 2, 0.
			setCurrentItem((getCurrentItem() + 1) % urls.length);
			// Reposts itself, so one post makes it run every period until it is removed.
			postDelayed(this, period);
		}
	};

	public AutoSlideImageView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so each view is its own key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				NetworkImageView image = new NetworkImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setDefaultImageResId(R.drawable.default_image);
				image.setErrorImageResId(R.drawable.error_image);
				image.setImageUrl(urls[position], RequestQueueSingleton.getInstance(getContext()).getImageLoader());
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** Shows the pictures at urls, moving on every period milliseconds. */
	public void getInstance(String[] urls, int period) {
		this.urls = urls;
		this.period = period;
		getAdapter().notifyDataSetChanged();
		// Drops any pending step first, so repeated calls keep one loop rather than several.
		removeCallbacks(next);
		// An empty array starts no loop, so the modulo above never divides by zero.
		if (urls.length > 0) {
			postDelayed(next, period);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the view would keep posting to itself after leaving the window.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
