/*
 * Stand-in for the Baidu map SDK's manager (the SDK is not served): the context given to
 * SDKInitializer.initialize.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
    static Context context;

    public static Context getContext() {
        return context;
    }
}
