package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: how the device's own position is shown. */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
