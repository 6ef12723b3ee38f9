/*
 * Reads the system notices and the news from the shell's menu. Each item opens in WebViewActivty,
 * and SettingsTest's helpers check the URL it loads and the page's text. The news is also searched
 * through SearchActivity. rows flattens the shown rows' texts, one line per row. tapRow clicks a
 * row by position and adapter id, the same values a real tap passes to the listener.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;

public class NewsTest extends AppTest {

    /** The rows a list shows, once there are this many, as their texts. */
    static String rows(ListView list, int count) {
        // Waits for at least count children, then reads every child shown. The result may hold
        // more rows than count, and only laid-out children are read, not the whole adapter.
        waitFor(count + " rows", () -> list.getChildCount() >= count);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    static void tapRow(ListView list, int position) {
        // The item id comes from the adapter so a listener that uses it sees the value a real tap
        // gives. The idle lets the started activity be recorded.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        idle();
    }

    @Test
    public void readTheSystemNotices() throws Exception {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_notice_item);
        SystemNoticeActivity notices = next(SystemNoticeActivity.class);
        idle(1000);
        ListView list = notices.findViewById(R.id.listview);
        String shown = rows(list, 2);
        assertTrue(shown, shown.contains("服务器维护通知"));
        // Here the row's text has the title and the time as separate lines, so this checks both
        // fields are shown.
        assertNotNull("the title and time show", row(list, "服务器维护通知\n2026-12-08\n"));
        tapRow(list, 0);
        WebViewActivty page = next(WebViewActivty.class);
        String url = SettingsTest.loaded(page, R.id.slwebview);
        // The notice URL carries the notice's id and the logged-in user's id as query parameters.
        assertEquals("http://api.downloader.example/index.php?m=content&c=index&a=show&catid=7&id=s1&user_id=10001", url);
        assertTrue(SettingsTest.page(url).contains("周五凌晨维护两小时"));
    }

    @Test
    public void readAndSearchTheNews() throws Exception {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_latest_news_item);
        NewsActivity news = next(NewsActivity.class);
        idle(1000);
        ListView list = news.findViewById(R.id.listview_news);
        // The adapter count is checked before the children because rows counts only laid-out
        // children. Each check idles first so loading has time to finish.
        waitFor("the news", () -> { idle(1000); return list.getAdapter().getCount() == 3; });
        String shown = rows(list, 3);
        // Title, date, popularity and views run together within a row. The expected text stops
        // partway through the third row.
        assertTrue(shown, shown.contains("Cytus 新曲包上线2026-12-01人气 12 观看 230\nDeemo 新章节预告2026-12-05人气 8 观看 120\n冬季活动开始"));
        tapRow(list, 1);
        WebViewActivty article = next(WebViewActivty.class);
        String url = SettingsTest.loaded(article, R.id.slwebview);
        assertEquals("http://api.downloader.example/index.php?m=content&c=index&a=show&catid=6&id=n2&user_id=10001", url);
        assertTrue(SettingsTest.page(url).contains("新章节下月上线"));
        // search
        click(news, R.id.imgbtn_news_search);
        SearchActivity search = next(SearchActivity.class);
        // With the field empty the search is refused with a toast.
        click(search, R.id.imgbtn_search_go);
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.edt_search_text, "新章节");
        assertEquals("搜索", ((TextView) search.findViewById(R.id.imgbtn_search_go)).getText().toString());
        click(search, R.id.imgbtn_search_go);
        ListView hits = search.findViewById(R.id.listview_search);
        waitFor("the hits", () -> { idle(1000); return hits.getAdapter().getCount() > 0; });
        shown = rows(hits, 1);
        assertTrue(shown, shown.contains("Deemo 新章节预告2026-12-05人气 8 观看 120"));
        // Only one news item matches the words: n2, the same id that reappears in the tapped hit's
        // URL.
        assertEquals(1, hits.getAdapter().getCount());
        tapRow(hits, 0);
        assertTrue(next(WebViewActivty.class).getIntent().getStringExtra("TAG_URL").contains("id=n2&user_id=10001"));
    }

    @Test
    public void aSecondSearchOpensItsOwnHit() throws Exception {
        loggedIn();
        SearchActivity search = start(SearchActivity.class, new android.content.Intent());
        ListView hits = search.findViewById(R.id.listview_search);
        // Two searches run in turn on the same screen. Each waits for a row with its own words, so
        // the second list has replaced the first before the tap.
        for (String words : new String[]{"新章节", "Cytus"}) {
            type(search, R.id.edt_search_text, words);
            click(search, R.id.imgbtn_search_go);
            waitFor("the hits", () -> { idle(1000); return row(hits, words) != null; });
        }
        // Tapping the first hit must open n1, the Cytus item, and not the earlier search's n2.
        tapRow(hits, 0);
        assertTrue(next(WebViewActivty.class).getIntent().getStringExtra("TAG_URL").contains("id=n1&user_id=10001"));
    }
}
