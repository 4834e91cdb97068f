/*
 * Unlike the SDK, which still calls its listeners with an error location type when a fix fails, a
 * missing permission or GPS provider here reaches no listener at all.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK: delivers fixes of Android's GPS provider (coordinates
 * unconverted) on the main looper to every registered listener; without permission, none.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        DeviceGeocoder.use(this.context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Requests GPS updates every scan span (at least 1000 ms) and posts the last known fix. */
    public void start() {
        LocationManager manager = locationManager();
        try {
            // The SDK treats a scan span under 1000 ms, the default 0 included, as a request for a
            // single fix; here any such span becomes repeated updates every 1000 ms.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Math.max(1000, option.scanSpan), 0f, gpsListener, Looper.getMainLooper());
            started = true;
            final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            deliver(last);
                        }
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no location permission or no GPS provider: no fixes
        }
    }

    public void stop() {
        started = false;
        locationManager().removeUpdates(gpsListener);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation();
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.radius = location.getAccuracy();
        Address a = option.needAddress ? DeviceGeocoder.lookup(fix.latitude, fix.longitude) : null;
        if (a != null) {
            fix.country = DeviceGeocoder.orEmpty(a.getCountryName());
            fix.province = DeviceGeocoder.orEmpty(a.getAdminArea());
            fix.city = DeviceGeocoder.orEmpty(a.getLocality());
            fix.street = DeviceGeocoder.orEmpty(a.getThoroughfare());
            fix.addrStr = DeviceGeocoder.line(a);
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
