/*
 * Drives a five-page tabbed list screen inside a host view: each page shows records fetched
 * through InfClient with the login token, and tapping a record opens a detail activity. initView
 * inflates five copies of one list layout, binds them to the ViewPager through MyPagerAdapter, and
 * loads page 0 at once. Selecting a tab or pressing Enter in the search box calls selectAll for a
 * page. selectAll picks the request by page index, and its callback fills that page's ListView
 * with a SelectAllImgAdapter and wires item clicks. The host view's context must be a
 * MainActivity, because results are posted through it.
 */
package com.belrevan.sw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevan.sw.downImg.SelectAllImgAdapter;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.EventInfo;
import com.belrevan.sw.model.JSONMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfManager {

    /**
     * tabs 与 viewpage绑定
     */
    private MyViewPager mViewPager;
    LayoutInflater mInflater;
    private TabLayout mTabLayout;
    private List<String> mTitleList = new ArrayList<>();//页卡标题集合

    /**
     * viewpage 下的5个不同页面
     */
    private View view1, view2, view3, view4, view5;
    private List<View> mViewList = new ArrayList<>();//页卡视图集合

    Map<String, Bitmap> imgMap=new HashMap<>();
    private ListView listView = null;
    List<Danger> listDanger = new ArrayList<>();

    /**
     * Login token sent as the first argument of every InfClient request made here.
     */
    String token;

    /**
     * Root view holding vp_view, tabs and search; its context is also cast to MainActivity in
     * selectAll, so this helper only works inside that activity.
     */
    View view;

    /**
     * Search box; its trimmed text is read only by the 全部 (index 0) query.
     */
    EditText searEdit;

    /**
     * Builds the whole screen at once; view must already contain the pager, tab bar and search
     * box, or the findViewById lookups in initView return null.
     */
    public InfManager(View view, LayoutInflater mInflater,String token) {
        this.view=view;
        this.mInflater=mInflater;
        this.token=token;
        initView();
    }


    public void initView(){
        //初始化视图

        mViewPager = view.findViewById(R.id.vp_view);
        mTabLayout = view.findViewById(R.id.tabs);
        // Replaces the inflater passed to the constructor with one from the root view's context.
        mInflater = LayoutInflater.from(view.getContext());
        searEdit= view.findViewById(R.id.search);
        searEdit.setOnKeyListener(onKeyListener);

        // All five pages inflate the same layout, so each has its own ListView with id list, found
        // later by page index.
        view1 = mInflater.inflate(R.layout.inf_content, null);
        view2 = mInflater.inflate(R.layout.inf_content, null);
        view3 = mInflater.inflate(R.layout.inf_content, null);
        view4 = mInflater.inflate(R.layout.inf_content, null);
        view5 = mInflater.inflate(R.layout.inf_content, null);

        mViewList.add(view1);//添加页卡视图
        mViewList.add(view2);
        mViewList.add(view3);
        mViewList.add(view4);
        mViewList.add(view5);

        // Titles are added in page order, so index i in mTitleList names page i in mViewList,
        // which is also the position the tab listener and selectAll use.
        mTitleList.add("全部");//添加标题
        mTitleList.add("危险源");
        mTitleList.add("事件");
        mTitleList.add("未处理");//查询所有未处理
        mTitleList.add("已完成");//查询所有已完成

        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(0)), true);
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(1)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(2)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(3)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitleList.get(4)));

        MyPagerAdapter mAdapter = new MyPagerAdapter(mViewList);
        mViewPager.setAdapter(mAdapter);
        //TabLayout与ViewPager相关联
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position=tab.getPosition();
                mViewPager.setCurrentItem(position);
                // 全部 is searched with the box's text, so only the other lists clear it.
                if (position != 0) {
                    searEdit.setText("");
                }
                // Every case passes its own position as the code, so this acts as
                // initListView(mViewList.get(position), position) for positions 0 to 4; tapping
                // the current tab again does nothing because onTabReselected is empty.
                switch (position) {
                    case 0:// 全部
                        initListView(mViewList.get(position), 0);
                        break;
                    case 1:// 危险源
                        initListView(mViewList.get(position), 1);
                        break;
                    case 2:// 事件
                        initListView(mViewList.get(position), 2);
                        break;
                    case 3:// 未处理
                        initListView(mViewList.get(position), 3);
                        break;
                    case 4:// 已完成
                        initListView(mViewList.get(position), 4);
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //初始化listview
        initListView(mViewList.get(0),0);
    }


    /**
     * Handles only Enter on key-down: hides the soft keyboard if it is active, jumps to page 0 and
     * runs the 全部 search with the box's text. Returning true consumes that event; every other key
     * returns false so typing still reaches the EditText.
     */
    private View.OnKeyListener onKeyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                mViewPager.setCurrentItem(0);
                selectAll(0);
                flag=true;
            }
            return flag;
        }
    };

    /*
    viewpage 下 listview 控制
     */
    public void initListView(final View view, final int code) {
        // Stores the page's ListView in the field; the list is filled in selectAll, which finds it
        // again by index.
        listView = view.findViewById(R.id.list);
        // code maps one-to-one to selectAll's index; values outside 0 to 4 load nothing.
        if (code == 0) {
            //初始化 系统信息列表
            selectAll(0);
        } else if (code == 1) {
            //初始化 危险源信息列表
            selectAll(1);
        } else if (code == 2) {
            //初始化 事件信息列表
            selectAll(2);
        } else if (code == 3) {
            //初始化 未处理信息列表
            selectAll(3);
        } else if (code == 4) {
            //初始化 已完成信息列表
            selectAll(4);
        }
    }

    /**
     * 按页卡查询列表
     */
    public void selectAll(final int index) {
        Log.i("MESSAGE","index = " +String.valueOf(index));
        Log.i("MESSAGE","index = " +searEdit.getText().toString().trim());

        // Each answer fills its own page's list, whichever page is shown when it arrives.
        final ListView listView = mViewList.get(index).findViewById(R.id.list);
        // index must be 0 to 4: mViewList.get throws otherwise, and the switch below sets call
        // only for those values.
        InfClient infClient = ServiceGenerator.createService(InfClient.class);
        Call<JSONMsg> call = null;
        switch (index){
            case 0://全部查询
                // The box is split on '/' into up to three filters passed in order, and an empty
                // piece becomes null. Examples: "" gives [""] and so (null, null, null); "a/b"
                // gives ("a", "b", null); "/b" gives (null, "b", null); "a/" gives ("a", null,
                // null) because split drops trailing empty strings; four or more pieces, as in
                // "a/b/c/d", fall to the else branch and send no filters.
                String[] searEditTexts = searEdit.getText().toString().trim().split("/");
                if(searEditTexts.length == 1){
                    call = infClient.selectAll(token,
                            searEditTexts[0].equals("")?null:searEditTexts[0],
                            null,
                            null);
                }else if(searEditTexts.length == 2){
                    call = infClient.selectAll(token,
                            searEditTexts[0].equals("")?null:searEditTexts[0],
                            searEditTexts[1].equals("")?null:searEditTexts[1],
                            null);
                }else if(searEditTexts.length == 3){
                    call = infClient.selectAll(token,
                            searEditTexts[0].equals("")?null:searEditTexts[0],
                            searEditTexts[1].equals("")?null:searEditTexts[1],
                            searEditTexts[2].equals("")?null:searEditTexts[2]);
                }else{
                    call = infClient.selectAll(token,
                            null,
                            null,
                            null);
                }
                break;
            case 1://危险源查询
                call = infClient.selectDangerList(token);
                break;
            case 2://事件查询
                call = infClient.selectEventInfoList(token);
                break;
            case 3://未处理
                // Pages 3 and 4 share one endpoint and differ only by the status argument: "0" for
                // 未处理 and "1" for 已完成.
                call = infClient.selectUndo(token,"0");
                break;
            case 4://已完成
                call = infClient.selectUndo(token,"1");
                break;
        }
        call.enqueue(new Callback<JSONMsg>() {
            @Override
            public void onResponse(Call<JSONMsg> call, Response<JSONMsg> response) {
                    // A null body or a false status leaves the list as it was, with no message
                    // shown.
                    if(response.body() != null && response.body().isStatus()){
                        // getMsg is turned back into JSON and parsed with a TypeToken, which
                        // converts the generic payload into a typed List<EventInfo>.
                        final List<EventInfo> listEventInfo=new Gson().fromJson(new Gson().toJson(response.body().getMsg()), new TypeToken<List<EventInfo>>(){}.getType());
                        // 更新UI
                        ((MainActivity)view.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new adapter replaces the list's contents on every load.
                                listView.setAdapter(new SelectAllImgAdapter(listEventInfo,view.getContext(),listView));
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The record's code chooses the detail screen: "0" opens
                                        // EventDetailActivity with the EventInfo itself, "1"
                                        // rebuilds it as a Danger for DangerDetailActivity, and
                                        // any other code ignores the tap.
                                        if (listEventInfo.get(position).getCode().equals("0")) {
                                            //事件
                                            EventInfo eventInfo = listEventInfo.get(position);
                                            Intent intent = new Intent(view.getContext(), EventDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("eventInfo", eventInfo);
                                            intent.putExtras(bundle);
                                            view.getContext().startActivity(intent);
                                        } else if (listEventInfo.get(position).getCode().equals("1")) {
                                            //危险源
                                            EventInfo eventInfo = listEventInfo.get(position);
                                            Intent intent = new Intent(view.getContext(), DangerDetailActivity.class);
                                            // The Danger is copied field by field from the
                                            // EventInfo, so both kinds of record can share one
                                            // list and one item type.
                                            Danger danger = new Danger(eventInfo.getId(),eventInfo.getTitle(),eventInfo.getType(),eventInfo.getCode(),eventInfo.getStatus(),
                                                    eventInfo.getLng(),eventInfo.getLat(),eventInfo.getAddress(),eventInfo.getCreateTime(),eventInfo.getCreateUser(),eventInfo.getPic(),eventInfo.getContent());
                                            danger.setId(eventInfo.getId());
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("danger", danger);
                                            intent.putExtras(bundle);
                                            view.getContext().startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                    }
            }
            @Override
            public void onFailure(Call<JSONMsg> call, Throwable t) {
                // Retrofit calls onFailure for transport or conversion failures; replies with an
                // HTTP error status arrive in onResponse instead.
                Toast.makeText(view.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 页卡数据绑定
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * Same list object the constructor was given, so pages are never re-inflated.
         */
        private List<View> mViewList;

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view returned from instantiateItem, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page from the pager but keeps it in the list, so its ListView and
            // loaded adapter come back intact when instantiateItem adds it again.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies tab titles from mTitleList when the TabLayout is set up from this adapter.
            return mTitleList.get(position);
        }
    }
}
