/*
 * Drives MainActivity under Robolectric after a login. It checks that the tab bar has four
 * labelled tabs, that switching tabs changes which views exist, and that a "currentItem" extra
 * picks the starting tab. The More tab's user details are compared with fixed values that the test
 * server holds for the logged-in user. Its two about entries are followed to their screens and
 * closed again through the back button.
 */
package com.belrevan.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen's four tabs, the More tab and the about screens. */
public class MainTest extends AppTestCase {

    /**
     * Logs in first, then builds the activity through its full setup with the tab index passed as
     * the "currentItem" extra. Each call gives a new activity.
     */
    private MainActivity main(int currentItem) throws Exception {
        login();
        Intent intent = new Intent(app, MainActivity.class).putExtra("currentItem", currentItem);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Selects the tab by index, then calls waitFor with a condition that is always true, giving it
     * one pass before the caller looks views up.
     */
    private static void select(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(tab).select();
        waitFor(() -> true);
    }

    @Test
    public void theFourTabsSwitchAndCurrentItemPicksOne() throws Exception {
        MainActivity main = main(0);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        String[] labels = {"管网巡检", "生产管理", "信息管理", "更多"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], tabs.getTabAt(i).getText());
        }
        // findViewById finds hidden views too, so the null after selecting tab 1 shows that the
        // map's views have left the hierarchy, not just been hidden.
        assertNotNull(main.findViewById(R.id.bmapView));
        select(main, 1);
        assertEquals(null, main.findViewById(R.id.bmapView));
        select(main, 3);
        assertNotNull(main.findViewById(R.id.about_us));

        // A second activity started with currentItem 2 must open on that tab, shown both by the
        // selected position and by vp_view being present.
        MainActivity info = main(2);
        assertEquals(2, ((TabLayout) info.findViewById(R.id.main_tabs)).getSelectedTabPosition());
        assertNotNull(info.findViewById(R.id.vp_view));
    }

    @Test
    public void moreTabShowsTheUsersDetailsFromTheServer() throws Exception {
        MainActivity main = main(3);
        TextView nickName = main.findViewById(R.id.nickName);
        // The details arrive asynchronously, so the test waits for a non-empty nickname before it
        // reads the other fields. Department and phone only need to contain the value, so text
        // around it is allowed.
        waitFor(() -> nickName.getText().length() > 0);
        assertEquals("张巡检", nickName.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.department)).getText().toString().contains("巡检一部"));
        assertTrue(((TextView) main.findViewById(R.id.phone)).getText().toString().contains("13800000001"));
    }

    @Test
    public void aboutScreensOpenFromMoreAndBackClosesThem() throws Exception {
        MainActivity main = main(3);
        main.findViewById(R.id.about_us).performClick();
        // next is expected to give the activity that the click started. Clicking its
        // button_backward must leave it finishing.
        AboutUsActivity us = next(main, AboutUsActivity.class);
        assertEquals("关于我们", us.getTitle().toString());
        us.findViewById(R.id.button_backward).performClick();
        assertTrue(us.isFinishing());

        main.findViewById(R.id.about_soft).performClick();
        AboutSoftActivity soft = next(main, AboutSoftActivity.class);
        assertEquals("关于软件", soft.getTitle().toString());
        soft.findViewById(R.id.button_backward).performClick();
        assertTrue(soft.isFinishing());
    }
}
