package com.baidu.mapapi.search.geocode;

/** Stand-in for the Baidu geocoding SDK: the address found at a point; "" when none is known. */
public class ReverseGeoCodeResult {
    private final String address;

    ReverseGeoCodeResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
