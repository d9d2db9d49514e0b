/*
 * Hosts the Unity player and exposes public methods for native features: a map screen, installing
 * an update package, launching other apps, WeChat payment, permission checks, settings screens and
 * the clipboard. onCreate builds the UnityPlayer view, starts the rotation-vector sensor and fills
 * the fields that the other methods depend on (mContext, wxAPI, externalStorageDir,
 * ANDROID_VERSION). Those methods therefore must not run before onCreate. Device orientation is
 * written as a quaternion to the static gyroAngle fields; the listener is registered in onResume
 * and removed in onPause, onStop and onDestroy. Static fields such as currCityName and payReqParam
 * are shared state written by other classes or by these methods.
 */
package com.sybeza.zlfarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.sybeza.zlfarm.unityProxy.android_unity_proxy;
import com.sybeza.zlfarm.utils.NoodlePermissionGranter;
import com.sybeza.zlfarm.utils.Utils;
import com.sybeza.zlfarm.wxapi.PayReqParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends UnityPlayerActivity implements SensorEventListener {

  private SensorManager sensorManager;
  private Sensor gyroscopeSensor;   //获取陀螺仪
  private Sensor rotationVectorSensor;
  /**
   * Quaternion components from the rotation-vector sensor, with W negated in onSensorChanged;
   * readers take them from these statics.
   */
  public static float gyroAngleX;
  public static float gyroAngleY;
  public static float gyroAngleZ;
  public static float gyroAngleW;
  /**
   * Tracks whether this activity is registered with the sensor manager, so register and unregister
   * each run only once per transition. It is static and shared across instances.
   */
  public static boolean enableSensor;
  public static int jumpState;
  /**
   * Written by App's location listener from the first fix that carries a city; null until then.
   */
  public static String currCityName;

  public static String nearestPosStr;

  public static int capturePetID;
  public static String userIconSprite;
  public static boolean isMusicOn;
  public static boolean isSoundOn;

  /**
   * Stores the proxy in the static unityAndroidProxy, replacing any earlier one.
   */
  public void SetProxy(final android_unity_proxy proxy) {
    Utils.Log(TAG, "SetProxy");
    unityAndroidProxy = proxy;
  }


  /**
   * The array is copied into an ArrayList, which is Serializable, and stored under "PublicPlaces"
   * in the extras for BaiduMapActivity. A null array throws at the first log line.
   */
  public void ShowMapActivity(PublicPlace[] publicPlaces) {

    Utils.Log(TAG, "ShowMapActivity publicPlaces:" + publicPlaces.length);
    ArrayList<PublicPlace> publicPlaceList = new ArrayList<>(Arrays.asList(publicPlaces));
    Bundle bundle = new Bundle();
    bundle.putSerializable("PublicPlaces", publicPlaceList);
    Utils.Log(TAG, "MainActivity.ShowMapActivity()");
    Intent intent = new Intent(mContext, BaiduMapActivity.class);
    Utils.Log(TAG, "MainActivity000");
    intent.putExtras(bundle);
    Utils.Log(TAG, "MainActivity111");
    startActivity(intent);
    Utils.Log(TAG, "MainActivity222");
  }

  /**
   * Request code that lets onActivityResult recognize the return from the unknown-sources settings
   * screen opened below.
   */
  private static final int REQUEST_INSTALL = 10086;
  /**
   * Kept so that onActivityResult can retry the same file after the user returns from settings.
   */
  String installFileName = "";

  /**
   * Only names ending in ".apk" are handled; any other name leaves fileType empty and the method
   * does nothing. After the installer is started, the process kills itself.
   */
  public void InstallNewVersion(String filename) {
    installFileName = filename;
    Utils.Log(TAG, "InstallNewVersion()  filename:" + filename);

    String fileType = filename.endsWith(".apk") ? "application/vnd.android.package-archive" : "";

    if (fileType.length() > 0) {
      try {


        // On API 26 and later, installing needs the per-app unknown-sources permission. Without
        // it, a dialog sends the user to that settings page and the method returns;
        // onActivityResult retries afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          builder.setTitle("温馨提示");
          builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //注意这个是8.0新API
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, REQUEST_INSTALL);
              }
            }
          });
          builder.show();
          return;
        }
        // Example: filename "v2.apk" resolves to externalStorageDir + "/zlfarmVersions/v2.apk".
        // externalStorageDir is set only in onCreate.
        File file = new File(externalStorageDir, "zlfarmVersions");
        File pathname = new File(file, filename);

        Utils.Log(TAG, "SDK_INT:" + Build.VERSION.SDK_INT);
        Utils.Log("externalStorageDir:" + externalStorageDir);
        Utils.Log(TAG, "pathname:" + pathname.getAbsolutePath());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          final String authorityStr = "com.sybeza.zlfarm.provider";
          Uri uriForFile = FileProvider.getUriForFile(mContext, authorityStr, pathname);
          Utils.Log(TAG, String.format("InstallNewVersion() authorityStr:%s path:%s fragment:%s " +
                  "lastPathSegment:%s encodedPath:%s encodedFragemnt:%s EncodedUserInfo:%s tostring:%s",
              authorityStr, uriForFile.getPath(), uriForFile.getFragment(),
              uriForFile.getLastPathSegment(), uriForFile.getEncodedPath(), uriForFile.getEncodedFragment(),
              uriForFile.getEncodedUserInfo(), uriForFile.toString()));
          intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
          intent.setData(uriForFile);
          intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Utils.Log(TAG, "begintoinstall");
          startActivity(intent);
        } else {
          // Below API 24 the raw file Uri is passed together with the package-archive MIME type.
          intent =
              new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pathname), fileType);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
      } catch (Exception e) {
        Utils.Log(TAG, "Exception:    " + e.getMessage());
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK return for REQUEST_INSTALL triggers a retry. The retry checks
    // canRequestPackageInstalls again, so a permission that is still denied brings the dialog
    // back.
    if (resultCode == RESULT_OK && requestCode == REQUEST_INSTALL) {
      Utils.Log("install again");
      InstallNewVersion(installFileName);
    }
  }

  private IWXAPI wxAPI;

  public static boolean ifPetCountTooMany;

  public static int selfPetsCount;
  public static int selfPetRadius;
  public static long selfCountdownTimestamp;

  /**
   * Returns whether the package is installed and launches it if it is; the name is used as it
   * stands.
   */
  public boolean CheckUgogoInstalled() {
    return CheckAppInstalledAndStart("com.zlyjkj.x.esc");
  }

  public boolean CheckZLGXInstalled() {
    return CheckAppInstalledAndStart("com.sybeza.ecommunity");
  }

  /**
   * wxAPI is created in onCreate, so calling this earlier throws. The toast is kept in a field so
   * that onStop and onDestroy can cancel it.
   */
  public boolean CheckWechatInstalled() {
    if (!wxAPI.isWXAppInstalled()) {
      toast = Toast.makeText(mContext, "微信未安装", Toast.LENGTH_SHORT);
      toast.show();
      return false;
    }
    return true;
  }

  /**
   * Names the stock browser component explicitly; only where it is missing does the system choose
   * a handler for the URL.
   */
  public void OpenUrlWithBrowser(String url) {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri uri = Uri.parse(url);           //要打开的URL
    intent.setData(uri);
    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(intent.setComponent(null));
    }
  }

  /**
   * Utils.appInstalledOrNot decides installation before the launch intent is requested. The return
   * value reports installation, not whether the launch succeeded.
   */
  boolean CheckAppInstalledAndStart(String packageName) {
    Utils.Log(TAG, "CheckAppInstalledAndStart:" + packageName);
    boolean isInstalled = Utils.appInstalledOrNot(mContext, packageName);
    if (isInstalled) {
      Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

      startActivity(launchIntent);
      Utils.Log(TAG, "Application is already installed.");
    } else {
      Utils.Log(TAG, "Application is not currently installed.");
    }
    return isInstalled;

  }

  public int getSDKVersion() {
    return Build.VERSION.SDK_INT;
  }

  /**
   * Static copy of the parameters from the last WechatPay call that passed the install check.
   */
  public static PayReqParam payReqParam;

  /**
   * Builds a PayReq from the given fields plus the fixed package value and sends it through wxAPI.
   * The results of checkArgs and sendReq are only logged, so the caller receives nothing back.
   */
  public void WechatPay(String appId, String partnerId, String prepayId, String nonceStr,
                        String timeStamp, String sign) {

    Utils.Log(TAG, "MainActivity.Login Wx before WechatPay()");
    Utils.Log(TAG, "MainActivity.CheckWechatInstalled()");
    if (!CheckWechatInstalled()) {
      return;
    }
    String packageValue = "com.sybeza.zlfarm";
    payReqParam = new PayReqParam(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign);
    Utils.Log(TAG, "MainActivity.WechatPay()");

    PayReq request = new PayReq();//调起微信APP的对象
    //设置支付请求的必要参数
    request.appId = appId;
    request.partnerId = partnerId;
    request.prepayId = prepayId;
    request.nonceStr = nonceStr;
    request.timeStamp = timeStamp;
    request.sign = sign;
    request.packageValue = packageValue;
    Utils.Log(TAG, "CheckArgs:" + request.checkArgs());
    Utils.Log(TAG, "SendReq ret:" + wxAPI.sendReq(request));

  }

  /**
   * NoodlePermissionGranter maps the int to a permission string; any exception, for example from
   * an unmapped value, yields false.
   */
  public boolean checkPermission(int permissionEnum) {
    try {
      final String targetPermission =
          NoodlePermissionGranter.getPermissionStringFromEnumInt(permissionEnum);
      boolean ret = Utils.CheckSelfPermission(mContext, targetPermission);
      Utils.Log(TAG, "checkPermission target:" + targetPermission + " ret:" + ret);
      return ret;
    } catch (Exception e) {
      Utils.Log(TAG, String.format("Unable to request permission: %s", e.getMessage()));
      return false;
    }
  }

  public void grantPermission(int permissionEnum) {
    NoodlePermissionGranter.grantPermission(mContext, permissionEnum);
  }

  /**
   * Checks only the GPS provider, so having network location switched on still returns false.
   */
  public boolean checkGPSServic() {
    LocationManager myManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (!myManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      return false;
    }
    return true;
  }

  public void showSystemTime(String timeStr) {
    Utils.showSystemTime(timeStr);
  }

  public void openSysLocaltionSetting() {
    Utils.Log("openSysLocaltionSetting0");
    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    startActivity(intent);
    Utils.Log("openSysLocaltionSetting1");
  }

  public void openAppDetailSetting() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // API 9 is the lowest level where this settings action exists; below it the intent would carry
    // no action.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.fromParts("package", getPackageName(), null));
    }
    startActivity(intent);
  }

  /**
   * Replaces the system clipboard's primary clip with plain text under the label "Label".
   */
  public void onClickCopy(String destStr) {
    Utils.Log(TAG, "onClickCopy:" + destStr);
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    // 创建普通字符型ClipData
    ClipData mClipData = ClipData.newPlainText("Label", destStr);
    // 将ClipData内容放到系统剪贴板里。
    clipboard.setPrimaryClip(mClipData);
  }

  public static android_unity_proxy unityAndroidProxy;

  public static final String TAG = "unityAndroid";

  /**
   * Set in onCreate; instance methods use it as the Context for dialogs, intents and toasts.
   */
  public Activity mContext;
  /**
   * Static handle to the most recently created MainActivity.
   */
  public static Context mStaticContext;
  Toast toast = null;
  public static int ANDROID_VERSION;
  /**
   * Absolute path of the primary external storage, set in onCreate; InstallNewVersion builds its
   * file path from it.
   */
  public static String externalStorageDir;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Utils.Log("unityAndroid", "MainActivityOnCreate()  start  haha： ");
    // requestWindowFeature must run before any content is set, so it comes ahead of super.onCreate
    // and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
    super.onCreate(savedInstanceState);
    getWindow().setFormat(PixelFormat.RGBX_8888);         //这段代码和下面的构造函数 作用是显示Unity中的内容

    // The splash layout is set first and then replaced at once by the UnityPlayer view.
    setContentView(R.layout.activity_splash);
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);//显示unity的内容
    mUnityPlayer.requestFocus();//获取焦点

    this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
    //获取旋转矢量传感器
    this.rotationVectorSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    // Reset first because the static flag may still be true from an earlier instance, which would
    // make RegisterGyroListener skip registration.
    enableSensor = false;
    RegisterGyroListener();
    Utils.Log(TAG, "MainActivityOncreateMiddle");
    mContext = this;
    mStaticContext = this;
    externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    Log.i("unityAndroid", "MainActivityOncreate()  Finish: ");

    // wxAPI is used by CheckWechatInstalled and WechatPay, so both depend on onCreate having run.
    wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    ANDROID_VERSION = Build.VERSION.SDK_INT;
    Utils.Log(TAG, "AndroidVersion:" + ANDROID_VERSION);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
      // w, x, y, z order, as getQuaternionFromVector writes it; W is negated when stored.
      float[] quaternion = new float[4];
      // 把rotation vector的值转换为四元数
      SensorManager.getQuaternionFromVector(quaternion, event.values);
      gyroAngleX = quaternion[1];
      gyroAngleY = quaternion[2];
      gyroAngleZ = quaternion[3];
      gyroAngleW = -quaternion[0];
    }
  }

  public void RegisterGyroListener() {
    // Returns early when already registered or when the device has no rotation-vector sensor, so
    // repeated onResume calls never register twice.
    if (enableSensor || sensorManager == null || rotationVectorSensor == null) {
      return;
    }
    enableSensor = true;
    this.sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
  }

  /**
   * unregisterListener(this) removes this listener from every sensor at once.
   */
  public void UnregisterGyroListener() {
    if (!enableSensor || sensorManager == null)
      return;
    enableSensor = false;
    this.sensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops sensor updates while paused; onResume registers the listener again.
    UnregisterGyroListener();
  }

  @Override
  public void onDestroy() {
    Utils.Log(TAG, "androidOnDestroy");
    super.onDestroy();

    if (toast != null)
      toast.cancel();
    UnregisterGyroListener();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (toast != null)
      toast.cancel();

    UnregisterGyroListener();
  }

  @Override
  public void onResume() {
    super.onResume();
    Utils.Log(TAG, "MainActivity OnResume()  jumpState:" + jumpState);
    this.RegisterGyroListener();
  }

}
