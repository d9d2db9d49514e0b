/*
 * Runs as a service that tracks device position through the platform LocationManager.
 * onStartCommand picks the best enabled provider for fine accuracy and publishes its last known
 * fix. It then subscribes locationListener for updates every 2000 ms with no distance threshold.
 * Each fix is stored in the static location field, which can be read directly or through
 * MyBinder.getLocation, and is passed to the callback a bound client registers with setCallback.
 * Because the field is static, it is shared by all instances and keeps its value after the service
 * is destroyed.
 */
package com.sybeza.zlfarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.sybeza.zlfarm.utils.Utils;

public class GPSService extends Service {
  static final String TAG = "unityAndroid";

  public interface Callback{
    public void onDataChange(Location data);
  }

  /**
   * Holds a single receiver; a later setCallback call replaces the earlier one.
   */
  private Callback callback;
  public MyBinder mBinder = new MyBinder();

  public class MyBinder extends Binder{
    public GPSService getService(){
      return GPSService.this;
    }

    public Location getLocation() {
      return GPSService.location;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    Utils.Log(TAG, "onBind called.");
    return mBinder;
  }

  /**
   * Static, so the last fix stored here is seen by every reader in the process; it stays null
   * until a provider reports something.
   */
  public static Location location;
  //定位管理器
  private LocationManager lm;


  /**
   * Also stores null when getLastKnownLocation has nothing, clearing any earlier fix.
   */
  private static void setLocation(Location loc) {
    Utils.Log(TAG, "GPSService setLocation. check location null:" + (loc == null));
    location = loc;
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Utils.Log(TAG, "GPSService onCreate");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Utils.Log(TAG, "onStartCommand I have Modifyed!");
    // If location permission is missing, the SecurityException ends this block with no updates
    // requested, and location keeps whatever the last getLastKnownLocation call returned.
    try {
      lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      // enabledOnly is true, so only a provider that is currently switched on can be chosen.
      String locationProvider = lm.getBestProvider(getCriteria(), true);
      Utils.Log(TAG, "bestProvider:" + locationProvider);
      // null when every provider is off: there is nothing to read or follow.
      if (locationProvider == null)
        return super.onStartCommand(intent, flags, startId);
      Location loc = lm.getLastKnownLocation(locationProvider);
      setLocation(loc);
      if (callback != null)
        callback.onDataChange(loc);
      Utils.Log(TAG, "onStartCommand() ->  requestLocationUpdates!!!!!!!!!!!!!");
      // A minimum interval of 2000 ms and a minimum distance of 0 m means every delivered fix
      // reaches onLocationChanged, whatever the movement.
      lm.requestLocationUpdates(locationProvider, 2000, 0, locationListener);
    } catch (SecurityException e) {
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy() executed");
    if (lm != null)
      lm.removeUpdates(locationListener);
    super.onDestroy();
  }

  //获取定位服务的相关信息
  private Criteria getCriteria() {
    // Fine accuracy plus speed, altitude and bearing at low power; getBestProvider weighs enabled
    // providers against these requirements.
    Criteria criteria = new Criteria();
    // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    // 设置是否要求速度
    criteria.setSpeedRequired(true);
    // 设置速度精度
    criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
    // 设置海拔
    criteria.setAltitudeRequired(true);
    // 设置海拔精度
    criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
    // 设置是否要求方向
    criteria.setBearingRequired(true);
    // 设置是否允许运营商收费
    criteria.setCostAllowed(true);
    // 设置对电量的需求
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    return criteria;
  }

  /**
   * A null fix is only logged, so location and the callback keep the last good value.
   */
  public LocationListener locationListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      Utils.Log(TAG, "onLocationChanged() checkLocation null:" + (location == null));
      //设置最新的坐标位置
      if (location != null) {
        GPSService.setLocation(location);
        if (callback != null)
          callback.onDataChange(location);
      } else {
        Utils.Log(TAG, "GPSService\ufffd\ufffd\u03bb\ufffd\u0635\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd,location == null");
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      // Status changes are only logged; they do not alter location.
      switch (status) {
        case LocationProvider.OUT_OF_SERVICE:
          Utils.Log(TAG, "LocationListener.onStatusChanged() -> OUT_OF_SERVICE");
          break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
          Utils.Log(TAG, "LocationListener.onStatusChanged() -> TEMPORARILY_UNAVAILABLE");
          break;
        case LocationProvider.AVAILABLE:
          Utils.Log(TAG, "LocationListener.onStatusChanged() -> AVAILABLE");
          break;
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
      Utils.Log(TAG, "locationListener onProviderEnabled()!!!");
      try {
        // 定位提供者启用，获取最后已知位置
        setLocation(lm.getLastKnownLocation(provider));
      } catch (SecurityException e) {
        Utils.Log(TAG, "locationListener SecurityException:" + e.getMessage());
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      // Disabling a provider only logs; location keeps its last value.
      Utils.Log(TAG, "locationListener.onProviderEnabled()!!!");
    }
  };

}
