/*
 * Tests the "my topics" screen's two fragments: the user's own topics and favourites. Static
 * helpers open the screen from the shell's menu, find a fragment's view by class and confirm the
 * app's SweetAlert dialog. Each test deletes or unfavours a topic, either from a list or from
 * PostDetailActivity. It then reopens the screen with myTopics to check the stored state as well
 * as the list.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.MyTopicFragment;
import com.ixlaza.downloader.fragment.TopicCollectFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My topics and my favourites, and deleting one's own topic from its page. */
public class MyTopicTest extends AppTest {

    /** Opens "my topics" from the shell's menu. */
    static MyTopicActivity myTopics(MainActivity1 main) {
        main.findViewById(R.id.home_my_topic_item).performClick();
        MyTopicActivity mine = next(MyTopicActivity.class);
        // A fixed idle lets the fragments attach and start loading before callers look them up
        // with page.
        idle(1000);
        return mine;
    }

    static View page(MyTopicActivity mine, Class<? extends Fragment> cls) {
        // Fragments are matched by class, not by tag or position. The first match wins, and the
        // result is null when no such fragment is attached.
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        return null;
    }

    static void confirm() {
        // Takes whatever dialog was shown last, so it must be called right after the action that
        // opens the confirmation. The idle then gives the request time to finish.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(2000);
    }

    static ListView list(MyTopicActivity mine, Class<? extends Fragment> page) {
        return (ListView) page(mine, page).findViewById(R.id.listview);
    }

    static boolean empty(MyTopicActivity mine, Class<? extends Fragment> page) {
        // Emptiness is read from the empty view's visibility, which is what the user sees, rather
        // than from the adapter count.
        return page(mine, page).findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsOwnTopicsOpensAndDeletesOne() {
        MainActivity1 main = loggedIn();
        MyTopicActivity mine = myTopics(main);
        ListView list = list(mine, MyTopicFragment.class);
        waitFor("my topics", () -> row(list, "聚爆 Boss 打法") != null);
        // Only the logged-in user's topics appear, so another user's seeded topic must be absent.
        assertNull("another's topic", row(list, "Cytus 新曲包评测"));

        row(list, "聚爆 Boss 打法").findViewById(R.id.line_parent).performClick();
        // The row opens the topic by its id, passed as the "id" extra.
        assertEquals("t5", next(PostDetailActivity.class).getIntent().getStringExtra("id"));

        row(list, "聚爆 Boss 打法").findViewById(R.id.delete_icon).performClick();
        confirm();
        // The wait needs both the row gone and the empty view shown, since this user has just the
        // one topic.
        waitFor("the topic gone", () -> row(list, "聚爆 Boss 打法") == null && empty(mine, MyTopicFragment.class));
        mine.finish();
        // A fresh screen loads the list again, so an empty list there shows the delete was not
        // only local.
        MyTopicActivity again = myTopics(main);   // the server deleted it
        waitFor("no topics", () -> empty(again, MyTopicFragment.class));
    }

    @Test
    public void deletesOwnTopicFromItsPage() {
        MainActivity1 main = loggedIn();
        MyTopicActivity mine = myTopics(main);
        ListView list = list(mine, MyTopicFragment.class);
        waitFor("my topics", () -> row(list, "聚爆 Boss 打法") != null);
        row(list, "聚爆 Boss 打法").findViewById(R.id.line_parent).performClick();
        PostDetailActivity topic = next(PostDetailActivity.class);
        idle(1000);
        // The wait on the delete button's visibility marks that the topic page has loaded.
        waitFor("the topic", () -> topic.findViewById(R.id.btn_topic_delete).getVisibility() == View.VISIBLE);

        // btn_set_delete_topic is clicked while btn_topic_delete is the one watched above. After
        // confirming, the page finishes itself and shows the success toast.
        topic.findViewById(R.id.btn_set_delete_topic).performClick();
        confirm();
        waitFor("the topic deleted", () -> topic.isFinishing());
        assertEquals(topic.getString(R.string.text_sure_delete_topic_success), toast());
        mine.finish();
        MyTopicActivity again = myTopics(main);
        waitFor("no topics", () -> empty(again, MyTopicFragment.class));
    }

    @Test
    public void listsFavouritesOpensAndUnfavoursOne() {
        MainActivity1 main = loggedIn();
        MyTopicActivity mine = myTopics(main);
        click(mine, R.id.txt_collection_top);
        idle(1000);
        ListView list = list(mine, TopicCollectFragment.class);
        waitFor("my favourites", () -> row(list, "Deemo 剧情整理") != null);

        row(list, "Deemo 剧情整理").findViewById(R.id.line_parent).performClick();
        PostDetailActivity topic = next(PostDetailActivity.class);
        idle(1000);
        // A favoured topic opens with its favourite button selected.
        waitFor("the favoured topic", () -> topic.findViewById(R.id.btn_top_collect).isSelected());

        row(list, "Deemo 剧情整理").findViewById(R.id.delete_icon).performClick();
        confirm();
        waitFor("the favourite gone", () -> row(list, "Deemo 剧情整理") == null && empty(mine, TopicCollectFragment.class));
        mine.finish();
        MyTopicActivity again = myTopics(main);
        // The tab is clicked again because a new screen opens on the user's own topics.
        click(again, R.id.txt_collection_top);
        idle(1000);
        waitFor("no favourites", () -> empty(again, TopicCollectFragment.class));
    }
}
