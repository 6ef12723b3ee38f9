/*
 * Searches community topics from the hot feed's search button, on an 800dp-tall screen
 * configuration. A keyword typed and confirmed lists the matching topics, and a hit opens its post
 * by id. The keyword is stored in a comma-separated history under FieldUser, newest first and at
 * most five entries. A blank keyword is refused, and a keyword with no hits is not added to the
 * history.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Searching the community's topics from the hot feed's search button. */
@Config(qualifiers = "h800dp")
public class SearchCommunityTest extends AppTest {

    static void search(SearchCommunityActivity s, String keyword) {
        type(s, R.id.edt_search_text, keyword);
        click(s, R.id.search);
    }

    @Test
    public void findsTopicsKeepsTheKeywordAndOpensAHit() {
        MainActivity1 main = loggedIn();
        idle(1000);
        click(main, R.id.imgbtn_search);
        SearchCommunityActivity s = next(SearchCommunityActivity.class);
        ListView hits = (ListView) s.findViewById(R.id.listview);

        search(s, "Deemo");
        // row finds the list row showing this text. The other topic must be absent, which shows
        // the results are filtered.
        waitFor("the hits", () -> row(hits, "Deemo 剧情整理") != null);
        assertNull(row(hits, "Cytus 新曲包评测"));

        row(hits, "Deemo 剧情整理").findViewById(R.id.line_parent).performClick();
        // The hit opens the post with id t3.
        assertEquals("t3", next(PostDetailActivity.class).getIntent().getStringExtra("id"));

        s.finish();   // the keyword is kept for the next search
        click(main, R.id.imgbtn_search);
        SearchCommunityActivity again = next(SearchCommunityActivity.class);
        View history = again.findViewById(R.id.search_history);
        assertEquals("Deemo", ((TextView) history.findViewById(R.id.text_content)).getText().toString());
        // Tapping the history entry runs its keyword again.
        history.findViewById(R.id.item).performClick();
        ListView hits2 = (ListView) again.findViewById(R.id.listview);
        waitFor("the hits", () -> row(hits2, "Deemo 剧情整理") != null);

        click(again, R.id.clear_history_annal);
        // Clearing the history removes every entry view.
        assertEquals(0, ((android.view.ViewGroup) history).getChildCount());
    }

    @Test
    public void anEmptyKeywordOrNoHitSearchesNothing() {
        MainActivity1 main = loggedIn();
        idle(1000);
        click(main, R.id.imgbtn_search);
        SearchCommunityActivity s = next(SearchCommunityActivity.class);
        search(s, "   ");
        assertEquals("请输入要搜索的内容", toast());
        search(s, "没有这个");
        waitFor("no hits", () -> s.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // A keyword with no hits leaves the history empty.
        assertEquals(0, ((android.view.ViewGroup) s.findViewById(R.id.search_history)).getChildCount());
    }

    @Test
    public void aKeywordAfterFiveDropsTheOldest() {
        MainActivity1 main = loggedIn();
        idle(1000);
        com.ixlaza.downloader.IxlazaAPP app = (com.ixlaza.downloader.IxlazaAPP) main.getApplication();
        app.setVal("FieldUser", "search_history", "Cytus,剧情,评测,新曲,攻略");   // five earlier searches
        click(main, R.id.imgbtn_search);
        SearchCommunityActivity s = next(SearchCommunityActivity.class);
        ListView hits = (ListView) s.findViewById(R.id.listview);
        search(s, "Deemo");
        waitFor("the hits", () -> row(hits, "Deemo 剧情整理") != null);
        // Five earlier keywords plus Deemo make six. Deemo goes in front and the oldest, 攻略, is
        // dropped, leaving five.
        assertEquals("Deemo,Cytus,剧情,评测,新曲", app.getVal("FieldUser", "search_history"));
    }
}
