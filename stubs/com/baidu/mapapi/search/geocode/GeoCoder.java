/*
 * Stand-in for the Baidu search SDK's geocoder (the SDK and its server are not to be had).
 * reverseGeoCode looks the position up with android.location.Geocoder at the call and delivers
 * the result later on the main looper, as a server's reply would come, to the listener set then:
 * the first address line with NO_ERROR, or RESULT_NOT_FOUND and no address.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        try {
            List<Address> found = new Geocoder(BMapManager.getContext())
                    .getFromLocation(option.location.latitude, option.location.longitude, 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                result.address = found.get(0).getAddressLine(0);
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        } catch (IOException e) {
            // No address: the reply says RESULT_NOT_FOUND.
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
