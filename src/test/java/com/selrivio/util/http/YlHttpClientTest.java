/*
 * Requests go through HttpUtil.getInstance with a Recorder listener, and each check waits for the
 * finish event, which comes last, before reading the ordered event list and the body, status or
 * error it kept. One test pages a good's comments with parameters added to a URL that already has
 * a query; the other covers a plain success, a 404 and an upload of a file that was never written.
 */
package com.selrivio.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.ac.MainActivity1;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mall screens' HTTP client (HttpUtil.getInstance(ctx) over YlHttpClient) against the community stand-in:
 * GET parameters join a URL that already holds a query with '&', the session cookie goes along, and the callbacks
 * come on the UI thread as onStart, then onSuccess or onFailure (with a Throwable), then onFinish.
 */
public class YlHttpClientTest extends AppTest {

    @Test
    public void getParametersJoinAUrlThatAlreadyHoldsAQuery() {
        // The logged-in main screen serves as the Context HttpUtil is built from.
        MainActivity1 main = loggedIn();
        YlRequestParams params = new YlRequestParams();
        // Skip 1 and limit 1 ask for the second comment alone, so one page of one out of a total
        // of 2.
        params.put("skip", "1");
        params.put("limit", "1");
        Recorder r = new Recorder();
        // as ShoppingMallComments asks: the good's id in the URL, the page in the parameters
        HttpUtil.getInstance(main).get(IxlazaCst.HOST + "/mall/good_comments?good_id=m1", params, r);
        waitFor("the comments", () -> r.events.contains("finish"));

        assertEquals(Arrays.asList("start", "success", "finish"), r.events);
        // The body is parsed as JSON, so a failed parse throws here instead of giving a wrong
        // count below.
        JsonObject answer = JsonParser.parseString(r.content).getAsJsonObject();
        assertEquals("the session cookie was sent", 0, answer.get("code").getAsInt());
        assertEquals("both comments of m1 counted", 2, answer.get("total").getAsInt());
        JsonArray comments = answer.getAsJsonArray("comments");
        assertEquals("one page of one, after skipping the newest", 1, comments.size());
        assertEquals("gc1", comments.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void callbacksComeOnTheUiThreadInOrderAndAFailureCarriesAThrowable() {
        MainActivity1 main = loggedIn();
        Recorder ok = new Recorder();
        // No parameters: the query lives wholly in the URL.
        HttpUtil.getInstance(main).get(IxlazaCst.HOST + "/mall/good_info?id=m1", ok);
        waitFor("the good", () -> ok.events.contains("finish"));
        assertEquals(Arrays.asList("start", "success", "finish"), ok.events);
        assertTrue(ok.content.contains("\"id\":\"m1\""));
        // True only if every callback so far ran on the main looper, since record ANDs each check
        // into the flag.
        assertTrue("every callback on the UI thread", ok.onUiThread);

        Recorder missing = new Recorder();
        HttpUtil.getInstance(main).get(IxlazaCst.HOST + "/mall/no_such_page", missing);
        waitFor("the failure", () -> missing.events.contains("finish"));
        assertEquals(Arrays.asList("start", "failure", "finish"), missing.events);
        // The status is kept only by onFailure, so 404 also proves the failure path ran.
        assertEquals(404, missing.status);
        assertNotNull(missing.error);
        assertNotNull("the screens show its message", missing.error.getMessage());
        assertTrue(missing.onUiThread);

        // a photo that is gone by the time the upload starts (ProductReport, SetPersonCenter)
        Recorder upload = new Recorder();
        YlRequestParams photo = new YlRequestParams();
        // The File points into the cache dir but is never created, so the upload fails before any
        // answer comes back.
        photo.put("gone.jpg", new File(main.getCacheDir(), "gone.jpg"), "image/jpeg");
        // Uploads go to HOSTFILEUP, not HOST.
        HttpUtil.getInstance(main).post(IxlazaCst.HOSTFILEUP + "/storage/upload", photo, upload);
        waitFor("the upload's failure", () -> upload.events.contains("finish"));
        assertEquals(Arrays.asList("start", "failure", "finish"), upload.events);
        assertNotNull(upload.error.getMessage());
    }

    /**
     * Records the name of each callback in the order it arrives, plus the body, status and error
     * those callbacks hand over.
     */
    private static class Recorder extends YlStringHttpResponseListener {
        final List<String> events = new ArrayList<>();
        /**
         * Starts true and can only turn false: one callback off the main looper keeps it false for
         * the rest of the test.
         */
        boolean onUiThread = true;
        String content;
        /**
         * Stays 0 unless onFailure runs.
         */
        int status;
        Throwable error;

        private void record(String event) {
            onUiThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            this.content = content;
            record("success");
        }

        @Override
        public void onFailure(int statusCode, String content, Throwable error) {
            status = statusCode;
            this.error = error;
            record("failure");
        }

        @Override
        public void onFinish() {
            record("finish");
        }
    }
}
