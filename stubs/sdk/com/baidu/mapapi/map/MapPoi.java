/* Stand-in for the Baidu map SDK, which can't be had: a point of interest, which this map never has. */
package com.baidu.mapapi.map;

public class MapPoi {
}
