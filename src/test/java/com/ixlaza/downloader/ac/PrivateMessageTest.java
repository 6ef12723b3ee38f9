/*
 * Robolectric tests for private messages: inbox() walks from the shell through the notices screen
 * to the message tab's list, and open() enters one conversation from that list. Before the
 * conversation starts, open() pauses the Robolectric choreographer with a 16 ms frame delay, and
 * the later waits use framesUntil, which idles in 50 ms steps until a condition holds or 15
 * seconds of wall time pass. The test reads a conversation, replies, then reopens it through a new
 * inbox to see the reply kept at the end.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.fragment.FragmentPageMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Private messages: the inbox in the notices screen and a conversation. */
public class PrivateMessageTest extends AppTest {

    static ListView inbox(MainActivity1 main) {
        main.findViewById(R.id.home_notice_item).performClick();
        SystemNoticeActivity notices = next(SystemNoticeActivity.class);
        click(notices, R.id.txt_message_top);
        // The tab gets a second to show its fragment before the list is searched.
        idle(1000);
        View page = null;
        // The message page is the FragmentPageMessage among the notices screen's fragments; if
        // several match, the last one's view is used.
        for (Fragment f : notices.getSupportFragmentManager().getFragments()) if (f instanceof FragmentPageMessage) page = f.getView();
        return (ListView) page.findViewById(R.id.listview);
    }

    static ChatActivity open(ListView inbox, String who) {
        framesUntil("the conversations", () -> row(inbox, who) != null);
        View row = row(inbox, who);
        // The adapter position is passed along with the row so the click is reported for that
        // item.
        int position = inbox.getPositionForView(row);
        // The host's part: the conversation lays itself out again after every layout (it lifts its input bar over
        // the keyboard), so frames come at a display's pace here, one each 16 ms that passes, not all at once.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        inbox.performItemClick(row, position, position);
        ChatActivity chat = next(ChatActivity.class);
        idle(100);
        return chat;
    }

    /** Lets frames pass until the condition holds. */
    static void framesUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, 15 seconds ahead, and is checked before each 50 ms
        // idle.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
        }
    }

    @Test
    public void readsTheInboxAndAConversationAndReplies() {
        MainActivity1 main = loggedIn();
        ListView inbox = inbox(main);
        waitFor("the conversations", () -> row(inbox, "谢谢你的攻略") != null);
        assertNotNull(row(inbox, "好啊"));

        ChatActivity chat = open(inbox, "小明");
        assertEquals("小明", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        ListView thread = (ListView) chat.findViewById(R.id.listView);
        framesUntil("the conversation", () -> row(thread, "你好，一起玩吗？") != null && row(thread, "好啊") != null);
        // indexOfChild compares the two rows' places among the list's shown children.
        assertEquals("oldest first", true, thread.indexOfChild(row(thread, "你好，一起玩吗？")) < thread.indexOfChild(row(thread, "好啊")));

        click(chat, R.id.send);
        assertEquals("请输入内容", toast());
        type(chat, R.id.content, "周末见");
        click(chat, R.id.send);
        framesUntil("my reply", () -> row(thread, "周末见") != null);
        // A sent reply empties the input field.
        assertEquals("", ((TextView) chat.findViewById(R.id.content)).getText().toString());

        chat.finish();   // the server kept it: the next reading ends with it
        // A new inbox is opened from the shell, so the conversation is read again.
        ChatActivity again = open(inbox(main), "小明");
        ListView thread2 = (ListView) again.findViewById(R.id.listView);
        framesUntil("the conversation", () -> row(thread2, "周末见") != null);
        assertEquals(true, thread2.indexOfChild(row(thread2, "好啊")) < thread2.indexOfChild(row(thread2, "周末见")));
    }
}
