package com.belrevan.sw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belrevan.sw.model.JSONMsg;
import com.belrevan.sw.model.Sysuser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import fi.iki.elonen.NanoHTTPD;
import retrofit2.Call;
import stubserver.StubServer;

/**
 * Shared by the tests: the server stand-in on a free port with its seed data, logging in, and
 * waiting for the answers that reach the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;
    protected ShuiwuApplication app;

    @Before
    public void startServer() throws IOException {
        server = new StubServer(0, "stubs/seed.json");
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        ServiceGenerator.apiBaseUrl = "http://127.0.0.1:" + server.getListeningPort() + "/";
        ServiceGenerator.imgBaseUrl = ServiceGenerator.apiBaseUrl;
        ServiceGenerator.avatarBaseUrl = ServiceGenerator.apiBaseUrl;
        app = (ShuiwuApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as the seeded inspector and keeps the session as LoginActivity does. */
    protected void login() throws IOException {
        JsonObject msg = msg(ServiceGenerator.createService(UserClient.class).login("inspector", "123456")).getAsJsonObject();
        app.setToken(msg.get("token").getAsString());
        app.setUser(new Gson().fromJson(msg.get("sysuser"), Sysuser.class));
    }

    /** Asks the server directly, and gives the answer's msg. */
    protected static com.google.gson.JsonElement msg(Call<JSONMsg> call) throws IOException {
        JSONMsg body = call.execute().body();
        assertEquals(true, body.isStatus());
        return new Gson().toJsonTree(body.getMsg());
    }

    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view shows the stand-in's seeded picture of that name: a bitmap of its size. */
    protected static void awaitPicture(ImageView view, String name) {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile("stubs/pictures/" + name, size);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == size.outWidth
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == size.outHeight);
    }

    /** The screen that from started next, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Puts count pictures (photo0.jpg, photo1.jpg, ...; each of its own size) into the device's
     * DCIM folder, and picks them all in the picker that from has just opened.
     */
    protected static void pickPhotos(Activity from, int count) throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dcim, "photo" + i + ".jpg"))) {
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Activity picker = next(from, BoxingActivity.class);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < count; i++) {
            list.performItemClick(null, i, i);
        }
        confirmPicker(from, picker);
    }

    /** Confirms the picker's or viewer's selection, and hands it back to from. */
    protected static void confirmPicker(Activity from, Activity picker) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        shadowOf(from).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Taps the screen's forward button and confirms its dialog. */
    protected static void confirm(Activity screen) {
        screen.findViewById(R.id.button_forward).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until from starts a screen of that type, then shows it. */
    protected static <T extends Activity> T awaitNext(final Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }
}
