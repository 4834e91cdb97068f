package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK: the map shown by a MapView. It keeps the map status, the
 * overlays and the listeners, and turns taps on its MapView into marker or map clicks.
 */
public class BaiduMap {
    /** Largest finger movement, in pixels, between down and up that still counts as a tap. */
    private static final float TAP_SLOP = 20f;
    /** Taps within this many pixels of a marker's position click the marker. */
    private static final float MARKER_HIT_RADIUS = 30f;

    final MapView view;
    final List<Overlay> overlays = new ArrayList<>();
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private MapStatus status = new MapStatus(new LatLng(30.27, 120.17), 15f);
    private float downX = Float.NaN;
    private float downY = Float.NaN;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    /** Applies the new status at once, then reports start, change and finish with it. */
    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        status = new MapStatus(s.target != null ? s.target : status.target,
                Float.isNaN(s.zoom) ? status.zoom : s.zoom);
        view.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Gets each touch event of the MapView; a down then an up at about the same place is a tap. */
    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) <= TAP_SLOP) {
            onTap(event.getX(), event.getY());
        }
    }

    /** Clicks the latest added marker within MARKER_HIT_RADIUS if any, else the map. */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        for (int i = overlays.size() - 1; i >= 0 && markerClickListener != null; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Point p = projection.toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= MARKER_HIT_RADIUS) {
                    markerClickListener.onMarkerClick(marker);
                    return;
                }
            }
        }
        if (clickListener != null) {
            Point p = new Point(Math.round(x), Math.round(y));
            clickListener.onMapClick(projection.fromScreenLocation(p));
        }
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
