package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: makes marker images; needs no Context, it only keeps the id. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
