/*
 * One fragment class serves several tabs and picks its layout and controller from the "info"
 * argument. newInstance packs the label, the token and an optional user into arguments.
 * onCreateView inflates the matching layout and hands it to MainMap, InfManager or MoreManager;
 * "生产管理" gets only a layout. Only the map controller is kept, so onDestroy can stop it.
 */
package com.belrevan.sw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.belrevan.sw.baiduMap.MainMap;
import com.belrevan.sw.model.Sysuser;

public class BaseFragment extends Fragment {

    MapView mMapView;
    MainMap map;

    /**
     * The user is stored only when one is given; the "更多" tab reads it back as a Serializable.
     */
    public static BaseFragment newInstance(String info, String token, Sysuser user) {
        Bundle args = new Bundle();
        BaseFragment fragment = new BaseFragment();
        args.putString("token", token);
        args.putString("info",info);
        fragment.setArguments(args);

        if (user != null) {
            args.putSerializable("user", user);

        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A label that matches no tab leaves the view null.
        View view = null;
        String info = getArguments().getString("info");
        if(info.equals("管网巡检")) {
            String token = getArguments().getString("token");
            //为fragment加载布局文件
            view = inflater.inflate(R.layout.fragment_map, null);
            mMapView = view.findViewById(R.id.bmapView);
            map = new MainMap(view, mMapView, inflater, token);
        } else if(info.equals("生产管理")) {
            //为fragment加载布局文件
            view = inflater.inflate(R.layout.fragment_base, null);
        } else if(info.equals("信息管理")) {
            String token = getArguments().getString("token");
            //为fragment加载布局文件
            view = inflater.inflate(R.layout.inf_manager, null);
            // The InfManager object is not kept, so nothing stops it when the fragment is
            // destroyed.
            new InfManager(view, inflater, token);
        } else if(info.equals("更多")) {
            view = inflater.inflate(R.layout.layout_more, null);
            String token = getArguments().getString("token");
            Sysuser user = (Sysuser) getArguments().getSerializable("user");
            new MoreManager(view, inflater, token, user);
        }
            return view;

    }
        @Override
        public void onDestroy () {
            super.onDestroy();
            // The map tab's position updates end with its fragment.
            if (map != null) {
                map.stop();
            }
        }

        @Override
        public void onStop () {
            super.onStop();

        }
}
