/*
 * Sets a GridView's height to fit its items in three columns, adding 10 pixels per row and a fixed
 * 80 at the end.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class GridViewUtil {

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        int rows = 0;
        if (listAdapter == null) {
            return;
        }
        if (listAdapter.getCount() > 0) {
            if (listAdapter.getCount() < 3) {
                rows = 1;
            } else {
                // Rounds count over three up: 5 items give (5+2)/3 = 2 rows, so a 100-pixel item
                // makes the height 2*110+80 = 300.
                rows = (listAdapter.getCount() + 2) / 3;
            }
        }

        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);  // 计算子项View 的宽高
        int h = listItem.getMeasuredHeight()+10; // 单行高度
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            totalHeight += h;
        }

        totalHeight += 80;

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
