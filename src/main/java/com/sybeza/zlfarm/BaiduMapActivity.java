/*
 * Shows a full-screen map centred on the device's location, with markers for pets near the user
 * and for the public places passed in by the starting intent, and lets the user jump to a capture
 * screen. Location fixes drive everything: a fix that moves far enough clears the map, picks a
 * public place whose radius covers the user (or falls back to MainActivity's own-pet settings),
 * scatters pet positions, redraws all markers, restarts the countdown and updates the capture
 * button. Marker z-indexes double as identifiers that the click listener reads back. Leaving the
 * screen is signalled through MainActivity.jumpState.
 */
package com.sybeza.zlfarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.sybeza.zlfarm.utils.Constants;
import com.sybeza.zlfarm.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BaiduMapActivity extends Activity {

    public static final String TAG = "unityAndroid";
    // 定位相关
    LocationClient mLocClient;

    /**
     * Registered with mLocClient in initMap. As an inner class it reads and rewrites this
     * activity's position, place, marker and countdown state on each accepted fix.
     */
    public MyLocationListenner myLocListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private SensorManager mSensorManager;
    private Double lastX = 0.0;
    private MyLocationData locData;
    private int mCurrentDirection = 0;
    /**
     * Position of the last accepted fix. It stays null until the first fix arrives; a later fix
     * replaces it only when it moves past refreshThreshold in latitude or longitude.
     */
    private LatLng mCurrentPos;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton backBtn;
    private ImageButton captureBtn;
    private ImageButton locationBtn;
    Activity mContext;
    /**
     * Read from the starting intent. Drawing a marker sets each place's index field, which lets a
     * marker click be mapped back to its place.
     */
    ArrayList<PublicPlace> publicPlaces;
    ArrayList<Place> nearPlaces;  // 附近的宠物地点列表
    boolean existPublicNearby;   // 自身周围是否存在公共投放点
    Toast toast = null;
    GeoCoder mSearch = null;
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
    MediaPlayer mediaPlayer;
    SoundPool soundPool;
    HashMap<Integer, Integer> soundHashmap;
    boolean needCheckDistance = true;
    public TextView countdownText;
    public TextView countdownHeadText;
    double refreshThreshold;  // 检测当前位置是否改变的阈值
    Typeface textTypeFace;
    int locateCounter = -1;  // 每2次定位刷新抓按钮
    /**
     * The public place whose radius covers the user at the last accepted fix, or null. Its pets
     * are drawn one by one as near places, so its own count marker is left out.
     */
    PublicPlace nearestPublic = null;
    CountDownTimer countDownTimer;
    boolean isFirstLoc = true;
    /**
     * Set on the first back-button click, so repeated taps while finishing neither replay the
     * sound nor call finish again.
     */
    boolean isBackBtnClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Utils.Log(TAG, "BaiduMapActivity.onCreate()");

        mContext = this;
        this.needCheckDistance = true;

        //隐藏标题栏和状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, so the no-title and full-screen
        // setup runs first, along with the translucent bars below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //平台数据
        Intent intent = getIntent();
        // The starting activity must supply this list under the key PublicPlaces, because the loop
        // below and the location listener iterate it directly.
        publicPlaces = (ArrayList<PublicPlace>) intent.getSerializableExtra("PublicPlaces");

        // 初始化完整平台公共点数据
        for (PublicPlace publicPlace : publicPlaces) {
            // Runs before any marker, info window or log reads a place's address.
            publicPlace.initAddress();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // 初始化地图
        initMap();
        // 初始化图标文字
        initUI();

        // 初始化音乐/音效
        initMediaPlayerAndSound();

        // 初始化marker监听器
        setMarkerClickListener();

        // A landscape start is switched to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BaiduMapActivity.this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Utils.Log(TAG, "BaiduMapActivity oncreate over");
    }

    /**
     * Sets up the map view and starts the location client. From then on, fixes reach
     * myLocListener, and it does all of the marker drawing.
     */
    private void initMap() {
        Utils.Log(TAG, "BaiduMapActivity initMap");

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // 初始化mindex
        this.worldIndex = 0;

        /**设置地图类型为普通地图*/
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 监听器
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Tapping empty map closes any open info window.
            @Override
            public void onMapClick(LatLng latLng) {
                //点击地图某一处的回掉
                mBaiduMap.hideInfoWindow();

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                //点击地图上覆盖，包括底图上已有的覆盖物元素的点击事件回掉，需要注意点击底图上建筑物、山川河流等要素也会触发
                mBaiduMap.hideInfoWindow();
                // Returning false leaves the POI click unconsumed after the window is hidden.
                return false;
            }
        });


        // Use built-in map zoom controls
        mMapView.showZoomControls(true);
        mMapView.showScaleControl(true);


        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myLocListener);

        // GPS is on and coordinates come as bd09ll, the type the fixes are then passed to the map
        // in. A new fix is requested every 1500 ms.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1500);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // onReceiveLocation compares this value with the absolute change in latitude and,
        // separately, in longitude, in degrees. Its offset logs multiply those changes by the same
        // 100000, so they read in the units of the 10.0 here.
        this.refreshThreshold = Utils.div(10.0, 100000.0, 6);

        Utils.Log(TAG, "BaiduMapActivity initMap over");
    }

    /**
     * 初始化播放器和音效池
     */
    private void initMediaPlayerAndSound() {
        // 播放音乐
        if (MainActivity.isMusicOn) {
            // MainActivity.isMusicOn is read only once, here. When it is off, mediaPlayer stays
            // null, and onPause, onResume and onDestroy skip it.
            mediaPlayer = MediaPlayer.create(this, R.raw.pet_bg);
            mediaPlayer.setLooping(true); /*循环播放*/
            mediaPlayer.setVolume(1.0f, 1.0f); /*设置音量*/
            mediaPlayer.start();
        }

        // 配置音效池
        if (MainActivity.isSoundOn) {
            // At most two sounds play at once on the music stream. The map keeps the ids that load
            // returns, keyed by the Constants sound keys, for Utils.playSound.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 3);//最大音频流的数目2
            soundHashmap = new HashMap<Integer, Integer>();
            soundHashmap.put(Constants.backBtnSound, soundPool.load(this, R.raw.back, 1));//返回
            soundHashmap.put(Constants.buttonSound, soundPool.load(this, R.raw.button, 1));//点击按钮
        }
    }

    /**
     * Draws one marker for each pet position in nearPlaces, with count -1 so no label appears.
     * Their z-indexes run 1001, 1002 and so on, which the click listener reads as own-pet markers;
     * three places get 1001 to 1003.
     */
    private void initNearPetsMarker() {
        if (nearPlaces == null) {
            Utils.Log(TAG, "nearPlaces null");
            return;
        }
        Utils.Log(TAG, "initNearPetsMarker() ->  自身点个数:" + nearPlaces.size());
        Utils.Log(TAG, "mCurrentPos null:" + (mCurrentPos == null) + "");
        Utils.Log(TAG, "mCurrentPos:" + mCurrentPos.toString());
        worldIndex = 1000;
        for (int i = 0; i < nearPlaces.size(); i++) {
            Place place = nearPlaces.get(i);
            worldIndex++;
            GenMarker(place.getPos(), place.getAddress(), -1, worldIndex);
        }
    }

    /**
     * Running z-index counter shared by both marker builders. Each builder resets it to its own
     * base: 1000 for near pets, 2000 for public places.
     */
    int worldIndex = 0;
    /**
     * Draws a count marker for each public place except nearestPublic, whose pets
     * initNearPetsMarker has already drawn one by one.
     */
    private void initPublicPetsMarker() {
        if (publicPlaces == null) {
            Utils.Log(TAG, "publicPlaces null");
            return;
        }

        Utils.Log(TAG, "initPublicPetsMarker() 公共点个数:" + publicPlaces.size());
        worldIndex = 2000;
        for (int i = 0; i < publicPlaces.size(); i++) {
            PublicPlace place = publicPlaces.get(i);
            // The counter advances before the skip, so a public place at list position i always
            // gets index 2001 + i, whether or not the nearest one is left out. The place keeps it,
            // so that a click on its marker finds it again.
            worldIndex++;
            place.index = worldIndex;
            if (place == nearestPublic)
                continue;
            GenMarker(place.getPos(), place.getAddress(), place.count, worldIndex);
        }
    }


    /**
     * Renders the place_marker layout to a bitmap and adds it as an overlay at latlng. The index
     * becomes the marker's z-index, which onMarkerClick uses to identify it. The address is only
     * logged.
     */
    private void GenMarker(LatLng latlng, String address, int count, int index) {
        Utils.Log(TAG, String.format(Locale.getDefault(), "GenMarker() worldIndex:%d pos:%s address:%s  count:%d", index, latlng.toString(), address, count));

        LayoutInflater inflater = (LayoutInflater) BMapManager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.place_marker, null);
        final TextView countText = markerView.findViewById(R.id.animal_counttext);
        // The label stays hidden for a count of 0 or below, which is why near-pet markers, passed
        // -1, show no number.
        countText.setVisibility(View.INVISIBLE);
        countText.setTypeface(this.textTypeFace);

        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            // Counts of 100 or more read 99+. A count of 7 gives 7个 and a count of 150 gives 99+个.
            countText.setText(String.format("%s个", (count >= 100) ? "99+" : count + ""));

            // 公共点背景大一圈
            ImageView markerImg = markerView.findViewById(R.id.marker_img);
            // Public markers get an image 1.3 times larger, truncated to int; a 40 px height
            // becomes 52.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) markerImg.getLayoutParams();
            lp.height = (int) (lp.height * 1.3f);
            lp.width = (int) (lp.width * 1.3f);
            markerImg.setLayoutParams(lp);
        }

        // 将标记转换为bitmap
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Utils.getBitmapFromView(markerView));

        MarkerOptions markerOptions = new MarkerOptions().position(latlng).icon(bitmapDescriptor);
        //添加覆盖物
        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        // The z-index is the marker's only link back to its place, so it must stay unique across
        // the two ranges.
        marker.setZIndex(index);
    }

    public BaiduMap.OnMarkerClickListener markerClickListener;

    /**
     * The listener is created once. Each later call, made after mBaiduMap.clear() on an accepted
     * fix, removes that same instance and then sets it again.
     */
    private void setMarkerClickListener() {
        if (markerClickListener == null) {
            markerClickListener = new BaiduMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    mBaiduMap.hideInfoWindow();
                    if (marker == null)
                        return false;
                    Utils.Log(TAG, "currentclickMarker index:" + marker.getZIndex());
                    LatLng targetPos = marker.getPosition();
                    int index = marker.getZIndex();
                    // Own-pet markers use z-indexes above 1000 and below 2000. Any other marker,
                    // including public ones from 2001, goes to the address lookup.
                    boolean isSelfPetPlace = index > 1000 && index < 2000;
                    if (isSelfPetPlace) { // 自身宠物点
                        // MainActivity.ifPetCountTooMany gates the jump to the capture screen,
                        // here and at the capture button.
                        if (!MainActivity.ifPetCountTooMany) {
                            JumpToUnityToCapture();  // 跳去抓宠物界面
                        } else {
                            toast = Toast.makeText(mContext, "您的宠物个数已达上限，请及时收获已有宠物！", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        // Stays empty when no public place has this index, or when its address was
                        // not found.
                        String address = "";
                        // If several places share the index, the last one in the list supplies the
                        // address.
                        for (int i = 0; i < publicPlaces.size(); i++) {
                            PublicPlace place = publicPlaces.get(i);
                            if (place.index == index) {
                                Utils.Log("OnMarkerClick:" + place.toString());
                                if (place.address != null)
                                    address = place.address;
                            }
                        }
                        ShowInfoWindow(targetPos, address);
                    }
                    // Returning true marks the click as handled for any marker that is not null.
                    return true;
                }
            };
        } else {
            mBaiduMap.removeMarkerClickListener(markerClickListener);
        }
        mBaiduMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * 显示信息窗口
     */
    void ShowInfoWindow(LatLng targetPos, String address) {
        //创建InfoWindow展示的view
        double distanceKm = Utils.getDistanceBetweenAB(targetPos, mCurrentPos);
        Utils.Log(TAG, String.format("ShowInfoWindow()  target:%s address:%s distance:%f", targetPos.toString(), address, distanceKm));
        String distanceStatement;
        // A distance of 1 km or more shows one decimal in km. A shorter one shows whole metres,
        // truncated: 2.34 km gives 距离:2.3千米, and 0.4567 km gives 距离:456米.
        if (distanceKm >= 1)
            distanceStatement = String.format("距离:%.1f千米", distanceKm);
        else
            distanceStatement = String.format("距离:%d米", (int) (distanceKm * 1000));
        // The title is the same for every public marker and does not depend on the distance.
        String title = "距离太远了，\n走近了才能抓到哦！";
        // Drops everything up to and including the first 市. If there is none, indexOf gives -1 and
        // the whole address is kept; an empty address stays empty.
        String addressStatement = address.substring(address.indexOf("市") + 1);

        Utils.Log(TAG, addressStatement);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.info_window, null, false);
        // 设置信息窗口大小
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(60, 30);
        view.setLayoutParams(rp);

        //定义用于显示该InfoWindow的坐标点
        LatLng pt = targetPos;

        //目标点的屏幕坐标
        final Point range = mBaiduMap.getProjection().toScreenLocation(targetPos);

        //手动调整信息窗口显示位置
        range.x = range.x + 350;
        // The anchor moves 350 px right and 100 px up from the marker on screen and is then
        // converted back to a map point, so the window sits beside the marker. The -47 below is an
        // extra vertical pixel offset.
        range.y = range.y - 100;

        // 定义PT变量
        pt = mBaiduMap.getProjection().fromScreenLocation(range);
        // 控制弹窗位置的主要方式

        TextView title_tv = view.findViewById(R.id.info_title);
        title_tv.setText(title);
        TextView address_tv = view.findViewById(R.id.info_place_name);
        address_tv.setText(addressStatement);
        TextView distance_tv = view.findViewById(R.id.info_place_distance);
        distance_tv.setText(distanceStatement);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);


        // Tapping the window only closes it.
        final InfoWindow infoWindow = new InfoWindow(bitmap, pt, -47,
                new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                        Utils.Log(TAG, "infoWindowClick");
                    }
                });
        mBaiduMap.showInfoWindow(infoWindow);
        view.setVisibility(View.INVISIBLE);

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(targetPos);
        // The map then recentres on the marker itself, not on the shifted anchor.
        mBaiduMap.setMapStatus(status);
    }

    /**
     * One click listener serves all three buttons and tells them apart by the clicked view. This
     * method also loads the font that GenMarker and the countdown labels use.
     */
    private void initUI() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(backBtn)) {
                    if (isBackBtnClick) {
                        return;
                    }
                    isBackBtnClick = true;

                    // soundPool and soundHashmap exist only if isSoundOn was already set during
                    // onCreate.
                    if (MainActivity.isSoundOn) {
                        Utils.playSound(soundPool, soundHashmap.get(Constants.backBtnSound));
                    }

                    Utils.Log(TAG, "Hello world, I'm back!");
                    // jump_state_back is set on every way back, including onBackPressed;
                    // jump_state_waitingForCapture before jumping to the capture screen.
                    MainActivity.jumpState = Constants.jump_state_back;
                    finish();
                } else if (view.equals(locationBtn)) {
                    if (MainActivity.isSoundOn) {
                        Utils.playSound(soundPool, soundHashmap.get(Constants.buttonSound));
                    }

                    Utils.Log(TAG, "locationBtn click");
                    // The location layer and client are turned on again, and the map recentres on
                    // mCurrentPos, the last accepted position.
                    mBaiduMap.setMyLocationEnabled(true);

                    mLocClient.start();
                    // 移动到当前点
                    Utils.FocusToCurrentLocation(mBaiduMap, mCurrentPos);
                } else if (view.equals(captureBtn)) {
                    Utils.Log(TAG, "CaptureBtnClick()");
                    Utils.Log(TAG, "nearPlaces null:" + (nearPlaces == null));
                    // Taps that Utils.isQuickDoubleClick reports are dropped before any sound
                    // plays. After that, a null or empty nearPlaces gives the same toast.
                    if (Utils.isQuickDoubleClick()) {
                        return;
                    }
                    if (MainActivity.isSoundOn) {
                        Utils.playSound(soundPool, soundHashmap.get(Constants.buttonSound));
                    }
                    // nearPlaces is null unless the last accepted fix found a nonzero pet count.
                    if (nearPlaces == null) {
                        toast = Toast.makeText(mContext, "附近没有宠物可抓！", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (nearPlaces.size() > 0) {
                            if (!MainActivity.ifPetCountTooMany) {
                                JumpToUnityToCapture();  // 跳去抓宠物界面
                            } else {
                                toast = Toast.makeText(mContext, "您的宠物个数已达上限，请及时收获已有宠物！", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            toast = Toast.makeText(mContext, "附近没有宠物可抓！", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }
        };

        backBtn = findViewById(R.id.backbtn);
        backBtn.setOnClickListener(onClickListener);
        captureBtn = findViewById(R.id.captureNearest);
        captureBtn.setOnClickListener(onClickListener);
        locationBtn = findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(onClickListener);

        textTypeFace = Typeface.createFromAsset(getAssets(), "fonts/TongXin.ttf");

        countdownText = findViewById(R.id.countdownText);
        countdownHeadText = findViewById(R.id.countdownTextHead);

        countdownText.setTypeface(textTypeFace);
        countdownHeadText.setTypeface(textTypeFace);
    }

    /**
     * Renders the hidden myloc_marker view into the bitmap for the my-location dot, using the icon
     * resource looked up from MainActivity.userIconSprite. The dot is shown in NORMAL mode with
     * direction off. This runs on every accepted fix.
     */
    void initUserMarker() {
        // 初始化自身点
        View userMarkView = findViewById(R.id.myloc_marker);
        ImageView userIconIv = userMarkView.findViewById(R.id.userIcon);

        int userIconId = Utils.getResourceIdBySprite(mContext, MainActivity.userIconSprite);
        Utils.Log(TAG, MainActivity.userIconSprite + "  :  " + userIconId);
        userIconIv.setImageResource(userIconId);
        mCurrentMarker = BitmapDescriptorFactory.fromBitmap(Utils.getBitmapFromView(userMarkView));
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker));
    }

    /**
     * Records a capture request in MainActivity.jumpState before Utils.JumpToUnity leaves this
     * screen, unlike the jump_state_back set on a plain return.
     */
    void JumpToUnityToCapture() {
        MainActivity.jumpState = Constants.jump_state_waitingForCapture;
        Utils.Log(TAG, "JumpToUnityToCapture() 00 jumpState:" + MainActivity.jumpState);
        Utils.JumpToUnity(mContext);
    }

    /**
     * Cancels any running timer and starts a new one for the seconds left until the next pet
     * refresh. Both end timestamps are compared with the current time in seconds; an end 90 s from
     * now gives a 90000 ms timer that ticks each second.
     */
    void RefreshCountdown() {
        Utils.Log(TAG, "ReefreshCountdown");
        if (countDownTimer != null)
            countDownTimer.cancel();
        long countdownRemainSec;
        // Before the first fix, existPublicNearby is still false, so a call from onResume uses
        // MainActivity.selfCountdownTimestamp.
        if (existPublicNearby)
            countdownRemainSec = nearestPublic.endTimeStamp - System.currentTimeMillis() / 1000;
        else
            countdownRemainSec = MainActivity.selfCountdownTimestamp - System.currentTimeMillis() / 1000;

        Utils.Log(TAG, String.format("coudownTimeStamp:  ispublic:%b curr:%d countdownRemainSec:%d 00:%d  11:%d", existPublicNearby, System.currentTimeMillis(), countdownRemainSec, String.valueOf(MainActivity.selfCountdownTimestamp).length(), String.valueOf(System.currentTimeMillis()).length()));
        // A time already past starts no timer and shows 00:00 at once.
        if (countdownRemainSec >= 0) {
            countDownTimer = new CountDownTimer(countdownRemainSec * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The label shows whole seconds.
                    long remainSec = millisUntilFinished / 1000;
                    String str = Utils.convertSecondToFormat((int) remainSec);
                    countdownText.setText(str);
                    if (existPublicNearby)
                        countdownHeadText.setText("公共投放点宠物刷新时间:");
                    else
                        countdownHeadText.setText("宠物刷新时间:");

                    Utils.Log(TAG, String.format("CountDownOnTick :%d  %s", remainSec, str));
                }

                @Override
                public void onFinish() {
                }
            }.start();
        } else {
            // 直接显示0
            countdownText.setText("00:00");
            if (existPublicNearby)
                countdownHeadText.setText("公共投放点宠物刷新时间:");
            else
                countdownHeadText.setText("宠物刷新时间:");
        }
    }


    @Override
    protected void onPause() {
        // The MapView must receive the activity's pause and resume. The music pauses with the
        // screen and restarts in onResume.
        mMapView.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Utils.Log(TAG, "BaiduMapActivity.OnResume()");
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // The countdown is rebuilt here because onStop cancels it.
        RefreshCountdown();
        mMapView.onResume();

        super.onResume();
    }

    @Override
    protected void onStop() {
        Utils.Log(TAG, "BaiduMapActivity.OnStop()  countDownTimer.Cancel");
        super.onStop();
        // Cancelling here stops ticks from updating labels while the screen is not visible.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (toast != null)
            toast.cancel();
    }

    @Override
    protected void onDestroy() {
        Utils.Log(TAG, "BaiduMapActivity.OnDestroy()  countDownTimer.Cancel");
        //退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 移除marker监听器
        mBaiduMap.removeMarkerClickListener(markerClickListener);

        // 移除图层
        mBaiduMap.clear();
        mMapView.onDestroy();
        // With mMapView null, a fix delivered after this point returns early in onReceiveLocation.
        mMapView = null;

        // 释放音乐播放器
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        if (toast != null) {
            toast.cancel();
        }

        if (countDownTimer != null)
            countDownTimer.cancel();

        super.onDestroy();
    }

    /**
     * Handles each fix from mLocClient. Only the first fix, or one that moves past
     * refreshThreshold, rebuilds the markers, the countdown and the capture button.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Utils.Log(TAG, "BaiduMapActivity onReceiveLocation()  location.getRadius():" + (location == null ? "null" : location.getRadius()));

            if (location == null || mMapView == null) {
                Utils.Log(TAG, "location == null : " + (location == null) + "");
                Utils.Log(TAG, "mMapView == null : " + (mMapView == null) + "");
                return;
            }

            Utils.Log(TAG, String.format(Locale.getDefault(), "location => lat:%f lng:%f", location.getLatitude(), location.getLongitude()));

            // A change larger than the threshold in either axis is enough. A small drift in both
            // axes is ignored and leaves the map untouched.
            if ((mCurrentPos == null) || (mCurrentPos != null &&
                    (Math.abs(mCurrentPos.latitude - location.getLatitude()) > refreshThreshold ||
                            Math.abs(mCurrentPos.longitude - location.getLongitude()) > refreshThreshold))) {
                Utils.Log(TAG, "positionCHange!!!"+(mCurrentPos == null));
                if (mCurrentPos != null) {
                    Utils.Log(TAG, "offsetx:" + Math.abs(mCurrentPos.latitude - location.getLatitude()) * 100000);
                    Utils.Log(TAG, "offsety:" + Math.abs(mCurrentPos.longitude - location.getLongitude()) * 100000);
                }

                // 更新当前位置
                mCurrentPos = new LatLng(location.getLatitude(), location.getLongitude());

                locData = new MyLocationData.Builder()
                        .direction(mCurrentDirection).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                Utils.Log(TAG, "BaiduMapActivity onReceiveLocation    isFirstLoc");


                // 初始化自身点UI
                Utils.Log(TAG, "publicPlaces:" + publicPlaces.size());
                initUserMarker();

                // A fix that finds a pet count of zero keeps none of the earlier pets.
                nearPlaces = null;
                // 检测是否存在附近公共点
                nearestPublic = CheckPublicPlaceNearEnough(publicPlaces);
                // 附近存在公共点的情况
                if (nearestPublic != null) {
                    // A public place in range takes priority. Its pets are scattered within its
                    // radius around its own position, and its latLngStr goes to
                    // MainActivity.nearestPosStr.
                    existPublicNearby = true;
                    Utils.Log(TAG, "初始化nearest公共点");

                    MainActivity.nearestPosStr = nearestPublic.latLngStr;
                    if (nearestPublic.count != 0)
                        nearPlaces = Utils.GenRandPosPlaces(nearestPublic.getPos(), nearestPublic.radius, nearestPublic.count);

                }
                // 不存在附近公共点
                else {
                    // Otherwise the pets come from the user's own settings and are scattered
                    // around the current position within selfPetRadius, and nearestPosStr is
                    // cleared.
                    existPublicNearby = false;
                    Utils.Log(TAG, "初始化nearest自身点");

                    MainActivity.nearestPosStr = "";
                    if (MainActivity.selfPetsCount != 0)
                        nearPlaces = Utils.GenRandPosPlaces(mCurrentPos, MainActivity.selfPetRadius, MainActivity.selfPetsCount);

                }
                // clear removes every overlay, including the markers from the previous fix, so
                // both marker sets are redrawn in full below.
                mBaiduMap.clear();  // 刷新点之前必须
                // 初始化自身宠物点
                initNearPetsMarker();
                // 初始化完整公共点
                initPublicPetsMarker();

                // 刷新倒计时
                RefreshCountdown();
                // 重新设置marker监听器
                setMarkerClickListener();

                // The view recentres on every accepted fix.
                Utils.FocusToCurrentLocation(mBaiduMap, location);
                // The first fix always redraws the capture button. Later fixes go through the
                // every-other-time counter.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    refreshCaptureNearestBtn(true);
                } else {
                    refreshCaptureNearestBtn(false);
                }
            }
        }

        void refreshCaptureNearestBtn(boolean forceOrNot) {
            if (forceOrNot) {
                refreshCaptureNearestBtn();
            } else {
                // locateCounter starts at -1, so the 2nd accepted fix makes it 0 and refreshes,
                // the 3rd makes it 1 and skips, and the 4th makes it 2 and refreshes.
                locateCounter++;
                if (locateCounter % 2 == 0)
                    refreshCaptureNearestBtn();
            }
        }

        void refreshCaptureNearestBtn() {
            // Shows the icon_zhua icon when nearPlaces holds at least one pet and icon_zhua2
            // otherwise.
            if (CanCaptureNearest()) {
                captureBtn.setBackgroundResource(R.drawable.icon_zhua);
            } else {
                captureBtn.setBackgroundResource(R.drawable.icon_zhua2);
            }
        }

        boolean CanCaptureNearest() {
            return nearPlaces != null && nearPlaces.size() != 0;
        }

        /**
         * The distance from Utils is in km and is scaled to metres to match radius. Every place is
         * checked, and the last one in the list within its radius wins: places at 80 m (radius
         * 100) and then 150 m (radius 200) both qualify, and the second is returned.
         */
        PublicPlace CheckPublicPlaceNearEnough(ArrayList<PublicPlace> publicPlaces) {
            // 寻找范围内的公共点（取最后一个）
            PublicPlace targetPublic = null;
            for (int i = 0; i < publicPlaces.size(); i++) {
                PublicPlace publicPlace = publicPlaces.get(i);
                double distance = Utils.getDistanceBetweenAB(mCurrentPos, publicPlace.getPos()) * 1000;
                Utils.Log(TAG, String.format(Locale.getDefault(), "CheckPublicPlaceNearEnough()  address:%s distant:%f count:%d selfPetRadius:%d  publicRadius:%d", publicPlace.address, distance, publicPlace.count, MainActivity.selfPetRadius, publicPlace.radius));
                if (distance <= publicPlace.radius) {
                    targetPublic = publicPlace;
                }
            }
            if (targetPublic == null)
                Utils.Log(TAG, "寻找周围的公共点失败");
            else
                Utils.Log(TAG, String.format(Locale.getDefault(), "寻找周围的公共点成功！  address:%s count:%d  pos:%s ", targetPublic.address, targetPublic.count, targetPublic.getPos()));
            return targetPublic;
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the same jumpState value as the back button, after super.onBackPressed has run.
        super.onBackPressed();
        MainActivity.jumpState = Constants.jump_state_back;
    }
}
