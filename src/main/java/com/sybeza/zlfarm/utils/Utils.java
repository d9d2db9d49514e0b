/*
 * Provides static helpers for the app: chunked logging, permission and storage checks, Baidu map
 * focusing and reverse geocoding, great-circle distance with a capture-radius test, random nearby
 * places, a delayed return to MainActivity, click debouncing, sound playback and time formatting.
 * Three static fields carry state between calls: lastClickTime for debouncing, op shared by every
 * reverse-geocode request, and currStreamId for the last sound played. GenRandPosPlaces hands its
 * first place to getAddressByPos, so addresses are filled in asynchronously after the list has
 * already been returned.
 */
package com.sybeza.zlfarm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.unity3d.player.UnityPlayer;
import com.sybeza.zlfarm.MainActivity;
import com.sybeza.zlfarm.Place;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class Utils {
    /**
     * Holds the time in milliseconds of the last accepted click. It starts at 0, so the first call
     * always passes.
     */
    private static long lastClickTime;

    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports its own state and yields false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true without querying the
     * context.
     */
    public static boolean CheckSelfPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showSystemTime(String prefix) {
        Log("AndroidSystemTime, prefix:" + prefix + " Time:" + System.currentTimeMillis());
    }
    public static void Log(String tag, String msg) {
        // A null message logs a fixed notice instead of throwing.
        if(msg == null) {
            Log.i(tag, "sorry, Utils.Log(tag, null)!");
            return;
        }
        // After trimming, a blank message logs nothing because the loop never runs. A
        // 13000-character message logs the pieces 0–6000, 6000–12000 and 12000–13000, each trimmed
        // again, so whitespace at piece edges is lost.
        msg = msg.trim();
        // Logcat truncates long lines, so log in chunks of 6000 chars
        for (int i = 0; i < msg.length(); i += 6000) {
            int end = i + 6000;
            if (msg.length() <= end)
                end = msg.length();
            Log.i(tag, msg.substring(i, end).trim());
        }
    }

    public static void Log(String msg) {
        Log("unityAndroid", msg);
    }

    public static Bitmap getBitmapFromView(View view) {
        // Dropping the old cache makes the bitmap reflect the fresh measure and layout;
        // UNSPECIFIED specs let the view take its own desired size at the origin.
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache(true);
    }

    public static int getResourceIdBySprite(Context context, String s) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(s, "drawable", context.getPackageName());
    }

    public static LinearLayout GetContentView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        return decorView.findViewById(android.R.id.content);
    }

    /**
     * The radius is in kilometres, so distances from getDistanceBetweenAB are in kilometres.
     */
    private static final double EARTH_RADIUS = 6371;

    // Great-circle distance in kilometres. The cosine is capped at 1, which rounding can pass.
    public static double getDistanceBetweenAB(LatLng llA, LatLng llB) {
        double lon1 = llA.longitude * (Math.PI / 180);
        double lon2 = llB.longitude * (Math.PI / 180);
        double lat1 = llA.latitude * (Math.PI / 180);
        double lat2 = llB.latitude * (Math.PI / 180);
        // This is the spherical law of cosines. For two equator points one degree apart, acos(cos
        // 0.01745) = 0.01745 rad, times 6371 gives about 111.2 km.
        return Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1))) * EARTH_RADIUS;
    }


    public static boolean CheckIfCapture(LatLng locationLatLng, LatLng catch_lat_lon, double catch_radiu) {
        // Converting to metres lets it compare with catch_radiu, and the bound is inclusive: 0.05
        // km becomes 50 m, and a radius of 50 returns true.
        double distance = getDistanceBetweenAB(catch_lat_lon, locationLatLng) * 1000;
        Log("unityAndroid", String.format("CheckIfReach targetPos:(%s)  currPos:(%s)   distance:%f  captureRadius:%f", catch_lat_lon.toString(), locationLatLng.toString(), distance, catch_radiu));
        if (distance <= catch_radiu) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断该应用是否安装
     * @param context: 上下文，可以为MainActivity
     * @param packageName: 包名或者称应用名，可以通过adb shell "pm list packages"命令查看安装应用列表
     * @return true为安装
     *         false为未安装
     */
    public static boolean appInstalledOrNot(Context context ,String packageName){
        PackageManager pm = context.getPackageManager();
        boolean isInstall = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is the only
            // path to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }

        return isInstall;
    }

    /**
     * 将地图Focus到当前位置
     * @param myBaiduMap
     * @param location
     */
    public static void FocusToCurrentLocation(final BaiduMap myBaiduMap, final BDLocation location){
        // The zoom starts first and the re-centre is posted 33 ms later. new Handler() binds to
        // the calling thread's Looper, so the caller must be on a thread that has one, such as the
        // UI thread.
        myBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
                myBaiduMap.animateMapStatus(update);
            }
        }, 33);
    }

    public static void FocusToCurrentLocation(final BaiduMap myBaiduMap, final LatLng ll){
        // Target and zoom 18 go in one combined update, unlike the BDLocation overload, which
        // issues two.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(ll)
                .zoom(18)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        myBaiduMap.animateMapStatus(mMapStatusUpdate);
    }

    public static void JumpToUnity(final Activity thisActivity) {
        Toast.makeText(thisActivity,"到达指定位置，即将开始捕捉，请稍后。。。",Toast.LENGTH_SHORT).show();
        // Unity's AppMain object is told first; MainActivity starts only after the worker's 2000
        // ms pause.
        UnityPlayer.UnitySendMessage("AppMain", "ReadyBackToCapture", ""); // 准备跳转 unity
        // 开启线程
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                try {
                    Utils.Log("unityAndroid", "toast begen");
                    // The sleep runs on a worker thread so the UI thread stays free while the
                    // toast shows. An interrupt jumps to the catch and skips starting
                    // MainActivity.
                    Thread.sleep(2000);
                    Utils.Log("unityAndroid", "toast end");
                    Utils.Log("unityAndroid", "JumpToUnityToCapture() jumpState:" + MainActivity.jumpState);
                    Utils.showSystemTime("jumpToUnity");
                    Intent intent = new Intent(MainActivity.mStaticContext, MainActivity.class);
                    thisActivity.startActivity(intent);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    // 判断两次点击的间隔，如果小于2200毫秒，则认为是多次无效点击
    public static boolean isQuickDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not update lastClickTime, so a burst is timed from its first
        // accepted click. A zero or negative gap (same millisecond or clock moved back) is
        // accepted.
        if (0<timeD && timeD < 2200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static double div(double v1,double v2,int scale){
        // A scale of 0 is allowed. A zero v2 makes BigDecimal.divide throw ArithmeticException.
        if(scale<0){
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Building from decimal strings avoids binary fractions: div(37, 100000.0, 6) gives
        // exactly 0.00037, rounded half-up at six places.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 在当前位置附近生成随机位置
    public static ArrayList<Place> GenRandPosPlaces(final LatLng myPos, int radius, int num){
        Log("unityAndroid", String.format("GenRandPosPlaces() center:%s radius:%d count:%d",myPos.toString(), radius, num));
        final ArrayList<Place> places = new ArrayList<>();
        // Seeding from the clock means two calls in the same millisecond produce the same places.
        Random rand = new Random(System.currentTimeMillis());
        for (int i=0; i<num; ++i) {
            // nextInt needs a positive bound, so radius is raised to at least 10. Each offset is 0
            // to radius−1 hundred-thousandths of a degree; with radius 50, r1 = 37 gives 0.00037°,
            // about 41 m of latitude.
            radius = radius < 10 ? 10 : radius;
            double r1 = rand.nextInt(radius);
            double r2 = rand.nextInt(radius);
            double placeLat = div(r1, 100000.0, 6);
            double placeLong = div(r2, 100000.0, 6);
            double tmpLat, tmpLong;
            tmpLat = myPos.latitude;
            tmpLong = myPos.longitude;
            // The quadrant picks the signs, so each place falls in a square around myPos with
            // half-side (radius−1)/100000 degrees.
            int direct = rand.nextInt(4);
            if(direct == 0){
                tmpLat += placeLat;
                tmpLong += placeLong;
            }else if(direct == 1){
                tmpLat += placeLat;
                tmpLong -= placeLong;
            }else if(direct == 2){
                tmpLat -= placeLat;
                tmpLong += placeLong;
            }else if(direct == 3){
                tmpLat -= placeLat;
                tmpLong -= placeLong;
            }
            places.add(new Place(tmpLat,tmpLong));
        }
        // num must be at least 1, or get(0) throws. Only the first place is looked up, and its
        // address is copied to every place once the reply arrives, after this method has returned.
        getAddressByPos(places.get(0).getPos(), new MyGetGeoCoderResultListener(){
            @Override
            public void action(String address) {
                for (Place place : places) {
                    place.setAddress(address);
                    Log("unityAndroid", "GenRandPosPlaces()  pos:" + place.getPos().toString() + " address:" + place.getAddress());
                }
            }
        });
        return places;
    }

    /**
     * One option object is shared, its location read when the lookup is sent. Each call has its
     * own GeoCoder, so every reply goes to the listener passed with it.
     */
    static ReverseGeoCodeOption op;
    // 根据百度地图经纬度得到地址
    public static void getAddressByPos(LatLng pos, MyGetGeoCoderResultListener listen){
        GeoCoder geoCoder = GeoCoder.newInstance();
        // The shared option is created lazily on the first lookup.
        if(op == null){
            op = new ReverseGeoCodeOption();
        }
        op.location(pos);
        geoCoder.setOnGetGeoCodeResultListener(listen);
        geoCoder.reverseGeoCode(op);
    }

    static int currStreamId;
    public static void playSound(SoundPool sp, int sound) {
        // Stopping the previous stream first means only one sound plays at a time; the first call
        // stops stream id 0. play uses full volume on both channels, priority 1, no loop, and
        // normal rate.
        sp.stop(currStreamId);
        currStreamId = sp.play(sound, 1, 1, 1, 0, 1);
    }

    public static long convertFormatTosSecond(String lastTime){
        // Expects "H:M:S" with two colons: "01:02:03" gives 3600 + 120 + 3 = 3723. Without a
        // second colon, l is −1 and the substring call throws.
        int f = lastTime.indexOf(":");
        int l = lastTime.indexOf(":", f+1);
        int hour = Integer.parseInt(lastTime.substring(0,f));
        int minute = Integer.parseInt(lastTime.substring(f+1,l));
        int second  = Integer.parseInt(lastTime.substring(l+1));
        long subSecond = (hour*60*60)+(minute*60)+(second);
        int hourSeconds=hour*60*60;
        int minuteSeconds=minute*60;

        Log.e("unityAndroid", "formatTurnSecond: " + "时间== " + hourSeconds + minuteSeconds + second);
        return subSecond;
    }

    public static String convertSecondToFormat(int seconds){
        // Splits into minutes and seconds: 125 gives "02:05", 700 gives "11:40".
        int min = seconds / 60;
        // Minutes are not capped at 59, so 3661 gives "61:01".
        int sec = seconds % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
