/* Stand-in for the Baidu location SDK, which can't be had: told of each fix (see LocationClient). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
