/*
 * Resizes a GridView so that all its rows show. It counts rows from the item count, measures the
 * first item, and sets the grid's height to rows times (item height plus dp), plus one extra dp.
 */
package com.norberen.jiayu.activity.needs;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ExpendGridView {

	public static void setGridViewHeightBasedOnChildren(GridView grid, int dp) {
		ListAdapter gridAdapter = grid.getAdapter();
		if (gridAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int shang = 0;
		// A dp of 35 means three columns and any other value means four; rows round up, so 7 items
		// at dp 35 give (7-1)/3+1 = 3 rows. With no items the height is just dp.
		if (gridAdapter.getCount() > 0) {
			if (dp == 35) {
				if (gridAdapter.getCount() < 3) {
					shang = 1;
				} else {
					shang = (gridAdapter.getCount() - 1) / 3 + 1;
				}
			} else {
				if (gridAdapter.getCount() < 4) {
					shang = 1;
				} else {
					shang = (gridAdapter.getCount() - 1) / 4 + 1;
				}
			}

		}
		int rowHeight = 0;
		if (gridAdapter.getCount() > 0) {
			View listItem = gridAdapter.getView(0, null, grid);
			listItem.measure(0, 0); // 计算子项View 的宽高
			rowHeight = listItem.getMeasuredHeight() + dp;
			Log.i("log", "----------" + listItem.getMeasuredHeight());
		}
		for (int i = 0; i < shang; i++) {
			totalHeight += rowHeight;
		}
		totalHeight += dp;

		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = totalHeight;
		grid.setLayoutParams(params);
	}

}
