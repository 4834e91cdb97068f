package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: something added to the map by BaiduMap.addOverlay. */
public abstract class Overlay {
}
