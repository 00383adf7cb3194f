/* Stand-in for the Baidu location SDK, which can't be had: one fix (see LocationClient). */
package com.baidu.location;

public class BDLocation {
    /** The kinds of a successful fix; every fix here is a GPS one. */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String province;
    private final String cityCode;

    BDLocation(double latitude, double longitude, String city, String province, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.province = province;
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return 0f;
    }

    public float getRadius() {
        return 10f;
    }

    public String getAddrStr() {
        return province + city;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getProvince() {
        return province;
    }
}
