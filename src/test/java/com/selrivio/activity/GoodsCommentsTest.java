/*
 * Checks a good's comment list and its experience-report list, both reached from the good's
 * product page. headphones opens the first good of the mall tab and waits until both section
 * headings show their counts; the full lists are opened from there. rows and row count and index
 * adapter rows past the pull list's header, and menu opens a row's action dialog. The reply test
 * chains these steps: it reads two comments, replies to the first, refreshes, and then reports the
 * comment that has become the third.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.ProductReviews;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A good's comments (reply, report) and experience reports, from its product page. */
public class GoodsCommentsTest extends AppTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }


    /** The first category block's first good (游戏耳机, two comments, one report), from the shell's mall tab. */
    private static ProductReviews headphones() {
        MainActivity1 main = loggedIn();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Child 3 of the tab widget is the mall tab; the further 800 ms idle lets its delayed load
        // run before the wait.
        tabs.getTabWidget().getChildAt(3).performClick();
        idle();
        idle(800);
        // The block counts as ready only once its tag is set, so the tap lands on a bound good.
        waitFor("the mall", () -> main.findViewById(R.id.ll_man_1) != null && main.findViewById(R.id.ll_man_1).getTag() != null);
        main.findViewById(R.id.ll_man_1).performClick();
        ProductReviews p = next(ProductReviews.class);
        idle(800);
        // Each heading gains a full-width bracket once its count is filled in, which marks both
        // lists as loaded.
        waitFor("the comments and reports", () -> text(p.getWindow().getDecorView(), R.id.tv_tag_comments).contains("（")
                && text(p.getWindow().getDecorView(), R.id.tv_tag_report).contains("（"));
        return p;
    }

    /** The rows the list's adapter holds, without the pull list's header and footer. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // getChildAt indexes laid-out children, so i matches an adapter row only while the list
        // sits at its top with the header first.
        return list.getChildAt(list.getHeaderViewsCount() + i);
    }

    private static ListView comments(ProductReviews p) {
        p.findViewById(R.id.tv_more_comments).performClick();
        ShoppingMallComments all = next(ShoppingMallComments.class);
        idle(500);
        ListView list = all.findViewById(R.id.mListView);
        // Waits for the row's view to hold a content field, not just for data, so that row(list,
        // 0) reads a bound view.
        waitFor("the comments", () -> rows(list) > 0 && row(list, 0) != null && row(list, 0).findViewById(R.id.content) != null);
        return list;
    }

    private static Dialog menu(ListView list, int i) {
        row(list, i).findViewById(R.id.lv_parent).performClick();   // the row's content, the whole row
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // If the tap opened nothing, this would be an older dialog, so it must be showing.
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void readAllCommentsReplyToOneAndReportAnother() {
        ProductReviews p = headphones();
        ListView list = comments(p);
        assertEquals(2, rows(list));
        assertEquals("有点重。", text(row(list, 0), R.id.content));
        assertEquals("小红", text(row(list, 0), R.id.tuname));
        assertEquals("音质不错，发货快。", text(row(list, 1), R.id.content));

        Dialog d = menu(list, 0);
        d.findViewById(R.id.btn_reply).performClick();
        idle();
        assertFalse(d.isShowing());
        CreateGoodsComment reply = next(CreateGoodsComment.class);
        reply.findViewById(R.id.btn_edit).performClick();   // nothing written yet
        idle();
        assertEquals("请输入评价内容", toast());
        type(reply, R.id.edit, "谢谢，耳机确实偏重一点");
        click(reply, R.id.img4);
        assertEquals("满意", text(reply.getWindow().getDecorView(), R.id.info));
        click(reply, R.id.btn_edit);
        waitFor("the reply sent", reply::isFinishing);
        assertEquals("评价成功", toast());
        ((ShoppingMallComments) list.getContext()).onRefresh();   // the list pulled down: its rows are bound again
        // The two comments plus the reply make three, and the reply sorts first.
        waitFor("the reply in the list", () -> rows(list) == 3);
        idle(100);
        assertEquals("谢谢，耳机确实偏重一点", text(row(list, 0), R.id.content));

        ListView again = comments(p);
        assertEquals(3, rows(again));
        assertEquals("谢谢，耳机确实偏重一点", text(row(again, 0), R.id.content));
        // The reply is shown under the logged-in player's name.
        assertEquals("玩家一号", text(row(again, 0), R.id.tuname));

        // With the reply on top, the earlier second comment, 音质不错，发货快。, has moved to index 2; that
        // is the one reported.
        Dialog m = menu(again, 2);
        m.findViewById(R.id.btn_report).performClick();
        // The report closes the menu dialog before its toast is checked.
        waitFor("the report sent", () -> !m.isShowing());
        assertEquals("举报成功", toast());
    }

    @Test
    public void experienceReportsOfTheGood() {
        ProductReviews p = headphones();
        p.findViewById(R.id.tv_more_report).performClick();
        ShoppingMallReport reports = next(ShoppingMallReport.class);
        ListView list = reports.findViewById(R.id.mListView);
        waitFor("the reports", () -> rows(list) > 0 && row(list, 0) != null && row(list, 0).findViewById(R.id.text_title) != null);
        // The activity-wide lookup finds the screen's own title, 真实体验, ahead of the row field with
        // the same id, which is read next through the row.
        assertEquals("真实体验", ((TextView) reports.findViewById(R.id.text_title)).getText().toString());
        assertEquals(1, rows(list));
        assertEquals("耳机体验报告", text(row(list, 0), R.id.text_title));
    }
}
