/*
 * Lets the user pick a point on a Baidu map and hands its coordinates and a shortened street
 * address back to the calling screen. initMap starts a location client that reports a fix every
 * second, and it registers a heading sensor. Both feed MyLocationData to the map's own-location
 * layer, and the location listener also recenters the map on the first fix and keeps the latest
 * fix in mLocation. A tap, long press or double tap stores currentPt and calls updateMapState,
 * which draws one marker, copies the point into lat/lng and starts a reverse geocode whose
 * callback fills addr and the status bar. Save returns lat, lng and addr once a point has been
 * chosen.
 */
package com.belrevan.sw;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belrevan.sw.ui.TitleActivity;

public class ChooseLLActivity extends TitleActivity implements SensorEventListener {
    BaiduMap mBaiduMap;
    MapView mMapView;
    BDLocation mLocation;
    /**
     * The chosen point. lat stays 0 until a tap, long press or double tap sets currentPt, and
     * onForward reads 0 as "nothing chosen".
     */
    private double lat = 0;
    private double lng = 0;
    ImageButton locme;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private TextView mStateBar;
    String state = "";
    private String addr = "";
    /**
     * The latest fix, kept so that heading updates in onSensorChanged can redraw the location
     * marker at the same position.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    /**
     * The previous heading reading in degrees. It is overwritten on every sensor event, not only
     * when the map is redrawn.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    private MyLocationData locData;
    private float direction;

    private float mCurrentAccracy;
    private SensorManager mSensorManager;

    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * The single marker icon used for every chosen point.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka);
    boolean isFirstLoc = true;// 是否首次定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_ll);
        setTitle("选取位置");
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, true);

        mMapView = findViewById(R.id.bmapView);
        mStateBar = findViewById(R.id.state);

        initMap();

        locme = findViewById(R.id.locme);
        locme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 尚未获得定位结果时不移动地图
                if (mLocation == null) {
                    return;
                }
                // Recenters on the most recent fix at zoom 18, the same zoom used for the
                // first-fix recentering in MyLocationListenner.
                LatLng ll = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
        });

        // Registered after initMap because the listeners are attached to mBaiduMap, which initMap
        // assigns.
        initListener();
    }

    // 地图初始化
    public void initMap() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

        mBaiduMap = mMapView.getMap();
        // The own-location layer is switched on, so the data passed to setMyLocationData by the
        // listener and the sensor callback is drawn.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener); // 注册定位监听接口
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A new fix every 1000 ms, each one delivered to MyLocationListenner.onReceiveLocation.
        option.setScanSpan(1000);
        // The address parts of the fix (country, province, city) are what the reverse-geocode
        // callback strips from addr.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Orientation readings arrive at UI rate in onSensorChanged. The listener is removed again
        // in onDestroy.
        mSensorManager.registerListener(ChooseLLActivity.this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For the orientation sensor, the first value is the azimuth in degrees.
        double x = sensorEvent.values[SensorManager.DATA_X];
        // The map is redrawn only when the heading moved more than one degree since the reading
        // just before. For example, with lastX 90.0, a reading of 90.6 changes nothing, while 91.5
        // redraws with direction 91.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon)
                    .build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    protected void onDestroy() {
        // The location updates and the heading sensor end with the screen.
        mLocClient.stop();
        mSensorManager.unregisterListener(this);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onBackward(View backwardView) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        // lat is 0 until a point has been picked, so saving before any tap only shows the hint.
        if (lat == 0) {
            Toast.makeText(ChooseLLActivity.this, "请点击选取地点", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // The coordinates are sent as doubles and the address as a String. addr holds the
            // result of the latest lookup that has answered.
            intent.putExtra("mCurrentLat", lat);
            intent.putExtra("mCurrentLon", lng);
            intent.putExtra("address", addr);
            // The caller must check for result code CHOOSE_LOCATION and read the extras under these
            // keys.
            setResult(AddEvenActivity.CHOOSE_LOCATION, intent);// 设置回传的的Activty和数据
            finish();
        }
    }

    private void initListener() {
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            // Touches are ignored here. Only clicks and map status changes update the chosen
            // point.
            public void onTouch(MotionEvent event) {
            }
        });


        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Returning false with no other action means tapping a POI does not choose a point.
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            // A tap, a long press and a double tap all choose a point in the same way.
            public void onMapClick(LatLng point) {
                currentPt = point;
                updateMapState();

            }
        });

        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            public void onMapLongClick(LatLng point) {
                currentPt = point;
                updateMapState();

            }
        });

        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
            public void onMapDoubleClick(LatLng point) {
                currentPt = point;
                updateMapState();

            }
        });

        // Every status change, including each step of a drag or zoom, calls updateMapState. Once a
        // point exists, each call redraws the marker and starts another lookup for the same point.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             */
            public void onMapStatusChangeStart(MapStatus status) {
                updateMapState();

            }

            /**
             * 地图状态变化中
             */
            public void onMapStatusChange(MapStatus status) {

                updateMapState();

            }

            public void onMapStatusChangeFinish(MapStatus status) {
                updateMapState();
            }

        });
    }

    /**
     * null until the first tap. While it is null, updateMapState only sets the hint text in state
     * and does not touch the status bar.
     */
    private LatLng currentPt;

    private void updateMapState() {
        if (currentPt == null) {
            state = "点击、长按、双击地图以获取经纬度和地图状态";
        } else {

            // %f prints six decimals. For example, a longitude of 116.404 shows as 116.404000.
            state = String.format("当前经度： %f 当前纬度：%f",
                    currentPt.longitude, currentPt.latitude);

            MarkerOptions ooA = new MarkerOptions().position(currentPt).icon(bdA);
            // The overlays are cleared before the marker is added, so only the newest chosen point
            // carries a marker.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(ooA);

            // lat and lng change at once, but addr changes only when the lookup answers. A save in
            // between returns the new point with the previous address.
            lat = currentPt.latitude;
            lng = currentPt.longitude;
            //通过经纬度获取地址
            final GeoCoder geoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption op = new ReverseGeoCodeOption();
            op.location(currentPt);
            geoCoder.reverseGeoCode(op);

            // 回调方法监听
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // The country, province and city of the device's own fix are removed, so a
                    // point in the same city shows only the street part. Before the first fix, or
                    // with a fix that lacks them, the address stays whole; a failed lookup has none.
                    addr = reverseGeoCodeResult.getAddress() == null ? "" : reverseGeoCodeResult.getAddress();
                    if (mLocation != null && mLocation.getCountry() != null && mLocation.getProvince() != null
                            && mLocation.getCity() != null) {
                        // replace removes every occurrence of each name. For example, with the
                        // fix's country "C", province "P" and city "Y", the address "CPYStreet 5"
                        // becomes "Street 5".
                        addr = addr.replace(mLocation.getCountry(), "")
                                .replace(mLocation.getProvince(), "")
                                .replace(mLocation.getCity(), "");
                    }
                    // The address is added under the coordinate line that updateMapState wrote
                    // into state just before the lookup started.
                    state += "\n";
                    state += addr;
                    state += "\n";

                    mStateBar.setText(state);
                    geoCoder.destroy();
                }
            });

        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Kept for onSensorChanged, which rebuilds the location data with a new heading but
            // this position and accuracy.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            // The fix radius is used as the accuracy circle, and the heading is the last one taken
            // from the sensor.
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix moves the camera. Later fixes move just the location marker, so
            // the map stays where the user panned it.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                        .newMapStatus(builder.build()));
            }
            // Stored last. The locme button and the address trimming read this field and treat
            // null as "no fix yet".
            mLocation = location;
        }
        public void onConnectHotSpotMessage(String s, int i) {

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
