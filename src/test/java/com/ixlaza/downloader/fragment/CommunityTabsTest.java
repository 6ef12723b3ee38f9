/*
 * Drives the community content of the logged-in shell on a tall screen. The first test waits for
 * the home hot-topic list, checks which topics are listed and that the banner is present, then
 * opens topic t2. group logs in, switches to the second tab, waits for the hot groups and opens
 * the named group. It is public and static so other tests can reuse it. The last two tests use it
 * to check a group page's title, topic count and filtering, and then to pin and hide topics
 * through the long-press dialog.
 */
package com.ixlaza.downloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ForumActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.PostDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shell's community tabs: the hot feed and the hot groups with a group's page. */
@Config(qualifiers = "h2000dp")   // a tall screen: every row of the short lists is on it
public class CommunityTabsTest extends AppTest {

    @Test
    public void hotFeedHidesBannedAuthorsAndOpensATopic() {
        MainActivity1 main = loggedIn();
        idle(1000);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The list fills later, so the other rows are asserted only after this row has appeared.
        waitFor("the hot topics", () -> row(list, "Cytus 新曲包评测") != null);
        assertNotNull(row(list, "Deemo 剧情整理"));
        assertNull("a banned user's topic is hidden", row(list, "低价代练"));
        assertNotNull("the banner shows the recommends", main.findViewById(R.id.viewPager));

        row(list, "求助：Hard 难度怎么过").findViewById(R.id.line_parent).performClick();
        PostDetailActivity detail = next(PostDetailActivity.class);
        assertEquals("t2", detail.getIntent().getStringExtra("id"));
        idle(1000);
        waitFor("the topic", () -> "求助：Hard 难度怎么过".contentEquals(((TextView) detail.findViewById(R.id.text_title)).getText()));
    }

    /** Logs in, then opens the hot group from the community tab. */
    public static ForumActivity group(String title) {
        MainActivity1 main = loggedIn();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        idle(1000);
        FragmentPageCommunity tab = (FragmentPageCommunity) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home_tab_community_txt));
        ListView groups = (ListView) tab.getView().findViewById(R.id.mListView);
        waitFor("the hot groups", () -> row(groups, "Deemo") != null);
        // The hot list must leave out this group, which this test expects not to be hot.
        assertNull("only hot groups", row(groups, "聚爆Implosion"));
        row(groups, title).findViewById(R.id.content_left).performClick();
        ForumActivity forum = next(ForumActivity.class);
        idle(1000);
        return forum;
    }

    @Test
    public void hotGroupsOpenAGroupWithItsTopics() {
        ForumActivity forum = group("Cytus");
        ListView topics = (ListView) forum.findViewById(R.id.mListView);
        waitFor("the group's topics", () -> row(topics, "Cytus 新曲包评测") != null);
        assertEquals("Cytus", ((TextView) forum.findViewById(R.id.text_title)).getText().toString());
        // "话题 2" is the group's topic count, matching the two topics in the list.
        assertEquals("话题 2", ((TextView) forum.findViewById(R.id.text_group_info)).getText().toString());
        assertNull("another group's topic", row(topics, "Deemo 剧情整理"));

        row(topics, "求助：Hard 难度怎么过").findViewById(R.id.line_parent).performClick();
        assertEquals("t2", next(PostDetailActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aModeratorPinsAndHidesTopicsInTheGroupPage() {
        ForumActivity forum = group("Cytus");
        ListView topics = (ListView) forum.findViewById(R.id.mListView);
        waitFor("the group's topics", () -> row(topics, "Cytus 新曲包评测") != null);

        row(topics, "求助：Hard 难度怎么过").findViewById(R.id.line_parent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_post_3).performClick();
        // row is called twice here; the null check guards the second call until the pinned row
        // appears.
        waitFor("the topic pinned", () -> row(topics, "求助：Hard 难度怎么过") != null
                && row(topics, "求助：Hard 难度怎么过").findViewById(R.id.line_top).getVisibility() == View.VISIBLE);

        row(topics, "Cytus 新曲包评测").findViewById(R.id.line_parent).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_post_2).performClick();
        // Hiding asks for confirmation, so btn_ok on the newest dialog completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor("the topic hidden", () -> row(topics, "Cytus 新曲包评测") == null);
        // The toast is read after the row is gone, so it is the message for the hide.
        assertEquals(forum.getString(R.string.dialog_set_post_6), toast());
    }
}
