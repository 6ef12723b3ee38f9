/*
 * Checks the app's two web pages. The first test follows the announcement into a topic and scans
 * the reply rows for a visible video view. It opens the video page and checks its title, the URL
 * its WebView loaded, that page's text, and that the web button hands the same URL to a VIEW
 * intent. The second test starts the video page directly and presses the button before and after
 * the first load. The third checks that WebViewActivty loads TAG_URL with JavaScript and a "bind"
 * interface, keeps web links, sends others to a VIEW intent, and closes with a toast when there is
 * no URL.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.model.topic.Topic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebPagesTest extends AppTest {

    @Test
    public void watchAReplysVideo() throws Exception {
        MainActivity1 main = loggedIn();
        // the announcement (shown by the time loggedIn returns) opens its topic, where 小明's reply carries a video
        android.app.Dialog horn = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img) != null) horn = d;
        horn.findViewById(R.id.img).performClick();
        PostDetailActivity topic = next(PostDetailActivity.class);
        ListView posts = topic.findViewById(R.id.mListView);
        View[] card = new View[1];
        // The condition idles on every poll, so the reply list has time to fill between scans.
        waitFor("the video card", () -> {
            idle(1000);
            // The adapter can still be null before the replies arrive; the loop keeps the last row
            // with a visible video view.
            for (int i = 0; posts.getAdapter() != null && i < posts.getAdapter().getCount(); i++) {
                View v = posts.getAdapter().getView(i, null, posts).findViewById(R.id.video);   // the row, scrolled to
                if (v != null && v.getVisibility() == View.VISIBLE) card[0] = v;
            }
            return card[0] != null;
        });
        card[0].performClick();
        VideoWebActivity video = next(VideoWebActivity.class);
        idle(1000);
        assertEquals("第三首演示", ((TextView) video.findViewById(R.id.text_title)).getText().toString());
        String url = shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL must equal the reply's video link exactly, query parameters included.
        assertEquals("http://api.downloader.example/index.php?m=content&c=index&a=show&catid=8&id=v1", url);
        assertTrue(SettingsTest.page(url).contains("慢速演示第三首的视频"));
        // "web" hands it to the browser
        click(video, R.id.web);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void theBrowserButtonWaitsForTheVideo() {
        // Video is an inner class, so it needs an enclosing Topic: new Topic().new Video().
        Topic.Video video = new Topic().new Video();
        video.video_url = "http://api.downloader.example/index.php?m=content&c=index&a=show&catid=8&id=v1";
        VideoWebActivity page = start(VideoWebActivity.class, new Intent().putExtra("video", video));
        click(page, R.id.web);   // at once, before the page's first load
        idle(1000);
        click(page, R.id.web);
        // After idling, the second press must leave a started intent carrying the video URL.
        assertEquals(video.video_url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aWebPageKeepsWebLinksSendsOthersOutAndNeedsAUrl() {
        String about = "http://api.downloader.example/index.php?m=content&c=index&a=show&catid=18&id=1";
        WebViewActivty page = start(WebViewActivty.class, new Intent().putExtra(WebViewActivty.TAG_URL, about));
        WebView web = page.findViewById(R.id.slwebview);
        assertEquals(about, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("bind") != null);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // the page's links: web links stay in the page, others go to the app that handles them
        assertFalse(client.shouldOverrideUrlLoading(web, "http://api.downloader.example/index.php?m=content&c=index&a=show&catid=6&id=n1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
        Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:4008001234", out.getDataString());
        // without a URL the page closes
        page = start(WebViewActivty.class, new Intent());
        assertEquals("路径错误", toast());
        // isFinishing is already true right after start, so the page calls finish while it is
        // being created.
        assertTrue(page.isFinishing());
    }
}
