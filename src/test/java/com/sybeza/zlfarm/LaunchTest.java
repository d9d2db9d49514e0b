/*
 * Launches the app the way a launcher does and checks the start-up state MainActivity sets: the
 * Unity player as the content view's first child, UnityPlayer.currentActivity, a rotation-vector
 * listener, the SDK level and an external storage folder. launch() is shared with the map and
 * MainActivity tests, so each of them begins from this same start.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** J2: the app starts as a device starts it, through the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  /**
   * Starts the activity that the manifest's launcher intent names, as the launcher would, on a
   * device with a rotation-vector sensor.
   */
  static MainActivity launch() throws ClassNotFoundException {
    Context app = RuntimeEnvironment.getApplication();
    // MainActivity registers for this sensor at start, so it has to exist before setup.
    shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
        .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class comes from the manifest rather than a literal, and the cast below fails unless it
    // is MainActivity.
    Class<? extends Activity> launched =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() runs create, start and resume.
    return (MainActivity) Robolectric.buildActivity(launched, launcher).setup().get();
  }

  @Test
  public void launcherIntentShowsTheUnityPlayer() throws Exception {
    MainActivity activity = launch();

    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    assertEquals(activity, UnityPlayer.currentActivity);
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    assertTrue(shadowOf(sensors).hasListener(activity,
        sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)));
    assertEquals(Build.VERSION.SDK_INT, MainActivity.ANDROID_VERSION);
    assertNotNull(MainActivity.externalStorageDir);
  }
}
