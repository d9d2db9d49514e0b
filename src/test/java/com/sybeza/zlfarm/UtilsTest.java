/*
 * Checks Utils' conversions between time text and seconds in both directions, and its capture
 * check by distance in metres.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.model.LatLng;
import com.sybeza.zlfarm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: Utils' helpers that the Unity side and the map screen call. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
  @Test
  public void timesConvertBetweenTextAndSeconds() {
    // 1 h 2 min 3 s is 3600 + 120 + 3 = 3723; 125 s is 2 min 5 s and 700 s is 11 min 40 s, each
    // with two-digit minutes.
    assertEquals(3723, Utils.convertFormatTosSecond("1:02:03"));
    assertEquals("02:05", Utils.convertSecondToFormat(125));
    assertEquals("11:40", Utils.convertSecondToFormat(700));
  }

  @Test
  public void captureNeedsThePetWithinItsRadiusInMetres() {
    LatLng pet = new LatLng(22.54, 113.94);
    // 0.0004 degrees of latitude is about 44.5 m.
    LatLng user = new LatLng(22.5404, 113.94);
    // 44.5 m lies between the 40 m and 50 m radii, so only the larger radius allows the capture.
    assertTrue(Utils.CheckIfCapture(user, pet, 50));
    assertFalse(Utils.CheckIfCapture(user, pet, 40));
  }
}
