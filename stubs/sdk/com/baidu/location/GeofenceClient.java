/* Stand-in for the Baidu location SDK, which can't be had: the geofence client, only created. */
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
    public GeofenceClient(Context context) {
    }
}
