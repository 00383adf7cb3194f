/*
 * Shows the device's photos in a four-column grid and passes the user's choice to the shared
 * PhotoController. Photos come from PhotoController through the content resolver, and the adapter
 * tracks which ones are selected. Finish accepts only if the count already selected plus the new
 * selection stays within getAllowMax; it then adds the selection, sets result FLAG_PICKING_IMAGES,
 * calls onResult and closes. Cancel closes without setting a result.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.ImageGridViewAdapter;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePickingActivity extends BaseActivity {

	private GridView mGridView;
	public ImageGridViewAdapter mAdapter;

	public static final int FLAG_TAKE_PHOTO = 1;
	/**
	 * Used here as the result code passed to setResult.
	 */
	public static final int FLAG_PICKING_IMAGES = 2;
	private List<SimplePhotoModel> mFiles = new ArrayList<SimplePhotoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitleBar()
				.setTitle(R.string.picking_image)
				.setRightTextViewRes(R.string.finish)
				.setLeftTextViewRes(R.string.cancel)
				.setOnClickListener(TitleBar.TITLEBAR_LEFT_TEXTVIEW,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						})
				.setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mAdapter != null) {
									// Example: with a limit of 9 and 6 already selected, picking 3
									// gives 9 and is accepted, while picking 4 gives 10 and shows
									// a toast naming the limit.
									if (PhotoController
											.getInstance().getSelectedModel()
											.size()
											+ mAdapter
													.getSelection().size() <= PhotoController
												.getInstance().getAllowMax()) {
										PhotoController.getInstance().addSelected(
												mAdapter.getSelection());
										Intent intent = new Intent();
										setResult(FLAG_PICKING_IMAGES, intent);
										PhotoController.getInstance().onResult();
										finish();
									} else {
										ToastUtil.showToast(
												getApplicationContext(),
												"最多只能选择"
														+ PhotoController
																.getInstance().getAllowMax()
														+ "张");
									}
								}
							}
						});
		initialize();
		fillUI();
	}

	private void fillUI() {
		// mFiles starts as an empty list, so the first call always loads the photos from the
		// content resolver.
		if (mFiles == null || mFiles.size() == 0) {
			mFiles = PhotoController.getInstance().getPhotos(
					getContentResolver());
		}
		mAdapter = new ImageGridViewAdapter(
				getApplicationContext(), mFiles);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public int getLayoutId() {
		return R.layout.v_common_gv;
	}

	private void initialize() {
		mGridView = (GridView) findViewById(R.id.gv);
		mGridView.setNumColumns(4);
		mGridView.setHorizontalSpacing(5);
		mGridView.setVerticalSpacing(5);
	}

}
