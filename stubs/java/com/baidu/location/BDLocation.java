package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one location fix. The address parts are never null; an
 * unknown part is "".
 */
public class BDLocation {
    double latitude;
    double longitude;
    float radius;
    String country = "";
    String province = "";
    String city = "";
    String street = "";
    String addrStr = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The accuracy of the fix, in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
