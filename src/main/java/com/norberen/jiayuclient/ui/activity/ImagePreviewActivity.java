/*
 * Shows the photos passed in the intent as a Serializable list in a full-screen ViewPager with the
 * title bar hidden, on a black background, and opens at the passed index.
 */
package com.norberen.jiayuclient.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.adapter.ImagePreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {

	private ViewPager vp;
	public static final String BUNDLE_KEY_SELECT_INDEX = "BUNDLE_KEY_SELECT_INDEX";
	public static final String BUNDLE_KEY_SELECT_IMAGES = "BUNDLE_KEY_SELECT_IMAGES";
	private List<SimplePhotoModel> mPhotoList = new ArrayList<SimplePhotoModel>();
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getTitleBar().hideTitleBar();
		// The pager must be bound before the adapter is set below.
		initialize();
		getIntentData();
		vp.setAdapter(new ImagePreviewAdapter(getApplicationContext(),
				mPhotoList));
		vp.setBackgroundColor(this.getResources().getColor(R.color.jy_black));
		if (mPhotoList.size() + 1 > selectedIndex) {
			vp.setCurrentItem(selectedIndex);
		}
	}

	/**
	 * Replaces the list with the one from the intent; a missing index extra gives 0, the first
	 * photo.
	 */
	private void getIntentData() {
		mPhotoList = (List<SimplePhotoModel>) getIntent().getSerializableExtra(
				BUNDLE_KEY_SELECT_IMAGES);
		selectedIndex = getIntent().getIntExtra(BUNDLE_KEY_SELECT_INDEX,
				0);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_hacky_viewpager;
	}

	private void initialize() {
		vp = (ViewPager) findViewById(R.id.vp);
	}
}
