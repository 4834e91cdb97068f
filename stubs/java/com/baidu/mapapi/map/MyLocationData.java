/*
 * Unlike the SDK's builder, build hands back the one object it fills each time, not a fresh copy.
 */
package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: the device's own position as shown on the map. */
public class MyLocationData {
    double latitude;
    double longitude;
    float accuracy;
    float direction;

    public static class Builder {
        private final MyLocationData data = new MyLocationData();

        public Builder accuracy(float accuracy) {
            data.accuracy = accuracy;
            return this;
        }

        public Builder direction(float direction) {
            data.direction = direction;
            return this;
        }

        public Builder latitude(double latitude) {
            data.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            data.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return data;
        }
    }
}
