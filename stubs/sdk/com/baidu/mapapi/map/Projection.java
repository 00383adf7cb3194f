/*
 * Stand-in for the Baidu map SDK, which can't be had: a plain linear projection, with the map's
 * centre in the middle of the view and 256 * 2^zoom pixels for 360 degrees, both ways.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;
    private final View view;

    Projection(BaiduMap map, View view) {
        this.map = map;
        this.view = view;
    }

    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = pixelsPerDegree();
        return new Point((int) Math.round(view.getWidth() / 2.0 + (point.longitude - map.target.longitude) * scale),
                (int) Math.round(view.getHeight() / 2.0 - (point.latitude - map.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = pixelsPerDegree();
        return new LatLng(map.target.latitude - (point.y - view.getHeight() / 2.0) / scale,
                map.target.longitude + (point.x - view.getWidth() / 2.0) / scale);
    }
}
