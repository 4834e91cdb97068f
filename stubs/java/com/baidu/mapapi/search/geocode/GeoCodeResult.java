package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu geocoding SDK: the result of a forward geocode; never produced here. */
public class GeoCodeResult {
}
