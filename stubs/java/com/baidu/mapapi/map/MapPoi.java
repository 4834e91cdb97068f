package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: a point of interest on the map; never produced here. */
public class MapPoi {
}
