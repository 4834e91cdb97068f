/*
 * Shows four tabs and swaps in a newly built BaseFragment for the chosen tab. The fragment gets
 * the tab's title plus the application's token and user. The opening tab comes from the
 * "currentItem" extra.
 */
package com.belrevan.sw;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

/**
 * The main screen: four tabs, each a BaseFragment. The int extra "currentItem" picks the tab
 * that opens first.
 */
public class MainActivity extends FragmentActivity {

    private static final String[] TABS = {"管网巡检", "生产管理", "信息管理", "更多"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final ShuiwuApplication myApplication = (ShuiwuApplication) getApplication();
        TabLayout tabs = findViewById(R.id.main_tabs);
        // The listener is registered before the tabs are added, so selecting a tab inside addTab
        // already fires it and places the first fragment.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new fragment from the token and user held at that
                // moment, and it replaces the one in R.id.container. Reselecting the current tab
                // does nothing.
                BaseFragment fragment = BaseFragment.newInstance(TABS[tab.getPosition()],
                        myApplication.getToken(), myApplication.getSysuser());
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        for (int i = 0; i < TABS.length; i++) {
            // Only the tab whose index equals currentItem is added as selected. For example, 2
            // opens 信息管理.
            tabs.addTab(tabs.newTab().setText(TABS[i]), i == currentItem);
        }
    }
}
