/*
 * Loads the seven map item lists from the test server before each test, then opens MainActivity on
 * its map tab and checks the map against those lists. Every listed item must get a marker with its
 * kind's icon at its projected pixel. Tapping a marker opens a Pop_Architecture popup with the
 * item's fields, and swiping that popup up opens the matching detail screen. Danger popups also
 * fetch progress entries, whose count and latest time replace the creation time. GPS fixes
 * delivered through the shadow LocationManager, with a faked geocoder answer, are checked against
 * the server's position log and the extras the two report buttons pass on. A kind index k from 0
 * to 6 always means lists.get(k) and ICONS[k].
 */
package com.belrevan.sw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.DeviceGeocoder;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.JSONMsg;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.*;

import retrofit2.Call;

/** The map tab through the real screens: markers, their popups and details, the position. */
@Config(qualifiers = "w1000dp-h1000dp-mdpi") // the first item of each kind is on screen
public class MapTest extends AppTestCase {
    /** DetailListActivity's rows (server fields) for device kinds 1..5. */
    private static final String[] ROWS = {
            "type name sno year spec age personLiable department remarks",
            "type name sno year spec quality age personLiable department remarks",
            "type name sno year spec depth protect ladder age quality shape personLiable department remarks",
            "type name sno year spec age personLiable department remarks",
            "type name sno year spec depth altitude thickness age quality personLiable department remarks"};
    /**
     * The line the faked geocoder returns in deliverFix. It is expected back in the position log
     * and in the report screens' "address" extra.
     */
    private static final String ADDRESS = "浙江省杭州市西湖区文三路90号";
    /** Each kind's marker icon, in MainMap's kind order 1..7. */
    private static final int[] ICONS = {R.mipmap.map_architecture, R.mipmap.map_sense, R.mipmap.map_manhole,
            R.mipmap.map_gates, R.mipmap.map_pipe, R.mipmap.map_danger, R.mipmap.map_event};

    /**
     * Set again in openMap before each test, so every test starts from a new activity and map.
     */
    private MainActivity main;
    private MapView mapView;
    /** What the server lists, in MainMap's kind order 1..7. */
    private final List<JsonArray> lists = new ArrayList<>();

    @Before
    public void openMap() throws IOException {
        login();
        MapClient c = ServiceGenerator.createService(MapClient.class);
        String t = app.getToken();
        for (Call<JSONMsg> call : List.of(c.selectArchitectureList(t, null, null),
                c.selectSenseList(t, null, null), c.selectManholeList(t, null, null), c.selectGatesList(t, null, null),
                c.selectPipeList(t, null, null), c.selectDangerList(t, null, null), c.selectEventInfoList(t, null, null))) {
            lists.add(msg(call).getAsJsonArray());
        }
        main = Robolectric.setupActivity(MainActivity.class);
        mapView = main.findViewById(R.id.bmapView);
    }

    private Point pixel(JsonElement item) {
        // Projects the item's lat and lng with the map's current projection. The pixel is only
        // comparable with drawn markers taken on the same map state.
        JsonObject o = item.getAsJsonObject();
        return mapView.getMap().getProjection().toScreenLocation(
                new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble()));
    }

    /** Where the MapView draws marker icons centred, and which icon, sorted. */
    private List<String> drawnMarkers() {
        List<String> icons = new ArrayList<>();
        // Draws the map into a Canvas that records drawBitmap calls. A bitmap counts only if it is
        // the very same object (==) as an ICONS drawable's bitmap, so tiles and other images are
        // ignored. Each entry is the icon's centre: with left 100 and width 31 it is round(100 +
        // 15.5) = 116.
        mapView.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                for (int icon : ICONS) {
                    if (((BitmapDrawable) main.getDrawable(icon)).getBitmap() == bitmap) {
                        icons.add(Math.round(left + bitmap.getWidth() / 2f) + "," + Math.round(top + bitmap.getHeight() / 2f) + " " + icon);
                    }
                }
            }
        });
        // Sorting makes the comparison independent of drawing order. Entries use the same "x,y
        // icon" form as listedMarkers, so the two lists can be compared with equals.
        Collections.sort(icons);
        return icons;
    }

    /** Where the server's items are on screen with their kind's icon, sorted; waits until the map draws as many markers. */
    private List<String> listedMarkers() {
        List<String> points = new ArrayList<>();
        for (int kind = 0; kind < 7; kind++) {
            for (JsonElement item : lists.get(kind)) {
                points.add(pixel(item).x + "," + pixel(item).y + " " + ICONS[kind]);
            }
        }
        Collections.sort(points);
        // Waits for at least as many drawn markers as listed items, but returns the expected list
        // and not what was drawn.
        waitFor(() -> drawnMarkers().size() >= points.size());
        return points;
    }

    /** A finger down at (x, down) and up at (x, up) on the view. */
    private static void touch(View view, float x, float down, float up) {
        // Both events have time 0. With down and up at the same y this is a tap, and with
        // different y values it is a vertical drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, down, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, up, 0));
    }

    /** Taps the marker of the first item of that kind, once all markers are there; gives the popup. */
    private PopupWindow tap(int kind) {
        // Called only for its wait that all markers are drawn; its result is not used.
        listedMarkers();
        Point p = pixel(lists.get(kind).get(0));
        touch(mapView, p.x, p.y, p.y);
        // The popup is taken as the app's latest one, so a popup left open by an earlier tap would
        // not be told apart here.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue("the tap opens a popup", pop instanceof Pop_Architecture && pop.isShowing());
        return pop;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String field(int kind, String name) {
        return lists.get(kind).get(0).getAsJsonObject().get(name).getAsString();
    }

    @Test
    public void aMarkerForEachListedItemAndItsPopup() throws IOException {
        InfClient inf = ServiceGenerator.createService(InfClient.class);
        // Adds a "复查" progress entry to the first danger before the map is checked, so its popup
        // has at least one entry. entries is the server's list after that insert.
        int dangerId = lists.get(5).get(0).getAsJsonObject().get("id").getAsInt();
        msg(inf.insertDangerInfo(app.getToken(), "复查", "", "", String.valueOf(dangerId)));
        JsonArray entries = msg(inf.selectDangerInfoList(app.getToken(), dangerId)).getAsJsonArray();
        assertEquals(listedMarkers(), drawnMarkers());

        for (int kind = 0; kind < 7; kind++) {
            PopupWindow pop = tap(kind);
            // Kinds 0 to 4 are devices and show their name. Kinds 5 and 6, danger and event, show
            // title and address instead.
            if (kind < 5) {
                assertEquals(field(kind, "name"), text(pop.getContentView(), R.id.namecontent));
            } else {
                assertEquals(field(kind, "title"), text(pop.getContentView(), R.id.title));
                assertEquals(field(kind, "address"), text(pop.getContentView(), R.id.typecontent));
            }
            if (kind == 5) { // 最近更新: the latest progress entry's time; 进度: their count
                // entries.get(0) is taken as the latest, so the server must list the newest entry
                // first. The assertNotEquals requires that the shown time really replaced the
                // danger's createTime.
                waitFor(() -> text(pop.getContentView(), R.id.shoumingcontent).equals(entries.size() + "次巡检更新"));
                assertEquals(entries.get(0).getAsJsonObject().get("createTime").getAsString(),
                        text(pop.getContentView(), R.id.geuigecontent));
                assertNotEquals(field(kind, "createTime"), text(pop.getContentView(), R.id.geuigecontent));
            }
            // Dismissed so that the next tap's popup is the latest one.
            pop.dismiss();
        }
    }

    @Test
    public void swipingThePopupUpOpensTheItemsDetails() {
        for (int kind = 0; kind < 7; kind++) {
            PopupWindow pop = tap(kind);
            touch(pop.getContentView(), 10, 200, 60); // up 140 px, below the popup's top
            // The touch goes to the popup's content view, not to the map.
            assertFalse("a swipe up closes the popup", pop.isShowing());
            if (kind < 5) {
                // The expected values come from ROWS[kind] field names, in order. Kind 0 names
                // nine fields, so nine rows with those values must be shown. Each row is built
                // through getView with a null convertView and read from textright.
                ListView rows = awaitNext(main, DetailListActivity.class).findViewById(R.id.listView);
                List<String> want = new ArrayList<>(), shown = new ArrayList<>();
                for (String name : ROWS[kind].split(" ")) {
                    want.add(field(kind, name));
                }
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    shown.add(text(rows.getAdapter().getView(i, null, rows), R.id.textright));
                }
                assertEquals(want, shown);
            } else {
                // Kind 5 opens DangerDetailActivity and kind 6 opens EventDetailActivity. gpsBig
                // must show the server's lat and lng strings joined by a comma.
                Class<? extends Activity> type = kind == 5 ? DangerDetailActivity.class : EventDetailActivity.class;
                View screen = awaitNext(main, type).findViewById(android.R.id.content);
                assertEquals(field(kind, "title"), text(screen, R.id.titlecontent));
                assertEquals(field(kind, "lat") + "," + field(kind, "lng"), text(screen, R.id.gpsBig));
            }
        }
    }

    @Test
    public void aDangerPopupWithNoOrRefusedProgressKeepsItsCreationTime() throws Exception {
        Danger danger = new Gson().fromJson(lists.get(5).get(0), Danger.class);
        // Both popups are made directly, without a tap. 6 is the danger's place in MainMap's 1..7
        // kind order. refused sends the token "stale" so the server turns it down. empty asks for
        // id 99, which has no entries.
        Pop_Architecture refused = new Pop_Architecture(main), empty = new Pop_Architecture(main);
        refused.setdata(R.mipmap.map_danger, 6, danger, "stale");
        danger.setId(99); // a danger with no progress entry
        empty.setdata(R.mipmap.map_danger, 6, danger, app.getToken());
        waitFor(() -> text(empty.getContentView(), R.id.shoumingcontent).equals("0次巡检更新"));
        // Once empty has its count, the sleep and the second wait give refused's reply time to
        // land. Its count must then still be empty.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("", text(refused.getContentView(), R.id.shoumingcontent));
        for (Pop_Architecture pop : List.of(refused, empty)) {
            // Without entries, whether refused or none exist, both popups keep the danger's
            // creation time.
            assertEquals(danger.getCreateTime(), text(pop.getContentView(), R.id.geuigecontent));
        }
    }

    /** Gives the geocoder an answer, then delivers a GPS fix at 30.28, 120.16. */
    private void deliverFix() {
        // The geocoder answer is set before the fix is delivered, so the lookup the fix triggers
        // finds it.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, ADDRESS);
        address.setThoroughfare("文三路");
        shadowOf(DeviceGeocoder.get()).setFromLocation(List.of(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.16);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void theInspectorsPositionIsLoggedOncePerFix() throws InterruptedException {
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Switching to tab 1 and back makes a new map tab. Each idle runs the main looper's
        // pending work.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getTabAt(0).select(); // a new map tab; the old one's updates must have stopped
        shadowOf(Looper.getMainLooper()).idle();
        deliverFix();
        waitFor(() -> !server.locationLogs().isEmpty());
        // After the first log arrives, the sleep and extra wait leave time for a second log from a
        // leftover listener. The count must still be exactly one.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(1, server.locationLogs().size());
        Map<String, Object> log = server.locationLogs().get(0); // lng, lat: String.valueOf(double)
        assertEquals("120.16", log.get("lng"));
        assertEquals("30.28", log.get("lat"));
        assertEquals(ADDRESS, log.get("address"));
        // The logged-in test user is expected to have id 1.
        assertEquals(1, ((Number) log.get("userId")).intValue());
    }

    @Test
    public void reportButtonsCarryThePosition() {
        // The fix is delivered and the looper idled before any click, so both buttons already know
        // the position.
        deliverFix();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.addEvent, R.id.addDanger}) {
            main.findViewById(id).performClick();
            Class<? extends Activity> type = id == R.id.addEvent ? AddEvenActivity.class : AddDangerActivity.class;
            // next gives the screen that the click started. Its intent must carry the fix's
            // coordinates (within 1e-9) and the geocoder's address and street.
            Intent intent = next(main, type).getIntent();
            assertEquals(30.28, intent.getDoubleExtra("mCurrentLat", 0), 1e-9);
            assertEquals(120.16, intent.getDoubleExtra("mCurrentLon", 0), 1e-9);
            assertEquals(ADDRESS, intent.getStringExtra("address"));
            assertEquals("文三路", intent.getStringExtra("street"));
        }
    }
}
