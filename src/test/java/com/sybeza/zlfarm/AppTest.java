/*
 * Checks the city lookup that App runs with its location client. In the main process the client
 * keeps running through GPS readings that geocode to no city; on the first one that does, it
 * writes the city to MainActivity.currCityName, stops, and drops its GPS request. Under another
 * process name, onCreate makes no client. The helper fix feeds one GPS reading and advances the
 * main looper so the client's periodic request picks it up, and GeocoderShadow answers only the
 * positions a test placed.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** J1: App's one-shot city lookup when the main process starts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /** The device's GPS reports a fix, and the app's looper runs what it brings. */
  static void fix(double lat, double lng) {
    // GPSServiceTest.at stamps the reading with the current time on both clocks, so the client
    // sees it as current.
    shadowOf((LocationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(GPSServiceTest.at(lat, lng));
    // The client asks for a fix every 1.5 s.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  @Test
  public void firstFixWithACityWritesItAndStopsTheClient() {
    App app = (App) RuntimeEnvironment.getApplication();
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // The field is static and can outlive a test, so it is cleared before the null check below
    // relies on it.
    MainActivity.currCityName = null;
    GeocoderShadow.place(22.54, 113.94, "广东省深圳市南山区科技园", "深圳市");

    assertTrue(app.mLocClient.isStarted());
    // No address was placed for this position, so the lookup finds no city and the client has to
    // stay on.
    fix(30.0, 120.0);
    assertNull(MainActivity.currCityName);
    assertTrue(app.mLocClient.isStarted());

    fix(22.54, 113.94);
    assertEquals("深圳市", MainActivity.currCityName);
    assertFalse(app.mLocClient.isStarted());
    assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
  }

  @Test
  public void otherProcessesStartNoLookup() {
    App app = (App) RuntimeEnvironment.getApplication();
    ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo();
    remote.pid = Process.myPid();
    remote.processName = "com.sybeza.zlfarm:remote";
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(List.of(remote));
    // Cleared so that a non-null client after onCreate could only have come from this call.
    app.mLocClient = null;

    app.onCreate();
    assertNull(app.mLocClient);
  }
}
