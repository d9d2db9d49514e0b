/*
 * Checks GPSService against a simulated location manager. On start it takes the GPS provider's
 * last known location and asks for updates every 2000 ms; after that, each non-null update
 * replaces GPSService.location and reaches the callback set through the binder's service. A null
 * update is ignored, destroying the service stops delivery, and with every provider off no 2000 ms
 * request is made. The helper at builds the readings and is shared with AppTest.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J18: the GPS service passes on the best provider's fixes. */
@RunWith(RobolectricTestRunner.class)
public class GPSServiceTest {
  /** A GPS fix taken now, by the device's clock. */
  static Location at(double lat, double lng) {
    // Both timestamps, wall clock and elapsed realtime, are set to now, so the location counts as
    // current by either clock.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return location;
  }

  @Test
  public void startedAndBoundServicePassesOnEachFix() {
    Context app = RuntimeEnvironment.getApplication();
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    Location last = at(22.54, 113.94);
    // Set before create, so the service can pick it up as it starts.
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
    Intent intent = new Intent(app, GPSService.class);
    assertNotNull(app.getPackageManager().resolveService(intent, 0));

    ServiceController<GPSService> controller =
        Robolectric.buildService(GPSService.class, intent).create().startCommand(0, 1);
    GPSService service = controller.get();
    // The very same object, so the service stores the last known location as it was handed over.
    assertSame(last, GPSService.location);
    assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
        .anyMatch(request -> request.getIntervalMillis() == 2000));

    GPSService.MyBinder binder = (GPSService.MyBinder) service.onBind(intent);
    List<Location> received = new ArrayList<>();
    // received::add records each location the service passes to its callback.
    binder.getService().setCallback(received::add);
    Location moved = at(22.55, 113.95);
    shadowOf(manager).simulateLocation(moved);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(moved.getLatitude(), binder.getLocation().getLatitude(), 1e-9);
    assertEquals(1, received.size());

    // A null location changes neither the stored location nor the callback count.
    service.locationListener.onLocationChanged((Location) null);
    assertEquals(moved.getLatitude(), GPSService.location.getLatitude(), 1e-9);
    assertEquals(1, received.size());

    controller.destroy();
    // Lets anything the destroy posted run first, so a later reading shows whether updates really
    // stopped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    shadowOf(manager).simulateLocation(at(22.56, 113.96));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(moved.getLatitude(), GPSService.location.getLatitude(), 1e-9);
    assertEquals(1, received.size());
  }

  @Test
  public void serviceStartsWithEveryProviderOff() {
    Context app = RuntimeEnvironment.getApplication();
    LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : manager.getAllProviders()) {
      shadowOf(manager).setProviderEnabled(provider, false);
    }
    Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
    assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
        .noneMatch(request -> request.getIntervalMillis() == 2000));
  }
}
