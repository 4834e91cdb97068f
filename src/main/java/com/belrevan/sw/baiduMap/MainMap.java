/*
 * Runs the map tab. A location client delivers a fix every ten seconds. Each fix updates the
 * position dot and the fields used by the report buttons, and it is logged on the server. The
 * first fix also centres the map. Seven list requests add markers, and each marker carries its
 * model object, kind and icon in a Bundle. A tapped marker hands these to Pop_Architecture.
 * Updates run until stop is called.
 */
package com.belrevan.sw.baiduMap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrevan.sw.AddDangerActivity;
import com.belrevan.sw.AddEvenActivity;
import com.belrevan.sw.MapClient;
import com.belrevan.sw.Pop_Architecture;
import com.belrevan.sw.R;
import com.belrevan.sw.ServiceGenerator;
import com.belrevan.sw.model.Architecture;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.EventInfo;
import com.belrevan.sw.model.Gates;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.model.Manhole;
import com.belrevan.sw.model.Pipe;
import com.belrevan.sw.model.Sense;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The map tab: the inspector's position (logged on the server), a marker for each device, danger
 * and event, the popup of a tapped marker, and the two report buttons.
 */
public class MainMap implements View.OnClickListener {

    private View view;
    private BaiduMap mBaiduMap;
    private String token;
    private MapClient mapClient;
    private LocationClient mLocClient;
    /**
     * These stay 0.0 and the strings stay empty until the first fix, so a report opened earlier
     * gets those values.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private String address = "";
    private String street = "";
    /**
     * Set to false on the first fix, so the map animates only once and later fixes do not move the
     * user's view.
     */
    private boolean isFirstLoc = true;

    public MainMap(View view, MapView mapView, LayoutInflater inflater, String token) {
        this.view = view;
        this.token = token;
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mapClient = ServiceGenerator.createService(MapClient.class);
        view.findViewById(R.id.addEvent).setOnClickListener(this);
        view.findViewById(R.id.addDanger).setOnClickListener(this);

        mLocClient = new LocationClient(view.getContext());
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                receiveLocation(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The span is in milliseconds, so a fix arrives every 10 s. Address lookup is switched on
        // so that getAddrStr and getStreet return values.
        option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();

        // Kinds 1..7 as Pop_Architecture numbers them.
        loadMarkers(mapClient.selectArchitectureList(token, null, null), 1, Architecture.class, R.mipmap.map_architecture);
        loadMarkers(mapClient.selectSenseList(token, null, null), 2, Sense.class, R.mipmap.map_sense);
        loadMarkers(mapClient.selectManholeList(token, null, null), 3, Manhole.class, R.mipmap.map_manhole);
        loadMarkers(mapClient.selectGatesList(token, null, null), 4, Gates.class, R.mipmap.map_gates);
        loadMarkers(mapClient.selectPipeList(token, null, null), 5, Pipe.class, R.mipmap.map_pipe);
        loadMarkers(mapClient.selectDangerList(token, null, null), 6, Danger.class, R.mipmap.map_danger);
        // The seven requests run at the same time, so markers appear as each answer arrives.
        // ServiceGenerator delivers the callbacks on the main thread, which is where the map is
        // changed.
        loadMarkers(mapClient.selectEventInfoList(token, null, null), 7, EventInfo.class, R.mipmap.map_event);

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle info = marker.getExtraInfo();
                Pop_Architecture pop = new Pop_Architecture(MainMap.this.view.getContext());
                // Reads the three keys that loadMarkers put in the marker's extra info.
                pop.setdata(info.getInt("icon"), info.getInt("kind"), info.getSerializable("item"), MainMap.this.token);
                pop.showAtLocation(MainMap.this.view, Gravity.BOTTOM, 0, 0);
                // Returning true consumes the tap.
                return true;
            }
        });
    }

    /** Puts a marker for each item of the list, with the item, its kind and its icon. */
    private void loadMarkers(Call<JSONMsg> call, final int kind, final Class<? extends Serializable> type, final int icon) {
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                // A failed call or a false status leaves that kind without markers and does not
                // retry.
                if (response.body() == null || !response.body().isStatus()) {
                    return;
                }
                Gson gson = new Gson();
                // Expects msg to be a JSON array of objects. Each object needs lat and lng as
                // numbers or numeric strings.
                for (JsonElement element : gson.toJsonTree(response.body().getMsg()).getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    Bundle info = new Bundle();
                    info.putInt("kind", kind);
                    info.putInt("icon", icon);
                    // Each row is parsed into the class of its kind. That class is Serializable,
                    // so it can go into the Bundle.
                    info.putSerializable("item", gson.fromJson(row, type));
                    LatLng position = new LatLng(row.get("lat").getAsDouble(), row.get("lng").getAsDouble());
                    mBaiduMap.addOverlay(new MarkerOptions().position(position)
                            .icon(BitmapDescriptorFactory.fromResource(icon)).extraInfo(info));
                }
            }

            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
            }
        });
    }

    /** Shows the fix, centres the map on the first one, and logs each on the server. */
    private void receiveLocation(BDLocation location) {
        mCurrentLat = location.getLatitude();
        mCurrentLon = location.getLongitude();
        address = location.getAddrStr();
        street = location.getStreet();
        mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
                .latitude(mCurrentLat).longitude(mCurrentLon).build());
        if (isFirstLoc) {
            isFirstLoc = false;
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(new LatLng(mCurrentLat, mCurrentLon)).zoom(16.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        // Longitude is passed before latitude. Every fix sends one log, and the answer is ignored.
        mapClient.insertLocationLog(token, String.valueOf(mCurrentLon), String.valueOf(mCurrentLat), address)
                .enqueue(new Callback<JSONMsg>() {
                    @Override
                    public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                    }

                    @Override
                    public void onFailure(Call<JSONMsg> call, Throwable t) {
                    }
                });
    }

    /** Stops the position updates. */
    public void stop() {
        // Stops the ten-second fixes, and with them the location logs.
        mLocClient.stop();
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Any view other than addEvent opens the danger report. Both reports receive the last
        // known position and address.
        Intent intent = new Intent(context, v.getId() == R.id.addEvent ? AddEvenActivity.class : AddDangerActivity.class);
        intent.putExtra("mCurrentLat", mCurrentLat);
        intent.putExtra("mCurrentLon", mCurrentLon);
        intent.putExtra("address", address);
        intent.putExtra("street", street);
        context.startActivity(intent);
    }
}
