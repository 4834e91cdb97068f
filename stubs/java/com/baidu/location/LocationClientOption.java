package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: the settings of a LocationClient. Only the scan span
 * (update interval, at least 1000 ms) and the address flag matter; GPS is always used and
 * coordinates are never converted.
 */
public class LocationClientOption {
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
