package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: a marker image, kept only as its drawable resource id. */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
