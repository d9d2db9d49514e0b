/*
 * Stand-in for the Baidu map SDK's initializer (the SDK is not served): keeps the application
 * context that BMapManager.getContext() gives, and the coordinate type.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static CoordType coordType;

    public static void initialize(Context context) {
        BMapManager.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
