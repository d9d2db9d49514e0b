/*
 * Exercises the MainActivity methods that Unity calls, each on a freshly launched activity: sensor
 * quaternions, updating by APK, starting partner apps, the WeChat check, opening a browser, system
 * settings and GPS state, the clipboard and runtime permissions. Messages to Unity are read back
 * from the log under tag Unity through unityGot, and started intents are read from the activity's
 * shadow.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.sybeza.zlfarm.utils.PermissionRequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** J3 and J10 to J16: the methods that the Unity side calls on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  MainActivity main;

  @Before
  public void setUp() throws Exception {
    main = LaunchTest.launch();
  }

  static boolean unityGot(String message) {
    // Matches the whole message, in the form Object.Method(argument).
    return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals(message));
  }

  @Test
  public void rotationVectorGivesTheQuaternionWhileResumed() {
    SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
    Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    // A rotation of 90 degrees about z: x = y = 0, z = sin 45, w = cos 45.
    float half = (float) Math.sqrt(0.5);
    main.onSensorChanged(SensorEventBuilder.newBuilder()
        .setSensor(rotation).setValues(new float[] {0, 0, half, half}).build());
    // Values come in as x, y, z, w; x, y and z pass through unchanged, while w comes back negated.
    assertEquals(0, MainActivity.gyroAngleX, 1e-6);
    assertEquals(0, MainActivity.gyroAngleY, 1e-6);
    assertEquals(half, MainActivity.gyroAngleZ, 1e-6);
    assertEquals(-half, MainActivity.gyroAngleW, 1e-6);

    // Already resumed by setup, so a second onResume must not add a second listener.
    main.onResume();
    assertEquals(1, shadowOf(sensors).getListeners().size());
    main.onPause();
    // Pausing removes the listener, and resuming adds it back for the rotation sensor.
    assertFalse(shadowOf(sensors).hasListener(main));
    main.onResume();
    assertTrue(shadowOf(sensors).hasListener(main, rotation));
  }

  @Test
  public void installNewVersionAsksForUnknownSourcesThenInstallsThroughFileProvider() throws Exception {
    // FileProvider caches its roots per JVM; this test's external storage folder is new.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    // Installs from unknown sources are refused, so an APK first has to go through the settings
    // screen.
    shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(false);

    // A .zip name is ignored: it opens no dialog and starts no activity.
    main.InstallNewVersion("v2.zip");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(shadowOf(main).getNextStartedActivity());

    main.InstallNewVersion("v2.apk");
    // For an APK, the dialog's positive button leads to this app's unknown-sources settings page.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent settings = shadowOf(main).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
    assertEquals("package:com.sybeza.zlfarm", settings.getDataString());

    shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
    // Once installs are allowed, the settings result starts the installer with a FileProvider
    // content URI under this app's authority and the versions path, granting read access.
    shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
    Intent installer = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, installer.getAction());
    assertEquals("content://com.sybeza.zlfarm.provider/versions/v2.apk", installer.getDataString());
    assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // Exactly one installer intent is started, after which the app kills its own process.
    assertNull(shadowOf(main).getNextStartedActivity());
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
  }

  @Test
  public void partnerAppStartsWhenInstalled() {
    // The partner package gets a launcher activity, the form in which it can be started.
    PackageInfo partner = new PackageInfo();
    partner.packageName = "com.zlyjkj.x.esc";
    ComponentName launcher = new ComponentName(partner.packageName, partner.packageName + ".Main");
    shadowOf(main.getPackageManager()).installPackage(partner);
    shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);

    // An installed partner app is started at once through its launcher activity; a check for an
    // absent one returns false and starts nothing.
    assertTrue(main.CheckUgogoInstalled());
    assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
    assertFalse(main.CheckZLGXInstalled());
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void wechatAbsentStopsThePayment() {
    MainActivity.payReqParam = null;
    // No WeChat package is installed on the test device, so the check fails and shows a toast.
    assertFalse(main.CheckWechatInstalled());
    assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());

    // Without WeChat, the payment neither stores parameters nor starts anything.
    main.WechatPay("app", "partner", "prepay", "nonce", "1700000000", "sign");
    assertNull(MainActivity.payReqParam);
    assertNull(shadowOf(main).getNextStartedActivity());
  }

  @Test
  public void browserIsAskedToViewTheUrl() {
    main.OpenUrlWithBrowser("https://example.com/news");
    Intent browser = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("https://example.com/news", browser.getDataString());
    // The stock browser is named explicitly first.
    assertEquals("com.android.browser", browser.getComponent().getPackageName());

    // Without the stock browser, any app that views the url opens it.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
    ResolveInfo viewer = new ResolveInfo();
    viewer.activityInfo = new ActivityInfo();
    viewer.activityInfo.packageName = "org.example.viewer";
    viewer.activityInfo.name = "Viewer";
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, viewer);
    // With activity checks on, the explicit stock browser no longer resolves, so the URL goes to
    // an app that views it.
    shadowOf(main.getApplication()).checkActivities(true);
    main.OpenUrlWithBrowser("https://example.com/news");
    assertEquals(view.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
  }

  @Test
  public void locationSettingsAndGpsState() {
    main.openSysLocaltionSetting();
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
        shadowOf(main).getNextStartedActivity().getAction());
    main.openAppDetailSetting();
    Intent details = shadowOf(main).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals("package:com.sybeza.zlfarm", details.getDataString());

    LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // checkGPSServic follows whether the GPS provider is enabled.
    assertTrue(main.checkGPSServic());
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    assertFalse(main.checkGPSServic());
  }

  @Test
  public void copiedTextIsThePrimaryClip() {
    // The given text becomes the first item of the primary clip.
    main.onClickCopy("邀请码 A1B2");
    ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("邀请码 A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void permissionsAreCheckedAndTheAnswerReachesUnity() {
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    // Code 2 reads fine location, which is granted, and code 5 the camera, which is denied; code 6
    // also reads false.
    assertTrue(main.checkPermission(2));
    assertFalse(main.checkPermission(5));
    assertFalse(main.checkPermission(6));

    // grantPermission adds a PermissionRequestFragment once the looper runs, and its request shows
    // up as a started activity with the same code.
    main.grantPermission(5);
    shadowOf(Looper.getMainLooper()).idle();
    Fragment fragment = main.getFragmentManager().getFragments().get(0);
    assertEquals(5, shadowOf(main).getNextStartedActivityForResult().requestCode);
    assertTrue(fragment instanceof PermissionRequestFragment);
    // The fragment's answer reaches Unity as a permission callback, and the fragment then removes
    // itself.
    fragment.onRequestPermissionsResult(5, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(unityGot("VersionManager.permissionRequestCallback(PERMISSION_DENIED)"));
    assertTrue(main.getFragmentManager().getFragments().isEmpty());

    // A second request gets a new fragment, and a grant is reported as PERMISSION_GRANTED.
    main.grantPermission(2);
    shadowOf(Looper.getMainLooper()).idle();
    main.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(2,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
        new int[] {PackageManager.PERMISSION_GRANTED});
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(unityGot("VersionManager.permissionRequestCallback(PERMISSION_GRANTED)"));
    assertTrue(main.getFragmentManager().getFragments().isEmpty());
  }
}
