package com.sybeza.zlfarm;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The test device's geocoding service: answers the addresses that a test placed, by position.
 * Robolectric's own Geocoder answers only through a Geocoder that the test holds.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
  private static final Map<String, Address> addresses = new HashMap<>();

  static void place(double lat, double lng, String line, String city) {
    Address address = new Address(Locale.CHINA);
    address.setAddressLine(0, line);
    address.setLocality(city);
    address.setCountryName("中国");
    addresses.put(key(lat, lng), address);
  }

  private static String key(double lat, double lng) {
    return String.format(Locale.ROOT, "%.4f,%.4f", lat, lng);
  }

  @Implementation
  protected List<Address> getFromLocation(double lat, double lng, int max) {
    List<Address> found = new ArrayList<>();
    if (addresses.containsKey(key(lat, lng))) {
      found.add(addresses.get(key(lat, lng)));
    }
    return found;
  }

  @Resetter
  public static void reset() {
    addresses.clear();
  }
}
