package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK: converts between map points and MapView pixels with a plain
 * linear projection about the current map status: 360 / (256 * 2^zoom) degrees per pixel, the
 * target at the view's centre, north up. It always reads the map's current status and view size.
 */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus s = map.getMapStatus();
        double dpp = degreesPerPixel(s);
        double x = map.view.getWidth() / 2.0 + (point.longitude - s.target.longitude) / dpp;
        double y = map.view.getHeight() / 2.0 - (point.latitude - s.target.latitude) / dpp;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus s = map.getMapStatus();
        double dpp = degreesPerPixel(s);
        return new LatLng(s.target.latitude - (point.y - map.view.getHeight() / 2.0) * dpp,
                s.target.longitude + (point.x - map.view.getWidth() / 2.0) * dpp);
    }

    private static double degreesPerPixel(MapStatus s) {
        return 360.0 / (256 * Math.pow(2, s.zoom));
    }
}
