package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.DeviceGeocoder;
import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu geocoding SDK: reverse geocodes with Android's Geocoder (shared through
 * DeviceGeocoder, so a LocationClient must have been made first) and, like the real asynchronous
 * SDK, posts the result to the main looper, to the listener set by then.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the coder: a result still pending reaches no listener. */
    public void destroy() {
        listener = null;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String address = point == null ? "" : DeviceGeocoder.line(
                        DeviceGeocoder.lookup(point.latitude, point.longitude));
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
                }
            }
        });
    }
}
