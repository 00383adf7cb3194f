/*
 * Stand-in for the Baidu map SDK, which can't be had: a plain view group that draws no map and
 * shows what the map is given (markers, the info window, the user's point), each child with its
 * bottom centre on its point (see Projection). A tap beside them is a click on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class MapView extends FrameLayout {
    /** Each child's point on the map. */
    final Map<View, LatLng> anchors = new HashMap<View, LatLng>();
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void place(View child, LatLng at) {
        anchors.put(child, at);
        if (child.getParent() == null) {
            addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    void remove(View child) {
        anchors.remove(child);
        removeView(child);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, LatLng> anchor : anchors.entrySet()) {
            View child = anchor.getKey();
            Point p = map.getProjection().toScreenLocation(anchor.getValue());
            int x = p.x - child.getMeasuredWidth() / 2;
            child.layout(x, p.y - child.getMeasuredHeight(), x + child.getMeasuredWidth(), p.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(new Point((int) event.getX(), (int) event.getY()));
        }
        return true;
    }
}
