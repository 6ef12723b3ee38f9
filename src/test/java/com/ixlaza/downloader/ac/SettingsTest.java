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
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.download.DownloadInfo;
import com.lidroid.xutils.DbUtils;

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
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cytus.apk"))) {
            out.write(new byte[2048]);
        }
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl("http://api.downloader.example/files/cytus.apk");
        info.setFileSavePath(new File(dir, "cytus.apk").getPath());
        DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(info);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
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
        assertTrue(page(loaded(about, R.id.slwebview)).contains("关于我们"));
        // clear: confirmed, the downloads are gone
        click(setting, R.id.layout_setting_clear_cache);
        cn.pedant.SweetAlert.SweetAlertDialog confirm = (cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(1000);
        assertEquals("0KB", ((TextView) setting.findViewById(R.id.txt_setting_cache)).getText().toString());
        assertFalse(dir.exists());
        assertTrue(DbUtils.create(RuntimeEnvironment.getApplication()).findAll(DownloadInfo.class).isEmpty());
        assertNull(shadowOf(nm).getNotification(100));
        assertTrue(setting.isFinishing());
    }
}
