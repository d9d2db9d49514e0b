/*
 * Turns the Baidu reverse-geocode callback into a single action(address) hook that subclasses
 * override. Forward geocode results are ignored, and the default action does nothing.
 */
package com.sybeza.zlfarm.utils;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sybeza.zlfarm.actionInterface;

public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener, actionInterface {
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed lookup is logged but its address is still passed on to action; only a null
        // result stops here.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Utils.Log("unityAndroid", "找不到该地址！");
            if (result == null) {
                return;
            }
        }
        action(result.getAddress());
    }

    @Override
    public void action(String address) {

    }
}
