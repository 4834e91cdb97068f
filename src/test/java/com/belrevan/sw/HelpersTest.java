/*
 * Checks the format of the log helper's tag and message. It also checks that a file sent through
 * the upload service comes back byte for byte under the name the server returns.
 */
package com.belrevan.sw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevan.sw.net.RestService;
import com.belrevan.sw.ui.L;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The logging helper, and downloading a stored file by name. */
public class HelpersTest extends AppTestCase {

    @Test
    public void logTagNamesTheCallersClassAndLine() {
        L.i("%d photos", 2);
        // A message holding % with no arguments must pass through as it is, not be formatted.
        L.e("100%");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The two calls above are the last two log entries, in order.
        ShadowLog.LogItem formatted = logs.get(logs.size() - 2);
        ShadowLog.LogItem raw = logs.get(logs.size() - 1);
        assertTrue(formatted.tag, formatted.tag.matches("\\[\\d+\\]HelpersTest<\\d+>"));
        assertEquals("logTagNamesTheCallersClassAndLine(): 2 photos", formatted.msg);
        assertEquals("logTagNamesTheCallersClassAndLine(): 100%", raw.msg);
    }

    @Test
    public void aStoredFileDownloadsByName() throws Exception {
        login();
        byte[] picture = {1, 2, 3, 4, 5};
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), picture);
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "test");
        // The upload answer's msg is the stored file's name, which is used below to fetch it.
        String name = msg(ServiceGenerator.createService(FileUploadService.class).upload(app.getToken(), file, description)).getAsString();

        RestService rest = ServiceGenerator.createService(RestService.class);
        assertArrayEquals(picture, rest.downBitmaps(name).execute().body().bytes());
        // An unknown name gives HTTP 404 rather than an empty body.
        assertEquals(404, rest.downBitmaps("missing.jpg").execute().code());
    }
}
