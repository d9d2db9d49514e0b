/*
 * A pet spot generated around the user or a public place: its position and the address looked up
 * for it, which Utils.GenRandPosPlaces fills in when the lookup returns.
 */
package com.sybeza.zlfarm;

import com.baidu.mapapi.model.LatLng;

public class Place {
  private final LatLng pos;
  private String address;

  public Place(double lat, double lng) {
    pos = new LatLng(lat, lng);
  }

  public LatLng getPos() {
    return pos;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
}
