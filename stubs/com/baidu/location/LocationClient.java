/*
 * Stand-in for the Baidu location SDK's client (the SDK is not served). It hands on to Android's
 * LocationManager: start() requests updates from GPS (network when setOpenGps(false)) every
 * scanSpan ms on the main looper and passes on the last known fix; each fix reaches every
 * registered listener, with city and country from android.location.Geocoder when
 * setIsNeedAddress(true). stop() removes the updates.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Feeds Android LocationManager fixes to the listeners; unlike the real SDK, it ignores the
 * option's coordinate type, so fixes arrive as unconverted Android coordinates.
 */
public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // scanSpan goes straight in as the update interval, so 0 asks for continuous updates,
            // whereas the real SDK treats a span under 1000 ms as a single fix.
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            started = true;
            final Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                handler.post(() -> {
                    if (started) {
                        deliver(last);
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationClient", "no location updates: " + e.getMessage());
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(updates);
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        if (option.isNeedAddress) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.city = found.get(0).getLocality();
                    location.country = found.get(0).getCountryName();
                }
            } catch (IOException e) {
                Log.w("LocationClient", "no address: " + e.getMessage());
            }
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
