/*
 * Drives the map screen end to end. MainActivity.ShowMapActivity starts BaiduMapActivity with the
 * given public places; simulated GPS readings and taps then decide which pet markers, public-place
 * markers, labels, countdown and capture icon it shows, and taps on markers open info windows or
 * hand a capture back to MainActivity. Statics on MainActivity carry settings and results between
 * the two screens, so setUp resets them for each test. Helpers project positions to screen points,
 * pick markers by z-index band and collect inflated TextViews to read what the map drew.
 */
package com.sybeza.zlfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J4 to J9: the map screen, from MainActivity.ShowMapActivity to the capture. */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {
  /** Place A: 120 pets within 300 m; place B, about 2.9 km away: 150 pets. */
  static final LatLng A = new LatLng(22.54, 113.94);
  static final LatLng B = new LatLng(22.56, 113.96);

  MainActivity main;
  ActivityController<BaiduMapActivity> controller;
  BaiduMapActivity map;
  BaiduMap baiduMap;

  @Before
  public void setUp() {
    GeocoderShadow.place(A.latitude, A.longitude, "广东省深圳市南山区科技园", "深圳市");
    GeocoderShadow.place(B.latitude, B.longitude, "广东省深圳市福田区中心", "深圳市");
    MainActivity.userIconSprite = "icon_marka";
    MainActivity.selfPetsCount = 0;
    MainActivity.isMusicOn = false;
    MainActivity.isSoundOn = false;
    MainActivity.ifPetCountTooMany = false;
    MainActivity.jumpState = 0;
  }

  /**
   * latLngStr is written longitude first, "113.94,22.54" for A; endTimeStamp is in seconds and 90
   * s ahead, so the countdown starts near 01:30.
   */
  static PublicPlace place(LatLng pos, int count) {
    PublicPlace place = new PublicPlace();
    place.latLngStr = pos.longitude + "," + pos.latitude;
    place.count = count;
    place.radius = 300;
    place.endTimeStamp = System.currentTimeMillis() / 1000 + 90;
    return place;
  }

  /** Launches the app and opens the map from MainActivity, as the Unity side does. */
  void open(PublicPlace... places) throws Exception {
    main = LaunchTest.launch();
    main.ShowMapActivity(places);
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(BaiduMapActivity.class.getName(), started.getComponent().getClassName());
    // setup() takes the activity through create, start and resume with the intent MainActivity
    // sent.
    controller = Robolectric.buildActivity(BaiduMapActivity.class, started).setup();
    map = controller.get();
    baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
    // Runs what the screen posted while starting, such as the address lookups, before any test
    // reads its state.
    shadowOf(Looper.getMainLooper()).idle();
  }

  void fix(LatLng at) {
    AppTest.fix(at.latitude, at.longitude);
  }

  void tap(LatLng at) {
    // A down and an up at the same point and time make a tap, which the map treats as a click on
    // whatever lies at that screen point.
    Point point = baiduMap.getProjection().toScreenLocation(at);
    View view = map.findViewById(R.id.bmapView);
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
  }

  /** Collects each TextView that the inflater makes, to read what the map draws from them. */
  static List<TextView> textViewsOf(LayoutInflater inflater) {
    final List<TextView> made = new ArrayList<>();
    // A LayoutInflater accepts a factory only once, so this has to be installed before the views
    // are inflated. Returning null for other tags leaves their creation to the inflater, and the
    // list keeps filling as later inflations run.
    inflater.setFactory2(new LayoutInflater.Factory2() {
      @Override
      public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!name.equals("TextView")) {
          return null;
        }
        TextView view = new TextView(context, attrs);
        made.add(view);
        return view;
      }

      @Override
      public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
      }
    });
    return made;
  }

  static List<String> shownLabels(List<TextView> views) {
    List<String> labels = new ArrayList<>();
    for (TextView view : views) {
      // Only visible count labels are kept, in the order they were inflated.
      if (view.getId() == R.id.animal_counttext && view.getVisibility() == View.VISIBLE) {
        labels.add(view.getText().toString());
      }
    }
    return labels;
  }

  List<Marker> markers(int from, int to) {
    List<Marker> found = new ArrayList<>();
    for (Marker marker : baiduMap.getMarkers()) {
      // Both bounds are inclusive; the tests read 1001 to 1999 as pet markers and 2000 upward as
      // public-place markers.
      if (marker.getZIndex() >= from && marker.getZIndex() <= to) {
        found.add(marker);
      }
    }
    return found;
  }

  static void assertWithin(LatLng centre, double degrees, LatLng pos) {
    // Each axis is compared separately, in degrees rather than metres; 0.003 degrees of latitude
    // is about 333 m.
    assertTrue(Math.abs(pos.latitude - centre.latitude) < degrees);
    assertTrue(Math.abs(pos.longitude - centre.longitude) < degrees);
  }

  int captureIcon() {
    // The tests expect icon_zhua while pets are shown around the user and icon_zhua2 when there
    // are none.
    return shadowOf(map.findViewById(R.id.captureNearest).getBackground()).getCreatedFromResId();
  }

  @Test
  public void showMapActivityLooksUpEachPlacesOwnAddress() throws Exception {
    open(place(A, 120), place(B, 150));

    // Each public place gets the address placed for its own position, in the order the places were
    // passed.
    assertEquals("广东省深圳市南山区科技园", map.publicPlaces.get(0).getAddress());
    assertEquals("广东省深圳市福田区中心", map.publicPlaces.get(1).getAddress());
  }

  @Test
  public void fixInsideAPublicPlaceShowsItsPets() throws Exception {
    List<TextView> labels = textViewsOf(LayoutInflater.from(RuntimeEnvironment.getApplication()));
    open(place(A, 120), place(B, 150));
    // About 0.0001 degrees from A on each axis, well inside its 300 m radius.
    LatLng user = new LatLng(22.5401, 113.9401);
    fix(user);

    // The nearest place's latLngStr is handed on just as it was written, longitude first.
    assertEquals("113.94,22.54", MainActivity.nearestPosStr);
    assertEquals(user.latitude, baiduMap.getLocationData().latitude, 1e-9);
    assertEquals(120, map.nearPlaces.size());
    for (Place pet : map.nearPlaces) {
      assertWithin(A, 0.003, pet.getPos());
    }
    // Inside A, only B keeps a public-place marker; A shows up as its 120 pets instead.
    assertEquals(120, markers(1001, 1999).size());
    List<Marker> publicMarkers = markers(2000, Integer.MAX_VALUE);
    assertEquals(1, publicMarkers.size());
    assertEquals(B.latitude, publicMarkers.get(0).getPosition().latitude, 1e-9);
    // B's 150 pets are shown as 99+; A has no marker, so it has no label either.
    assertEquals(List.of("99+个"), shownLabels(labels));
    assertEquals("公共投放点宠物刷新时间:", map.countdownHeadText.getText().toString());
    // 90 s ahead at the start gives 01:30; the pattern allows for seconds spent before the check.
    assertTrue(map.countdownText.getText().toString().matches("01:[23]\\d"));
    assertEquals(R.drawable.icon_zhua, captureIcon());
  }

  @Test
  public void fixFarFromEveryPlaceShowsTheUsersOwnPets() throws Exception {
    // The user's own pets: 3 within 100 m, refreshing 700 s ahead.
    MainActivity.selfPetsCount = 3;
    MainActivity.selfPetRadius = 100;
    MainActivity.selfCountdownTimestamp = System.currentTimeMillis() / 1000 + 700;
    List<TextView> labels = textViewsOf(LayoutInflater.from(RuntimeEnvironment.getApplication()));
    open(place(A, 5), place(B, 150));
    // About 0.06 degrees, several kilometres, from both places, so neither contains the user.
    LatLng user = new LatLng(22.60, 114.00);
    fix(user);

    // Outside every place the nearest position becomes an empty string.
    assertEquals("", MainActivity.nearestPosStr);
    assertEquals(3, map.nearPlaces.size());
    for (Place pet : map.nearPlaces) {
      // 0.001 degrees is about 111 m of latitude, just over the 100 m radius.
      assertWithin(user, 0.001, pet.getPos());
    }
    assertEquals(2, markers(2000, Integer.MAX_VALUE).size());
    // A's 5 is shown as it is and B's 150 as 99+, both places now having markers.
    assertEquals(List.of("5个", "99+个"), shownLabels(labels));
    assertEquals("宠物刷新时间:", map.countdownHeadText.getText().toString());
    // 700 s is 11:40; the pattern allows for seconds spent before the check.
    assertTrue(map.countdownText.getText().toString().matches("11:[34]\\d"));
    assertEquals(R.drawable.icon_zhua, captureIcon());
  }

  @Test
  public void movingIntoAPlaceWithNoPetsDropsTheEarlierOnes() throws Exception {
    MainActivity.selfPetsCount = 3;
    MainActivity.selfPetRadius = 100;
    // A holds no pets, so entering it must drop the user's own three and show none.
    open(place(A, 0));
    fix(new LatLng(22.60, 114.00));
    assertEquals(3, markers(1001, 1999).size());

    fix(new LatLng(22.5401, 113.9401));
    assertEquals(0, markers(1001, 1999).size());
    assertEquals(R.drawable.icon_zhua2, captureIcon());
  }

  @Test
  public void tapOnAPublicMarkerShowsItsAddressAndDistance() throws Exception {
    // Nothing is found at C's address.
    LatLng c = new LatLng(22.52, 113.92);
    open(place(A, 120), place(B, 150), place(c, 10));
    // 0.0045 degrees north of A, about 500 m, which the window must give in metres; B, over 2 km
    // away, is given in kilometres.
    fix(new LatLng(22.5445, 113.94));
    // Installed on the activity's inflater after the readings, so it collects window views only.
    // Each tap's window adds three TextViews, so the second tap's texts sit at 4 and 5 and the
    // third's at 7.
    List<TextView> window = textViewsOf(map.getLayoutInflater());

    tap(B);
    // The window drops the province and city prefix from the placed address line.
    assertEquals("福田区中心", window.get(1).getText().toString());
    assertTrue(window.get(2).getText().toString().matches("距离:2\\.\\d千米"));
    // Tapping a public marker also centres the map on it.
    assertEquals(B.latitude, baiduMap.getMapStatus().target.latitude, 1e-9);

    tap(A);
    assertEquals("南山区科技园", window.get(4).getText().toString());
    assertTrue(window.get(5).getText().toString().matches("距离:(49\\d|50\\d)米"));

    tap(c);
    // With no address found, the window shows an empty line.
    assertEquals("", window.get(7).getText().toString());

    tap(new LatLng(22.50, 113.90));
    // A tap on a point with no marker leaves no info window open.
    assertNull(baiduMap.getInfoWindow());
  }

  @Test
  public void tapOnAPetMarkerCapturesInUnityOrShowsTheLimit() throws Exception {
    open(place(A, 120), place(B, 150));
    fix(new LatLng(22.5401, 113.9401));
    LatLng pet = markers(1001, 1999).get(0).getPosition();

    // With the limit flag set, the tap only warns, and jumpState keeps the 0 that setUp gave it.
    MainActivity.ifPetCountTooMany = true;
    tap(pet);
    assertEquals("您的宠物个数已达上限，请及时收获已有宠物！", ShadowToast.getTextOfLatestToast());
    assertEquals(0, MainActivity.jumpState);

    MainActivity.ifPetCountTooMany = false;
    tap(pet);
    // jumpState 2 is the value this capture path leaves for MainActivity.
    assertEquals(2, MainActivity.jumpState);
    assertEquals("到达指定位置，即将开始捕捉，请稍后。。。", ShadowToast.getTextOfLatestToast());
    assertTrue(ShadowLog.getLogsForTag("Unity").stream()
        .anyMatch(log -> log.msg.equals("AppMain.ReadyBackToCapture()")));
    // The return to MainActivity arrives without the main looper being advanced, so the loop
    // sleeps on the wall clock for up to 5 s, then checks that the return came no sooner than 1.9
    // s after the tap.
    long tapped = System.currentTimeMillis();
    Intent back = null;
    while (back == null && System.currentTimeMillis() - tapped < 5000) {
      Thread.sleep(100);
      back = shadowOf(map).getNextStartedActivity();
    }
    assertTrue(System.currentTimeMillis() - tapped >= 1900);
    assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
  }

  @Test
  public void buttonsGoBackLocateAndCaptureOnce() throws Exception {
    open(place(A, 120));
    LatLng user = new LatLng(22.60, 114.00);
    fix(user);
    // Far from A, with none of the user's own pets, so there is nothing to capture.
    assertEquals(R.drawable.icon_zhua2, captureIcon());

    View capture = map.findViewById(R.id.captureNearest);
    // Two clicks 500 ms apart must produce just one toast.
    capture.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    capture.performClick();
    assertEquals("附近没有宠物可抓！", ShadowToast.getTextOfLatestToast());
    assertEquals(1, ShadowToast.shownToastCount());

    // Moving the map away first shows that the locate button recentres it on the user.
    tap(A);
    map.findViewById(R.id.locationBtn).performClick();
    assertEquals(user.latitude, baiduMap.getMapStatus().target.latitude, 1e-9);

    map.findViewById(R.id.backbtn).performClick();
    // The back button sets jumpState to 1 and finishes the screen.
    assertEquals(1, MainActivity.jumpState);
    assertTrue(map.isFinishing());

    // A fresh screen checks that the system back key takes the same path.
    open(place(A, 120));
    MainActivity.jumpState = 0;
    map.onBackPressed();
    assertEquals(1, MainActivity.jumpState);
    assertTrue(map.isFinishing());
  }

  @Test
  public void musicLoopsWithTheScreenAndButtonsSound() throws Exception {
    // Any source reports a duration of 1000 ms and no preparation delay, so the shadow player can
    // prepare and play it.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    MainActivity.isMusicOn = true;
    MainActivity.isSoundOn = true;
    open(place(A, 120));
    ShadowMediaPlayer music = shadowOf(map.mediaPlayer);

    assertTrue(map.mediaPlayer.isLooping());
    assertTrue(map.mediaPlayer.isPlaying());
    controller.pause();
    assertTrue(!map.mediaPlayer.isPlaying());
    controller.resume();
    assertTrue(map.mediaPlayer.isPlaying());

    map.findViewById(R.id.locationBtn).performClick();
    // With sound on, each button plays its own sound from the pool.
    assertTrue(shadowOf(map.soundPool).wasResourcePlayed(R.raw.button));
    map.findViewById(R.id.backbtn).performClick();
    assertTrue(shadowOf(map.soundPool).wasResourcePlayed(R.raw.back));

    // Ending the lifecycle must release the player, which the shadow reports as END.
    controller.pause().stop().destroy();
    assertEquals(ShadowMediaPlayer.State.END, music.getState());
  }
}
