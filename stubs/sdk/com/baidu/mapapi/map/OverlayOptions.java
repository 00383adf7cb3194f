/* Stand-in for the Baidu map SDK, which can't be had: what BaiduMap.addOverlay takes (MarkerOptions). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
