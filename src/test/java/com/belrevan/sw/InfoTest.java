/*
 * Drives the information tab and the event and danger screens against the test server. Each test
 * logs in first, then compares what the screens show or save with what the server itself answers.
 * Helpers read ids or single rows straight from InfClient calls, and wait until some pager page
 * holds exactly a given id list. Saving goes through the forward button's confirmation dialog.
 */
package com.belrevan.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.belrevan.sw.model.Danger;
import com.belrevan.sw.model.EventInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/** The information tab's lists, and the event and danger screens they open. */
public class InfoTest extends AppTestCase {

    private InfClient client() {
        return ServiceGenerator.createService(InfClient.class);
    }

    /**
     * Collects the id of each row in the answer's msg array in server order, so lists can be
     * compared position by position.
     */
    private List<Integer> ids(Call<?> call) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement row : msg((Call) call).getAsJsonArray()) {
            ids.add(row.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    /**
     * Looks a row up by id in the unfiltered list, with all three filters null, so tests can read
     * the server's state after a save.
     */
    private EventInfo row(int id) throws Exception {
        for (JsonElement row : msg(client().selectAll(app.getToken(), null, null, null)).getAsJsonArray()) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return new Gson().fromJson(row, EventInfo.class);
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The pager's list that shows exactly these rows. */
    private static ListView listShowing(ViewGroup pager, List<Integer> ids) {
        // Lists fill from asynchronous answers, so this polls until one page matches, then looks
        // it up again to return it.
        waitFor(() -> find(pager, ids) != null);
        return find(pager, ids);
    }

    private static ListView find(ViewGroup pager, List<Integer> ids) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every pager child is taken to be a ListView. A page whose adapter is not set yet
            // matches nothing, and order counts, so [1, 3] does not match [3, 1].
            ListView list = (ListView) pager.getChildAt(i);
            List<Integer> shown = new ArrayList<>();
            for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
                shown.add(((EventInfo) list.getAdapter().getItem(k)).getId());
            }
            if (list.getAdapter() != null && shown.equals(ids)) {
                return list;
            }
        }
        return null;
    }

    private static void click(Activity from, ListView list, int position) {
        // Builds the row's view through the adapter so the click listener gets a real row; the
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theFiveListsShowWhatTheServerHoldsAndOpenTheirRows() throws Exception {
        login();
        String token = app.getToken();
        // The currentItem extra opens the main screen on the page at index 2.
        Intent intent = new Intent(app, MainActivity.class).putExtra("currentItem", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewGroup pager = main.findViewById(R.id.vp_view);
        TabLayout tabs = main.findViewById(R.id.tabs);

        List<Integer> all = ids(client().selectAll(token, null, null, null));
        assertEquals(4, all.size());
        ListView list = listShowing(pager, all);
        // Row 1's thumbnail must end up as the seeded picture e1b.jpg, matched by bitmap size.
        awaitPicture(list.getAdapter().getView(all.indexOf(1), null, list).findViewById(R.id.listimg), "e1b.jpg"); // the last
        click(main, list, all.indexOf(1));
        // An event row passes itself under the eventInfo extra, while row 3, a danger, passes a
        // Danger under danger.
        assertEquals(1, ((EventInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("eventInfo")).getId());
        click(main, list, all.indexOf(3));
        assertEquals(3, ((Danger) shadowOf(main).getNextStartedActivity().getSerializableExtra("danger")).getId());

        EditText search = main.findViewById(R.id.search);
        // The text on each side of the slash must filter like the second and third arguments of
        // selectAll, which here leave only row 3.
        search.setText("管道/上城区");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<Integer> found = ids(client().selectAll(token, "管道", "上城区", null));
        assertEquals(List.of(3), found);
        listShowing(pager, found);

        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select(); // before the first list has arrived: each fills its own page
        listShowing(pager, ids(client().selectDangerList(token)));
        listShowing(pager, ids(client().selectEventInfoList(token)));
        // Tabs 3 and 4 show the selectUndo lists for "0" and "1".
        tabs.getTabAt(3).select();
        listShowing(pager, ids(client().selectUndo(token, "0")));
        tabs.getTabAt(4).select();
        listShowing(pager, ids(client().selectUndo(token, "1")));

        search.setText("塌陷"); // from another tab: 全部 shows what was typed
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        listShowing(pager, List.of(1));
        assertEquals("塌陷", search.getText().toString());
    }

    private EventDetailActivity eventDetail(EventInfo event) {
        Intent intent = new Intent(app, EventDetailActivity.class).putExtra("eventInfo", event);
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
    }

    /** Saves the event through the confirmation dialog, and waits for the main screen. */
    private static void save(EventDetailActivity detail) {
        confirm(detail);
        // A finished save starts the main screen; a refused one starts nothing, so this wait would
        // time out.
        awaitNext(detail, MainActivity.class);
    }

    @Test
    public void aChosenEventStatusIsSaved() throws Exception {
        login();
        EventDetailActivity detail = eventDetail(row(1));
        TextView status = detail.findViewById(R.id.statustext);
        // Row 1 starts untreated; picking completed in the popup shows 已完成, and the row is saved
        // as "1".
        assertEquals("未处理", status.getText().toString());
        detail.findViewById(R.id.status).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.completed).performClick();
        assertEquals("已完成", status.getText().toString());
        save(detail);
        assertEquals("1", row(1).getStatus());
    }

    @Test
    public void editedTitleAndContentAreSavedAndTheStatusKept() throws Exception {
        login();
        EventDetailActivity detail = eventDetail(row(2));
        detail.findViewById(R.id.content).performClick();
        // The editor's forward button starts a fresh detail screen that carries the edited row.
        EventContentActivity content = next(detail, EventContentActivity.class);
        ((EditText) content.findViewById(R.id.contenttitle)).setText("井盖已补装");
        ((EditText) content.findViewById(R.id.add_content)).setText("已更换新井盖");
        content.findViewById(R.id.button_forward).performClick();
        EventDetailActivity edited = next(content, EventDetailActivity.class);
        assertEquals("已完成", ((TextView) edited.findViewById(R.id.statustext)).getText().toString());
        save(edited);
        EventInfo saved = row(2);
        assertEquals("井盖已补装", saved.getTitle());
        assertEquals("已更换新井盖", saved.getContent());
        assertEquals("1", saved.getStatus());
    }

    private DangerDetailActivity dangerDetail(EventInfo row) {
        // Copies the row field by field into a Danger, because the danger screen takes a Danger
        // extra.
        Danger danger = new Danger(row.getId(), row.getTitle(), row.getType(), row.getCode(), row.getStatus(), row.getLng(),
                row.getLat(), row.getAddress(), row.getCreateTime(), row.getCreateUser(), row.getPic(), row.getContent());
        Intent intent = new Intent(app, DangerDetailActivity.class).putExtra("danger", danger);
        return Robolectric.buildActivity(DangerDetailActivity.class, intent).setup().get();
    }

    @Test
    public void refusedAnswersShowTheServersReasonAndKeepTheScreens() throws Exception {
        login();
        // Both rows are read before the token is replaced, because row() sends the current token.
        EventInfo event = row(1), danger = row(4);
        app.setToken("stale");
        EventDetailActivity detail = eventDetail(event);
        confirm(detail);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        DangerDetailActivity dangerDetail = dangerDetail(danger);
        // The danger screen asks for its updates as it opens, so the same refusal makes a second
        // toast without any tap.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        dangerDetail.findViewById(R.id.content).performClick(); // no progress entry has arrived
        DangerContentActivity content = next(dangerDetail, DangerContentActivity.class);
        assertEquals(danger.getTitle(), ((EditText) content.findViewById(R.id.contenttitle)).getText().toString());
        // With no update received, the editor falls back to the danger's own title and an empty
        // body.
        assertEquals("", ((EditText) content.findViewById(R.id.add_content)).getText().toString());
    }

    @Test
    public void dangerDetailShowsTheLatestUpdateAndItsContent() throws Exception {
        login();
        DangerDetailActivity detail = dangerDetail(row(4));
        TextView count = detail.findViewById(R.id.freshcount);
        waitFor(() -> count.getText().length() > 0);
        // Entry 0 of selectDangerInfoList is the one the screen reports as the latest.
        JsonElement latest = msg(client().selectDangerInfoList(app.getToken(), 4)).getAsJsonArray().get(0);
        assertEquals("2次巡检更新", count.getText().toString());
        assertEquals("最近更新：" + latest.getAsJsonObject().get("createTime").getAsString(),
                ((TextView) detail.findViewById(R.id.freshtime)).getText().toString());

        detail.findViewById(R.id.content).performClick();
        DangerContentActivity content = next(detail, DangerContentActivity.class);
        assertEquals("闸门锈蚀", ((EditText) content.findViewById(R.id.contenttitle)).getText().toString());
        assertEquals(latest.getAsJsonObject().get("content").getAsString(),
                ((EditText) content.findViewById(R.id.add_content)).getText().toString());
    }
}
