/*
 * Checks the photo and progress screens for events and dangers, reading expected values back from
 * the test server through InfClient and RestService. row and schedule reach a danger's progress
 * list the way a user does, from the detail screen's status button. The event's two picture names,
 * danger 4's two entries and the user's name and department are fixed server data asserted here.
 * Images are awaited with awaitPicture against the file name expected to be shown.
 */
package com.belrevan.sw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.EventInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The photos of events and dangers, a danger's progress list, and adding a progress entry. */
public class PhotoTest extends AppTestCase {
    /** The danger as the server lists it. */
    private JsonObject row(int id) throws Exception {
        // Scans the whole danger list for the id. When none matches it throws an AssertionError,
        // so the test fails instead of getting null.
        for (JsonElement row : msg(ServiceGenerator.createService(InfClient.class).selectDangerList(app.getToken())).getAsJsonArray()) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        throw new AssertionError("no danger " + id);
    }

    /** Opens the danger's detail screen and, once its entries are there, its progress list. */
    private ScheduleActivity schedule(int dangerId) throws Exception {
        // The Danger is built from the server's own row and passed as the "danger" extra.
        Danger danger = new Gson().fromJson(row(dangerId), Danger.class);
        Intent intent = new Intent(app, DangerDetailActivity.class).putExtra("danger", danger);
        DangerDetailActivity detail = Robolectric.buildActivity(DangerDetailActivity.class, intent).setup().get();
        // The status button is clicked only once freshcount has text.
        waitFor(() -> ((TextView) detail.findViewById(R.id.freshcount)).getText().length() > 0);
        detail.findViewById(R.id.status).performClick();
        return next(detail, ScheduleActivity.class);
    }

    @Test
    public void anEventsPhotosAreListedAndOneOpensLarge() throws Exception {
        login();
        EventInfo event = new Gson().fromJson(msg(ServiceGenerator.createService(InfClient.class)
                .selectEventInfoList(app.getToken())).getAsJsonArray().get(0), EventInfo.class);
        // The event's pictures arrive as one comma-separated string, here two names.
        assertEquals("e1a.jpg,e1b.jpg", event.getPic());
        Intent intent = new Intent(app, EventDetailActivity.class).putExtra("eventInfo", event);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.photoTake).performClick();
        PhotoListActivity photos = next(detail, PhotoListActivity.class);

        GridView grid = photos.findViewById(R.id.gridView);
        // getChildAt needs the grid to have laid out its children. Each cell must then show its
        // own picture in list order.
        awaitPicture(grid.getChildAt(0).findViewById(R.id.gridimg), "e1a.jpg");
        awaitPicture(grid.getChildAt(1).findViewById(R.id.gridimg), "e1b.jpg");

        // Both caches are cleared so the large view has to load the picture again instead of
        // reusing the grid's copy.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // Clicks position 1 with id 1, the second photo. The title "2/2" is position + 1 over the
        // count of two.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        SimpleImageActivity large = next(photos, SimpleImageActivity.class);
        assertEquals("2/2", large.getTitle().toString());
        awaitPicture(large.findViewById(R.id.image), "e1b.jpg");
    }

    @Test
    public void aDangersProgressListShowsItsEntries() throws Exception {
        login();
        ScheduleActivity schedule = schedule(4);

        ListView list = schedule.findViewById(R.id.lv_main);
        // The server's entries are expected in the same order as the adapter's rows.
        JsonElement entries = msg(ServiceGenerator.createService(InfClient.class).selectDangerInfoList(app.getToken(), 4));
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            JsonObject entry = entries.getAsJsonArray().get(i).getAsJsonObject();
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals(entry.get("content").getAsString(), ((TextView) row.findViewById(R.id.contentText)).getText().toString());
            assertEquals(entry.get("createTime").getAsString(), ((TextView) row.findViewById(R.id.timeText)).getText().toString());
            // A status of "1" is shown as 已完成 and any other value as 未处理.
            assertEquals(entry.get("status").getAsString().equals("1") ? "状态：已完成" : "状态：未处理",
                    ((TextView) row.findViewById(R.id.statusText)).getText().toString());
            assertEquals("巡检一部", ((TextView) row.findViewById(R.id.departmentText)).getText().toString());
            assertEquals("张巡检", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
            GridView pictures = row.findViewById(R.id.gridView1);
            // The grid must hold one cell per comma-separated name, but only the first picture is
            // awaited.
            String[] names = entry.get("pic").getAsString().split(",");
            assertEquals(names.length, pictures.getAdapter().getCount());
            awaitPicture(pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.gridimg), names[0]);
            ImageView avatar = row.findViewById(R.id.headimg); // drawn as a circle only once it has arrived
            waitFor(() -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        }
    }

    @Test
    public void anAddedProgressEntryWithAPhotoReachesTheServer() throws Exception {
        login();
        ScheduleActivity schedule = schedule(3);
        // The forward button on the progress list opens the screen for adding an entry.
        schedule.findViewById(R.id.button_forward).performClick();
        AddScheduleActivity add = next(schedule, AddScheduleActivity.class);

        ((TextView) add.findViewById(R.id.add_content)).setText("已修复接口");
        // Choosing "completed" in the status popup is what makes the saved entry's status "1".
        add.findViewById(R.id.status).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.completed).performClick();
        add.findViewById(R.id.photoTake).performClick();
        pickPhotos(add, 1);
        assertEquals("1", ((TextView) add.findViewById(R.id.photocount)).getText().toString());
        add.findViewById(R.id.button_forward).performClick();
        // Submitting must lead back to MainActivity before the server is queried.
        awaitNext(add, MainActivity.class);

        // entries.get(0) is taken as the new entry, so the server must list newest first.
        JsonArray entries = msg(ServiceGenerator.createService(InfClient.class).selectDangerInfoList(app.getToken(), 3)).getAsJsonArray();
        assertEquals(2, entries.size());
        JsonObject latest = entries.get(0).getAsJsonObject();
        assertEquals("已修复接口", latest.get("content").getAsString());
        assertEquals("1", latest.get("status").getAsString());
        assertEquals(1, latest.get("pic").getAsString().split(",").length);
        // HTTP 200 shows the stored picture name can be downloaded again.
        assertEquals(200, ServiceGenerator.createService(com.belrevan.sw.net.RestService.class)
                .downBitmaps(latest.get("pic").getAsString()).execute().code());
        // Adding a completed entry must also set the danger's own status to "1".
        assertEquals("1", row(3).get("status").getAsString());
    }
}
