package com.norberen.jiayu.merchant.widgts;

import android.content.Context;

/**
 * The home page's slide show under its other name; HomePagerFragment declares one and shows its
 * banner through AutoSlideImageView.
 */
public class SlideShowView extends AutoSlideImageView {

	public SlideShowView(Context context) {
		super(context);
	}
}
