/*
 * Stand-in for the Baidu location SDK's fix (the SDK is not served): what LocationClient read from
 * an Android fix and, when asked, from android.location.Geocoder.
 */
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String city;
    String country;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
