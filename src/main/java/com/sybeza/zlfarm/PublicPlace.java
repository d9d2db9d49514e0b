/*
 * A serializable place record passed to BaiduMapActivity. Count, radius, index and end timestamp
 * arrive as plain fields, and the position arrives as a "lon,lat" string. getPos parses that
 * string once and caches the LatLng. initAddress resolves an address asynchronously and fills
 * address when the lookup returns.
 */
package com.sybeza.zlfarm;

import com.baidu.mapapi.model.LatLng;
import com.sybeza.zlfarm.utils.MyGetGeoCoderResultListener;
import com.sybeza.zlfarm.utils.Utils;

import java.io.Serializable;

public class PublicPlace implements Serializable {
  public int count; //人数
  public int radius;
  public String latLngStr; // "经度,纬度"
  public int index;
  LatLng pos;
  String address;
  public long endTimeStamp;

  public void initAddress() {
    Utils.getAddressByPos(getPos(), new MyGetGeoCoderResultListener() {
      @Override
      public void action(String data) {
        Utils.Log("InitAddressSuccess:" + data);
        address = data;
      }
    });
  }

  public LatLng getPos() {
    if (pos == null) {
      // Longitude comes first: "116.4,39.9" gives LatLng(39.9, 116.4). A string without a comma
      // throws ArrayIndexOutOfBoundsException.
      String[] lonLat = latLngStr.split(",");
      double lon = Double.parseDouble(lonLat[0]);
      double lat = Double.parseDouble(lonLat[1]);
      pos = new LatLng(lat, lon);
      Utils.Log(MainActivity.TAG, "pos ==" + pos.toString());
    }
    return pos;
  }

  public String getAddress() {
    // Null until the listener passed in initAddress has fired.
    return address;
  }

  @Override
  public String toString() {
    return String.format("PublicPlace [ address=%s count=%d zIndex=%d pos=%s ]", address, count, index, latLngStr);
  }
}
