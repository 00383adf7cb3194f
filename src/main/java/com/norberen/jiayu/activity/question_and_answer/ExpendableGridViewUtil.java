/*
 * Sets a GridView's height to fit its items in three columns, adding the given gap to each row and
 * once more at the end.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ExpendableGridViewUtil {

    public static void setGridViewHeightBasedOnChildren(GridView gridView, int height) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        int rows = 0;
        if (listAdapter == null) {
            return;
        }
        if (listAdapter.getCount() > 0) {
            // Fewer than four items make one row; otherwise rows is count over three rounded up: 7
            // items give 6/3+1 = 3 rows.
            if (listAdapter.getCount() < 4) {
                rows = 1;
            } else {
                rows = (listAdapter.getCount() - 1) / 3 + 1;
            }
        }

        View listItem = listAdapter.getView(0, null, gridView);
        // Measuring with unspecified sizes gives the first item's natural height, used for every
        // row: 100 tall with gap 10 over 3 rows gives 3*110+10 = 340.
        listItem.measure(0, 0);
        int h = listItem.getMeasuredHeight() + height; // 单行高度
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            totalHeight += h;
        }

        totalHeight += height;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
