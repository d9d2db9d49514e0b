/*
 * Initializes the Baidu map SDK and runs a one-shot city lookup when the application process
 * starts. onCreate compares the current process name, found by getProcessName, with the package
 * name, and stops early in any other process. In the main process it sets BD09LL coordinates and
 * calls InitLocation. The location client then reports about every 1500 ms to the inner listener,
 * which writes the first non-null city to MainActivity.currCityName and stops the client.
 */
package com.sybeza.zlfarm;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.sybeza.zlfarm.utils.Utils;

import java.util.List;

public class App extends Application {
  /**
   * Created only in InitLocation, so it stays null in every process other than the main one.
   */
  LocationClient mLocClient;
  static final String TAG = "unityAndroid";

  public class MyLocationListenner implements BDLocationListener {
    @Override
    public void onReceiveLocation(BDLocation location) {
      Utils.Log(TAG, "App.OnReceiveLocation()");
      if (location == null) {
        Utils.Log(TAG, "location == null : " + (location == null));
        return;
      }
      Utils.Log(TAG,
          String.format("getCity:%s  getCountry:%s lat:%f lon:%f", location.getCity(),
              location.getCountry(), location.getLatitude(), location.getLongitude()));
      // The isStarted check means a callback delivered after stop() does not write the city a
      // second time.
      if (location.getCity() != null && mLocClient.isStarted()) {
        MainActivity.currCityName = location.getCity();
        mLocClient.stop();
      }
    }
  }

  MyLocationListenner myLocListener = new MyLocationListenner();

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i("unityAndroid", "AppOnCreate() curProcess: " + getProcessName(this, android.os.Process.myPid()) + " getPackageName():" + this.getPackageName());
    String curProcess = getProcessName(this, android.os.Process.myPid());
    //只在主进程中初始化SDK
    if (!this.getPackageName().equals(curProcess)) {
      Utils.Log("curProcess != getPackageName(), return");
      return;
    }
    Log.i("unityAndroid", "AppOnCreate()  start:");
    Utils.Log(TAG, "Init baiduSDK");
    SDKInitializer.initialize(this);
    // BD09LL here matches the "bd09ll" coordinate type that InitLocation requests for its location
    // results.
    SDKInitializer.setCoordType(CoordType.BD09LL);
    Log.i("unityAndroid", "AppOnCreate()  end:");
    InitLocation();
  }

  void InitLocation() {
    //声明LocationClient类
    mLocClient = new LocationClient(this);
    mLocClient.registerLocationListener(myLocListener);
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);//设置使用gps
    option.setCoorType("bd09ll");//设置返回的定位结果坐标系
    // Interval in milliseconds: with 1500 the client keeps requesting fixes every 1.5 s until a
    // fix with a city stops it.
    option.setScanSpan(1500);//设置发起定位请求的间隔，单位ms
    option.setIsNeedAddress(true);//设置需要地址信息
    mLocClient.setLocOption(option);
    mLocClient.start();
  }

  /**
   * Scans the running app processes for the given pid and returns its name. It returns null when
   * the list is null or nothing matches; onCreate then treats the process as non-main, because
   * equals(null) is false.
   */
  public static String getProcessName(Context cxt, int pid) {
    ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
    if (runningApps == null) {
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
      if (procInfo.pid == pid) {
        return procInfo.processName;
      }
    }
    return null;
  }
}
