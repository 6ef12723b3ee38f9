/*
 * Tests the settings screen: its version, cache size, about page and cache clearing, and feedback
 * sent with an email. page fetches from the server what a web view would show, because the shadow
 * WebView only records the URL. session turns the app's cookie store into a Cookie header, so
 * those fetches run as the logged-in user. The cache test first plants a downloaded file, its
 * database record and a notification, then checks that clearing removes all three.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.IxlazaCst;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.download.DownloadInfo;
import com.lidroid.xutils.DbUtils;
import com.selrivio.activity.SetFeedBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SettingsTest extends AppTest {

    /** The page the server gives for a URL (the WebView itself loads nothing here). */
    static String page(String url) throws Exception {
        return page(url, null);
    }

    static String page(String url, String cookie) throws Exception {
        // Any status but 200 fails the test. The body is read whole as UTF-8, and the connection
        // is closed in the finally block.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With a null cookie no Cookie header is sent.
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try {
            assertEquals(200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** The URL a screen's web view was given. */
    static String loaded(android.app.Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void aboutPageAndClearingTheDownloads() throws Exception {
        // a game downloaded earlier: its file, its record and its notification
        File dir = new File(Environment.getExternalStorageDirectory(), "IxlazaDownload");
        // the JVM keeps the settings screen's download path (a static) from an earlier test's storage; a new
        // start of the app would take this one
        SettingActivity.SDPATH = dir.getPath() + "/";
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cytus.apk"))) {
            // The 2048 zero bytes make the cache read 2.00KB below: 2048 / 1024 = 2, shown with
            // two decimals.
            out.write(new byte[2048]);
        }
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl("http://api.downloader.example/files/cytus.apk");
        info.setFileSavePath(new File(dir, "cytus.apk").getPath());
        // The record ties the URL to the file path, so clearing has a database row to delete.
        DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(info);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 100 lets the test see clearing cancel it.
        nm.notify(100, new Notification());

        MainActivity1 main = loggedIn();
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.txt_setting_ver)).getText().toString());
        assertEquals("2.00KB", ((TextView) setting.findViewById(R.id.txt_setting_cache)).getText().toString());
        // about
        click(setting, R.id.layout_setting_about);
        WebViewActivty about = next(WebViewActivty.class);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.txt_webview_top)).getText().toString());
        // The URL given to the about screen's web view is fetched, and its page must contain the
        // about title.
        assertTrue(page(loaded(about, R.id.slwebview)).contains("关于我们"));
        // clear: confirmed, the downloads are gone
        click(setting, R.id.layout_setting_clear_cache);
        cn.pedant.SweetAlert.SweetAlertDialog confirm = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Clearing runs only once the SweetAlert dialog's confirm button is pressed.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(1000);
        // Afterwards the size reads 0KB, the folder and the download records are gone,
        // notification 100 is cancelled and the settings screen finishes.
        assertEquals("0KB", ((TextView) setting.findViewById(R.id.txt_setting_cache)).getText().toString());
        assertFalse(dir.exists());
        assertTrue(DbUtils.create(RuntimeEnvironment.getApplication()).findAll(DownloadInfo.class).isEmpty());
        assertNull(shadowOf(nm).getNotification(100));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void sendFeedbackWithAnEmail() throws Exception {
        // the device is on Wi-Fi (Robolectric's default network has no type name, which the feedback screen reads)
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name unset, so mTypeName is written by reflection.
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        MainActivity1 main = loggedIn();
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.layout_setting_feedback);
        SetFeedBack feedback = next(SetFeedBack.class);
        // The send button's id is btn_collect.
        int content = R.id.edit_content, email = R.id.edit_email_1, send = R.id.btn_collect;
        click(feedback, send);
        assertEquals("请填写反馈内容", toast());
        type(feedback, content, "太短了");
        click(feedback, send);
        // Three characters fall short of the minimum of 10 in the app's count.
        assertEquals("反馈内容至少写10个字", toast());
        type(feedback, content, "优惠券有问题");   // 12 by the app's count (a Chinese character counts 2)
        type(feedback, email, "player01@example");
        click(feedback, send);
        // An address with no dot-suffix in its domain is refused.
        assertEquals("邮箱格式不对", toast());
        type(feedback, email, "player01@example.com");
        click(feedback, send);
        waitFor("the thanks", () -> "感谢你的反馈".equals(toast()));
        assertTrue(feedback.isFinishing());
        // the community server has the email, and a note about the feedback in the user's messages
        String me = page(IxlazaCst.HOST + "/user/info", session());
        assertTrue(me, me.contains("\"email\":\"player01@example.com\""));
        String messages = page(IxlazaCst.HOST + "/message/list?limit=10", session());
        assertTrue(messages.contains("优惠券有问题"));
    }

    /** The app's community session, as a Cookie header. */
    static String session() {
        StringBuilder sb = new StringBuilder();
        // Each cookie becomes name=value followed by "; ", so the header ends with a separator. An
        // empty store gives an empty string, which page still sends as a header.
        for (org.apache.http.cookie.Cookie c : IxlazaAPP.cstore.getCookies()) sb.append(c.getName()).append('=').append(c.getValue()).append("; ");
        return sb.toString();
    }
}
