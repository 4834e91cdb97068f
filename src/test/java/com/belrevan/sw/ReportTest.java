/*
 * Exercises the place chooser and the event and danger report screens end to end against the test
 * server. The first tests pick a place on ChooseLLActivity's map with a faked geocoder and GPS
 * fix, and check it reaches AddEvenActivity. They also check that closing the chooser removes its
 * sensor and location listeners. report runs one flow for either kind: it fills in the title and
 * content, picks two photos, then makes three submit tries. One try has an unreadable photo, one
 * has its token made stale during the upload, and the last one succeeds; the stored row and the
 * downloaded picture bytes are then compared with what was sent. Fields of the report activity
 * (index, listPath, token) are read and set through reflection.
 */
package com.belrevan.sw;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.DeviceGeocoder;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.net.RestService;
import com.bilibili.boxing_impl.ui.BoxingViewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

import retrofit2.Call;

/** Choosing a place, and reporting events and dangers with photos, through the real screens. */
public class ReportTest extends AppTestCase {
    /**
     * The place sent with each report, and what the chooser must show once a fix has been
     * received.
     */
    private static final String PLACE = "西湖区文三路90号";

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sends down then up at the same point, then idles the main looper so the map handles the tap
     * before the caller reads the screen.
     */
    private static void tap(MapView map, Point p) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPlaceTappedOnTheMapReachesTheReportScreen() throws Exception {
        login();
        // This answer is not installed until later. So the first save, with nothing picked yet,
        // must only toast and leave the chooser open.
        Address found = new Address(Locale.CHINA);
        found.setCountryName("中国");
        found.setAdminArea("浙江省");
        found.setLocality("杭州市");
        found.setAddressLine(0, "中国浙江省杭州市" + PLACE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.28);
        fix.setLongitude(120.12);
        Activity report = Robolectric.setupActivity(AddEvenActivity.class);
        report.findViewById(R.id.gpsll).performClick();
        ChooseLLActivity choose = next(report, ChooseLLActivity.class);
        View save = choose.findViewById(R.id.button_forward);
        save.performClick();
        assertEquals("请点击选取地点", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());

        shadowOf(DeviceGeocoder.get()).setFromLocation(List.of(found));
        MapView map = choose.findViewById(R.id.bmapView);
        tap(map, new Point(map.getWidth() / 2, map.getHeight() / 2)); // before the first fix: the whole address
        // The state text must end with "\n", the full geocoder line and "\n".
        assertTrue(text(choose, R.id.state).endsWith("\n" + found.getAddressLine(0) + "\n"));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The point lies 40 px right of and 60 px above the centre. picked is projected before the
        // tap, so it matches the map's own conversion of that pixel.
        Point at = new Point(map.getWidth() / 2 + 40, map.getHeight() / 2 - 60);
        LatLng picked = map.getMap().getProjection().fromScreenLocation(at);
        tap(map, at);
        // %f prints six decimals. After a fix the address part is PLACE alone, not the full line
        // with country, province and city.
        assertEquals(String.format("当前经度： %f 当前纬度：%f\n%s\n", picked.longitude, picked.latitude, PLACE),
                text(choose, R.id.state));
        // A one-element array lets the lambda store the clicked marker's position. A non-null
        // position makes the listener return true.
        LatLng[] marker = new LatLng[1];
        map.getMap().setOnMarkerClickListener(m -> (marker[0] = m.getPosition()) != null);
        tap(map, at); // hits the marker the first tap put there
        // Exact double equality: the marker must stand on exactly the picked point.
        assertTrue(marker[0].latitude == picked.latitude && marker[0].longitude == picked.longitude);

        save.performClick();
        assertTrue(choose.isFinishing());
        // The result code must equal the request code CHOOSE_LOCATION. receiveResult then hands
        // the chooser's result intent to the report screen.
        assertEquals(AddEvenActivity.CHOOSE_LOCATION, shadowOf(choose).getResultCode());
        shadowOf(report).receiveResult(choose.getIntent(), AddEvenActivity.CHOOSE_LOCATION, shadowOf(choose).getResultIntent());
        // gpsBig holds "lat,lng"; each part must match picked within 1e-6.
        String[] gps = text(report, R.id.gpsBig).split(",");
        assertEquals(picked.latitude, Double.parseDouble(gps[0]), 1e-6);
        assertEquals(picked.longitude, Double.parseDouble(gps[1]), 1e-6);
        assertEquals(PLACE, text(report, R.id.addrBig));
    }

    @Test
    public void closingThePlaceChooserStopsItsUpdates() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // An orientation sensor is added so the chooser has one to register on. After setup, one
        // sensor listener and exactly one location listener must exist, and both must be gone
        // after pause, stop and destroy.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<ChooseLLActivity> controller = Robolectric.buildActivity(ChooseLLActivity.class).setup();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        assertTrue(shadowOf(sensors).hasListener(controller.get()));
        assertEquals(1, locations.getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void reportAnEventWithTwoPhotos() throws Exception {
        // The same flow as for dangers; only the screen classes and the server list used to find
        // the row differ.
        report(AddEvenActivity.class, AddEventContentActivity.class, c -> c.selectEventInfoList(app.getToken()));
    }

    @Test
    public void reportADangerWithTwoPhotos() throws Exception {
        report(AddDangerActivity.class, AddDangerContentActivity.class, c -> c.selectDangerList(app.getToken()));
    }

    private static Object field(Activity report, String name) throws Exception {
        // getDeclaredField finds only fields declared on the report's own class. get works without
        // setAccessible only while those fields are not private to this test's package.
        return report.getClass().getDeclaredField(name).get(report);
    }

    /** Runs the main thread's tasks one at a time until the try just confirmed has sent its second photo. */
    private static void untilTheSecondPhotoIsSent(Activity report) throws Exception {
        // Fails after ten seconds. started turns true once index has been seen at 0, so an index
        // of 1 left from an earlier try does not end the loop. Running one task at a time lets the
        // caller act right when index reaches 1. The 5 ms sleep while idle leaves time for work
        // off the main thread.
        long end = System.currentTimeMillis() + 10000;
        boolean started = false;
        while (!(started && Integer.valueOf(1).equals(field(report, "index")))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            started |= Integer.valueOf(0).equals(field(report, "index"));
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static String bytes(File file) throws Exception {
        // ISO_8859_1 maps every byte to one char, so any file's bytes become a string that
        // compares exactly.
        return new String(Files.readAllBytes(file.toPath()), ISO_8859_1);
    }

    /** Waits until the report screen's grid shows the two photos. */
    private static RecyclerView photos(Activity report) {
        RecyclerView photos = report.findViewById(R.id.media_recycle_view);
        // Waits for the layout to finish with two children, so the caller can index into them.
        waitFor(() -> !photos.isLayoutRequested() && photos.getChildCount() == 2);
        return photos;
    }

    private void report(Class<? extends Activity> type, Class<? extends Activity> contentType,
            Function<InfClient, Call<JSONMsg>> list) throws Exception {
        login();
        // The position and address extras are what the saved row must carry; the lat and lng come
        // back as the strings "30.25" and "120.15".
        Intent start = new Intent(app, type).putExtra("mCurrentLat", 30.25).putExtra("mCurrentLon", 120.15)
                .putExtra("address", PLACE).putExtra("street", "文三路");
        Activity first = Robolectric.buildActivity(type, start).setup().get();
        first.findViewById(R.id.content).performClick();
        Activity content = next(first, contentType);
        ((TextView) content.findViewById(R.id.contenttitle)).setText(" 井盖破损 ");
        ((TextView) content.findViewById(R.id.add_content)).setText("路口井盖裂开");
        content.findViewById(R.id.button_forward).performClick();
        // next on the content screen gives the report screen again, now with the text filled in.
        Activity report = next(content, type);

        report.findViewById(R.id.photoTake).performClick();
        pickPhotos(report, 2);
        // previewing them and keeping both must not change what is sent
        photos(report).getChildAt(0).findViewById(R.id.media_item).performClick();
        confirmPicker(report, next(report, BoxingViewActivity.class));
        photos(report).getAdapter().notifyDataSetChanged(); // nor drawing them again
        photos(report);

        // a try whose second photo can't be read stops, with the dialog closed
        File second = new File((String) ((List<?>) field(report, "listPath")).get(1)), away = new File(second + ".away");
        assertTrue(second.renameTo(away));
        confirm(report);
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress dialog must be closed, then the file is put back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(away.renameTo(second));
        // a try whose report the server refuses (the session ends once the last photo is sent) says so
        confirm(report);
        untilTheSecondPhotoIsSent(report);
        // The token is made stale right after the second photo is sent.
        report.getClass().getDeclaredField("token").set(report, "stale");
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A refused report must not open any screen.
        assertEquals(null, shadowOf(report).getNextStartedActivity());
        report.getClass().getDeclaredField("token").set(report, app.getToken());

        confirm(report);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        JsonObject row = null;
        for (JsonElement e : msg(list.apply(ServiceGenerator.createService(InfClient.class))).getAsJsonArray()) {
            // Keeps the last row in list order whose title is 井盖破损.
            row = "井盖破损".equals(e.getAsJsonObject().get("title").getAsString()) ? e.getAsJsonObject() : row;
        }
        assertEquals("路口井盖裂开", row.get("content").getAsString());
        assertEquals(PLACE, row.get("address").getAsString());
        assertEquals("120.15", row.get("lng").getAsString());
        assertEquals("30.25", row.get("lat").getAsString());
        String pic = row.get("pic").getAsString();
        // The picture string is the assertion message, so a failure shows the names that came
        // back.
        assertEquals(pic, 2, pic.split(",").length);
        RestService files = ServiceGenerator.createService(RestService.class);
        Set<String> sent = new HashSet<>();
        for (String name : pic.split(",")) {
            // Each downloaded picture becomes a byte string in a set. This lets the check ignore
            // order and compare against the two files the picker took from DCIM, photo0.jpg and
            // photo1.jpg.
            sent.add(new String(files.downBitmaps(name).execute().body().bytes(), ISO_8859_1));
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(Set.of(bytes(new File(dcim, "photo0.jpg")), bytes(new File(dcim, "photo1.jpg"))), sent);
    }
}
