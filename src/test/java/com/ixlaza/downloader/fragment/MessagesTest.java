/*
 * Tests the shell's message tab on a 1200dp-tall screen, tall enough that all six messages can be
 * counted as laid-out list children at once. It checks one message of each kind and that leaving
 * and reopening the tab clears the unread mark. It also checks that a mention opens its topic at
 * its floor. Then it deletes one message and clears the rest, each through a confirm dialog.
 */
package com.ixlaza.downloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.PostDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shell's message tab. */
@Config(qualifiers = "h1200dp")
public class MessagesTest extends AppTest {

    /**
     * Switches tabs by clicking the tab widget's child at index i, then idles so the tab's load
     * can run.
     */
    static void tab(MainActivity1 main, int i) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
        idle(1000);
    }

    static void confirm() {
        // The dialogs here come from the SweetAlert library, so the confirm button's id comes from
        // that library's R, not the app's.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle(1000);
    }

    @Test
    public void listsRepliesLikesMentionsAndEventsMarksThemReadDeletesAndClears() {
        MainActivity1 main = loggedIn();
        tab(main, 4);
        ListView list = (ListView) main.findViewById(R.id.listview_notice);
        // getChildCount counts laid-out rows, which is why the class asks for a tall screen.
        waitFor("the messages", () -> list.getChildCount() == 6);
        assertNotNull("a reply to my topic", row(list, "回复了我的帖子：聚爆 Boss 打法"));
        assertNotNull("a like", row(list, "小红" + main.getString(R.string.text_praise_num_3) + "“聚爆 Boss 打法”。"));
        assertNotNull("a mention", row(list, "@玩家一号 你也在看 Deemo？"));
        assertNotNull("an event", row(list, "你的帖子被设为精华：“聚爆 Boss 打法”"));
        assertNotNull("an event", row(list, "你的帖子“聚爆 Boss 打法”被催更了3次"));
        assertNotNull("a reply to feedback, from no user", row(list, "已经换了更快的线路，谢谢反馈"));

        tab(main, 0);   // back on the tab, the unread ones were marked read
        tab(main, 4);
        // unread is the shell's badge; it must stop showing once the tab has been left and
        // reopened.
        waitFor("no unread mark", () -> main.unread.getVisibility() != View.VISIBLE);

        row(list, "@玩家一号 你也在看 Deemo？").findViewById(R.id.line_content).performClick();
        PostDetailActivity topic = next(PostDetailActivity.class);
        assertEquals("t3", topic.getIntent().getStringExtra("id"));
        // Both the topic id and the floor travel as string extras.
        assertEquals("4", topic.getIntent().getStringExtra("floor"));

        row(list, "你的帖子“聚爆 Boss 打法”被催更了3次").findViewById(R.id.btn_del_long).performClick();
        confirm();
        // row matches by text, so a null for part of the deleted message's text, together with one
        // fewer child, shows it is gone.
        waitFor("the message deleted", () -> row(list, "被催更了") == null && list.getChildCount() == 5);

        click(main, R.id.imgbtn_news_delete);   // clear them all
        confirm();
        waitFor("no messages", () -> main.findViewById(R.id.favor_empty_view).getVisibility() == View.VISIBLE && list.getChildCount() == 0);
    }
}
