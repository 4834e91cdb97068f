package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK: not an SDK class, but the one android.location.Geocoder
 * that LocationClient (addresses of fixes) and the map SDK's GeoCoder (reverse geocoding) share,
 * made on the application context of the last LocationClient created; before that there is none.
 */
public final class DeviceGeocoder {
    private static Context context;
    private static Geocoder geocoder;

    static void use(Context app) {
        if (app != context) {
            context = app;
            geocoder = null;
        }
    }

    /** The shared Geocoder (tests can set its answers through its shadow), or null. */
    public static Geocoder get() {
        if (geocoder == null && context != null) {
            geocoder = new Geocoder(context);
        }
        return geocoder;
    }

    /** The first address known at the point, or null if none, no geocoder or an error. */
    @SuppressWarnings("deprecation")
    public static Address lookup(double latitude, double longitude) {
        Geocoder g = get();
        if (g == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = g.getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Address line 0, else country, admin area, locality and thoroughfare joined; never null. */
    public static String line(Address a) {
        if (a == null) {
            return "";
        }
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            return a.getAddressLine(0);
        }
        return orEmpty(a.getCountryName()) + orEmpty(a.getAdminArea()) + orEmpty(a.getLocality())
                + orEmpty(a.getThoroughfare());
    }

    static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
