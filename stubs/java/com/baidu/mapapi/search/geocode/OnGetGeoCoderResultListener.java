package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu geocoding SDK: receives the results of a GeoCoder. */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
