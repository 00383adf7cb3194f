/* Stand-in for the Baidu map SDK, which can't be had: an icon, as a drawable resource. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
