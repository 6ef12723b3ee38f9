/*
 * Robolectric tests that drive the topic screen, PostDetailActivity, as a user would: fromFeed
 * taps a topic in the shell's hot feed and waits until both the floors and the topic header have
 * loaded. Small static helpers (menu, pullAtEnd, show, first, entry, pick) turn gestures and
 * dialog taps into single calls shared by the tests. Several tests finish the screen and reopen
 * the same topic from the same shell to check what the server kept. Every dialog is reached
 * through ShadowDialog.getLatestDialog, so a dialog tap has to follow the step that showed that
 * dialog.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.view.scan.ScanImageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A topic and its floors, replies, likes, favourites and reports, deletion and moderation. */
@Config(qualifiers = "h800dp")
public class PostDetailTest extends AppTest {

    /** Logs in, then opens the topic from the hot feed. */
    static PostDetailActivity fromFeed(String title) {
        // Each call gets a fresh shell from loggedIn(); tests that reopen a topic keep one
        // MainActivity1 and use the overload instead.
        return fromFeed(loggedIn(), title);
    }

    /** Opens the topic from the shell's hot feed. */
    static PostDetailActivity fromFeed(MainActivity1 main, String title) {
        // Gives the shell's feed time to fetch before its list is looked up.
        idle(1000);
        ListView feed = (ListView) main.findViewById(R.id.listview);
        waitFor("the hot topics", () -> row(feed, title) != null);
        // The click goes to the row's line_parent view; next then picks up the PostDetailActivity
        // that this tap started.
        row(feed, title).findViewById(R.id.line_parent).performClick();
        PostDetailActivity a = next(PostDetailActivity.class);
        // the floors come first (with the user's role in the topic), then, half a second on, the topic and its header
        waitFor("the first floors", () -> floors(a).getAdapter() != null && floors(a).getAdapter().getCount() > 1);
        // One second covers that half-second delay before the header is checked.
        idle(1000);
        // Returns only once the header title equals the tapped title exactly.
        waitFor("the topic", () -> title.contentEquals(((TextView) a.findViewById(R.id.text_title)).getText()));
        return a;
    }

    /** The topic's like count in the bar at the bottom. */
    static TextView likes(PostDetailActivity a) {
        // The lookup is scoped to line_praise_msg because floor rows carry their own text_praise,
        // which the floor-like checks read from a row.
        return (TextView) a.findViewById(R.id.line_praise_msg).findViewById(R.id.text_praise);
    }

    static ListView floors(PostDetailActivity a) {
        // Floor counts in every test are read as getAdapter().getCount() - 1: one adapter entry is
        // not a floor, so a page of ten floors gives a count of 11.
        return (ListView) a.findViewById(R.id.mListView);
    }

    /** Picks an entry of the "..." menu at the top. */
    static void menu(PostDetailActivity a, int id) {
        // The red three-dot button shows the menu as a dialog, so the entry is looked up in the
        // latest dialog right after.
        click(a, R.id.btn_3point_red);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Lets the work posted by the entry's click run before the caller checks its result.
        idle();
    }

    /** The user scrolls to the end of the floors and pulls once more there. */
    static void pullAtEnd(ListView list) {
        // Starting from the top makes every call scroll the whole list, whatever an earlier step
        // left selected.
        list.setSelection(0);
        idle(100);
        // At most 20 swipes are tried to reach the end; the extra swipe after the loop is the pull
        // at the bottom that asks for more floors or brings the no-more toast.
        for (int i = 0; i < 20 && !atEnd(list); i++) swipeUp(list);
        swipeUp(list);
    }

    /** The user scrolls the list until a row shows the text. */
    static View show(ListView list, String text) {
        // Selecting positions one by one from 0 gets rows bound until one with the text is on
        // screen; if none shows after every position, the method returns null.
        for (int i = 0; i < list.getCount() && row(list, text) == null; i++) {
            list.setSelection(i);
            idle(50);
        }
        return row(list, text);
    }

    static boolean atEnd(ListView list) {
        // Both parts are needed: the last adapter position must be visible and its view's bottom
        // flush with the list's height, so a partly shown last row does not count as the end.
        return list.getLastVisiblePosition() == list.getCount() - 1 && list.getChildAt(list.getChildCount() - 1).getBottom() == list.getHeight();
    }

    /** The first shown view of the class under the root. */
    static <T extends View> T first(View root, Class<T> cls) {
        // Breadth-first, so of several matches the shallowest wins, and among siblings the earlier
        // child; hidden views are skipped but their children are still searched.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(root);
        while (!q.isEmpty()) {
            View v = q.poll();
            if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE) return cls.cast(v);
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    @Test
    public void readsFloorsPagedOnlyTheAuthorReversedAndZoomsImages() {
        PostDetailActivity a = fromFeed("求助：Hard 难度怎么过");
        ListView list = floors(a);
        waitFor("the first page", () -> row(list, "先练节奏，再看谱面") != null);
        // The first page is checked before any pull, so ten is the page size the later counts
        // build on.
        assertEquals("ten floors a page", 10, list.getAdapter().getCount() - 1);

        pullAtEnd(list);   // the next page
        // Twelve floors in all: the second page brings just two more.
        waitFor("the last floors", () -> list.getAdapter().getCount() - 1 == 12);
        pullAtEnd(list);   // nothing after the last floor
        // The no-more toast, the last floor still present and an unchanged count of 12 show the
        // extra pull fetched nothing.
        assertEquals(a.getString(R.string.text_no_more), toast());
        assertNotNull(row(list, "大家加油"));
        assertEquals(12, list.getAdapter().getCount() - 1);

        click(a, R.id.btn_top_host);   // only the author's floors
        // The author-only view lists six floors.
        waitFor("the author's floors", () -> list.getAdapter().getCount() - 1 == 6);
        list.setSelection(0);
        idle(100);
        // After scrolling back to the top, a floor by another user is absent and a floor by the
        // author present.
        assertNull(row(list, "先练节奏，再看谱面"));
        assertNotNull(row(list, "第三首的节奏是三连音"));
        click(a, R.id.btn_top_host);
        // Turning the filter off reloads from the first page, so the count is back to ten, not
        // twelve.
        waitFor("every floor again", () -> list.getAdapter().getCount() - 1 == 10);

        menu(a, R.id.btn_seriation);   // newest first: floors 12 down to 3 on the first page
        // Both checks are needed: the last floor now shows and the floor that led the normal first
        // page is gone.
        waitFor("the floors reversed", () -> row(list, "大家加油") != null && row(list, "先练节奏，再看谱面") == null);

        menu(a, R.id.btn_2page);   // jump to a floor
        Dialog jump = ShadowDialog.getLatestDialog();
        ((TextView) jump.findViewById(R.id.edit_jump)).setText("5");
        // layout_down confirms the jump with 5 in the field.
        jump.findViewById(R.id.layout_down).performClick();
        // The list now holds floor 5 and no longer holds the last floor, which the reversed page
        // had shown.
        waitFor("the floors from 5 on", () -> row(list, "慢速练习有用吗") != null && row(list, "大家加油") == null);

        row(list, "慢速练习有用吗").findViewById(R.id.text_content).performLongClick();   // copy a floor's text
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
        // The copied text is read back from the platform clipboard, so the check covers the whole
        // copy, not just the menu tap.
        android.content.ClipboardManager clip = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("慢速练习有用吗", clip.getText().toString());

        // The floor's picture view is found by class inside the row, taking the shallowest visible
        // one.
        first(row(list, "慢速练习有用吗"), com.selrivio.view.MySimpleDraweeView.class).performClick();
        ScanImageActivity zoom = next(ScanImageActivity.class);
        // The viewer opened from this floor's picture is expected to title itself 1/1.
        assertEquals("1/1", ((TextView) zoom.findViewById(R.id.text_title)).getText().toString());
    }

    /** In the picker: the camera folder, then the first n photos (one tap each), then done. */
    static void pick(SelectPhotoActivity picker, int n) {
        // The folder list is found as the first visible ListView under the picker's body view.
        android.widget.ListView folders = first(picker.findViewById(R.id.body), android.widget.ListView.class);
        waitFor("the albums", () -> folders.getChildCount() > 0);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        idle();
        android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.gridview);
        // At least n photos must be bound before tapping, as the taps take grid children by index.
        waitFor("the photos", () -> grid.getChildCount() >= n);
        for (int i = 0; i < n; i++) {
            // Position and id are both i; idle after each tap lets the picker count it before the
            // next.
            grid.performItemClick(grid.getChildAt(i), i, i);
            idle();
        }
    }

    @Test
    public void repliesToTheTopicAndToAFloorWithPhotos() throws Exception {
        // Called with 7, one more than the six photos a reply may carry, so that pick can tap
        // seven.
        com.ixlaza.downloader.DevicePhotos.put(7);
        PostDetailActivity a = fromFeed("Cytus 新曲包评测");
        ListView list = floors(a);
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 4);

        click(a, R.id.line_msg);   // reply to the topic
        type(a, R.id.edit_pinglun, "我也卡在第三首");
        click(a, R.id.btn_send_song);
        // The reply becomes a fifth floor, and the success toast follows.
        waitFor("the new floor", () -> list.getAdapter().getCount() - 1 == 5);
        assertEquals(a.getString(R.string.text_operation_1), toast());

        show(list, "多练几遍就好").findViewById(R.id.ll_head).performClick();   // reply to floor 4
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reply).performClick();
        idle();
        // Replying to a floor prefills the author's handle and a trailing space; the text is
        // appended so that prefix stays.
        assertEquals("@小明 ", ((TextView) a.findViewById(R.id.edit_pinglun)).getText().toString());
        ((TextView) a.findViewById(R.id.edit_pinglun)).append("谢谢");
        click(a, R.id.btn_reply_plus);   // and six photos
        click(a, R.id.line_pic);
        SelectPhotoActivity picker = next(SelectPhotoActivity.class);
        // Seven taps: the seventh is refused with the six-photo toast.
        pick(picker, 7);
        assertEquals("您最多可以添加6张照片", toast());
        click(picker, R.id.btn_update);
        returnTo(a, picker);
        // Six chosen and none left confirms the seventh tap was dropped.
        assertEquals("已选择6张，还可添加0张", ((TextView) a.findViewById(R.id.text_select_num)).getText().toString());
        click(a, R.id.btn_block);   // the first photo's 打码, kept as it is
        BlockActivity block = next(BlockActivity.class);
        click(block, R.id.btn_ok);
        returnTo(a, block);
        // After BlockActivity returns with nothing changed, the first photo's view still carries
        // an old path.
        assertNotNull(((com.selrivio.view.ImgPhotoLarge) a.findViewById(R.id.img_1)).p.oldPath);
        click(a, R.id.btn_add);
        // With six photos in place, adding more is refused with the maximum toast.
        assertEquals(a.getString(R.string.text_topic_content_pic_max_num), toast());
        click(a, R.id.btn_send_song);
        waitFor("the floor with photos", () -> list.getAdapter().getCount() - 1 == 6);
        // Position 6 is the newest floor: six floors plus the one entry that is not a floor give
        // positions 0 to 6.
        com.selrivio.model.topic.Poster p = (com.selrivio.model.topic.Poster) list.getAdapter().getItem(6);
        // The content keeps the prefilled handle ahead of the appended text.
        assertEquals("@小明 谢谢", p.content);
        assertEquals(6, p.images.size());
        // The reply records floor 4 as the floor it answers.
        assertEquals(4, p.replied_floor);
    }

    @Test
    public void likesFavoursAndReportsATopicAndLikesAFloor() {
        // The shell is kept so the topic can be reopened from the same feed later.
        MainActivity1 main = loggedIn();
        PostDetailActivity a = fromFeed(main, "Cytus 新曲包评测");
        ListView list = floors(a);
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 4);
        // A fresh topic starts at no likes.
        assertEquals("0", likes(a).getText().toString());

        // The topic like shows at once, with no wait, while the favourite below has to be awaited.
        click(a, R.id.imgbtn_praise);
        assertEquals("1", likes(a).getText().toString());
        click(a, R.id.btn_top_collect);
        waitFor("the favourite", () -> a.findViewById(R.id.btn_top_collect).isSelected());
        assertEquals(a.getString(R.string.text_favor_1), toast());
        menu(a, R.id.btn_report);
        waitFor("the report", () -> "举报成功，我们会尽快处理".equals(toast()));
        // The floor like is a separate counter, read from that row's own text_praise.
        show(list, "谢谢分享").findViewById(R.id.ll_likes).performClick();
        waitFor("the floor's like", () -> "1".contentEquals(((TextView) row(list, "谢谢分享").findViewById(R.id.text_praise)).getText()));

        a.finish();   // the server kept them: open the topic again
        PostDetailActivity again = fromFeed(main, "Cytus 新曲包评测");
        // Reopened, the topic like, the favourite state and the floor like all come back as they
        // were left.
        assertEquals("1", likes(again).getText().toString());
        assertTrue(again.findViewById(R.id.btn_top_collect).isSelected());
        ListView floors = floors(again);
        waitFor("the floors", () -> show(floors, "谢谢分享") != null);
        assertEquals("1", ((TextView) row(floors, "谢谢分享").findViewById(R.id.text_praise)).getText().toString());

        click(again, R.id.imgbtn_praise);   // unlike
        assertEquals("0", likes(again).getText().toString());
    }

    @Test
    public void rewardsAFloorWithCoinsAndSeesItInItsRewards() {
        MainActivity1 main = loggedIn();
        PostDetailActivity a = fromFeed(main, "Cytus 新曲包评测");
        ListView list = floors(a);
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 4);
        show(list, "谢谢分享").findViewById(R.id.ll_head).performClick();   // 小红's floor: its menu, "打赏", two coins
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_given).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reward_2).performClick();
        // The reward is confirmed here only by its toast; the reopened topic below shows who gave
        // it.
        waitFor("the reward", () -> "打赏成功".equals(toast()));

        a.finish();   // opened again, the floor tells who rewarded it
        PostDetailActivity again = fromFeed(main, "Cytus 新曲包评测");
        ListView floors = floors(again);
        waitFor("the floors", () -> show(floors, "谢谢分享") != null);
        // The reward line puts the giver's name and the amount on one line, with two spaces
        // between.
        assertEquals("玩家一号  打赏2个香蕉", ((TextView) row(floors, "谢谢分享").findViewById(R.id.text_reward)).getText().toString());

        // the floor's rewards list (RewardActivity, which no screen opens), for its post r1
        com.selrivio.activity.RewardActivity rewards = start(com.selrivio.activity.RewardActivity.class,
                new android.content.Intent().putExtra("postId", "r1"));
        // The rewards list uses the same mListView id as the floors list, here inside
        // RewardActivity.
        ListView given = (ListView) rewards.findViewById(R.id.mListView);
        // In this list, name and amount sit on two lines of one row.
        waitFor("the rewards", () -> row(given, "玩家一号\n打赏了2个香蕉") != null);
    }

    @Test
    public void aFloorsMenuOpensItsAuthorsProfileAndLetters() {
        PostDetailActivity a = fromFeed("Cytus 新曲包评测");
        ListView list = floors(a);
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 4);
        show(list, "谢谢分享").findViewById(R.id.ll_head).performClick();   // 小红's floor: "查看资料"
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_look_up).performClick();
        // Picking an entry must close the floor menu before the profile opens.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        OtherIndexCenterActivity center = next(OtherIndexCenterActivity.class);
        // The name view may not be there at first, hence the null check before its text is
        // compared.
        waitFor("her profile", () -> center.findViewById(R.id.text_user_name) != null
                && "小红".contentEquals(((TextView) center.findViewById(R.id.text_user_name)).getText()));

        show(list, "谢谢分享").findViewById(R.id.ll_head).performClick();   // "私信"
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_letter).performClick();
        com.selrivio.activity.MyLettersConversations letters = next(com.selrivio.activity.MyLettersConversations.class);
        // The conversation is titled with the floor author's name.
        assertEquals("小红", ((TextView) letters.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void aTopicOrFloorThatIsGoneClosesTheScreen() {
        MainActivity1 main = loggedIn();
        // A view link with topic id t99 opens the screen directly, without going through the feed.
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("ixlaza://topic?id=t99"));
        PostDetailActivity gone = start(PostDetailActivity.class, link);   // server code 5000
        idle(1000);
        // The screen finishes itself and explains why with the not-exist toast.
        waitFor("the notice", () -> gone.isFinishing());
        assertEquals(gone.getString(R.string.text_topic_not_exsit_info), toast());

        PostDetailActivity a = fromFeed(main, "Cytus 新曲包评测");   // the topic open twice
        // a is finished before b opens, yet its list is still used below, so the deletion goes
        // through a while b keeps the floors it had loaded.
        a.finish();
        PostDetailActivity b = fromFeed(main, "Cytus 新曲包评测");
        ListView list = floors(a);
        show(list, "第三首太难了").findViewById(R.id.ll_head).performClick();   // one's own floor, deleted in one
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Four floors drop to three once the delete is confirmed.
        waitFor("the floor deleted", () -> list.getAdapter().getCount() - 1 == 3);
        ListView stale = floors(b);   // then again in the other: server code 5001
        show(stale, "第三首太难了").findViewById(R.id.ll_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_trash).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The same delete from b, whose list still shows the floor, closes b with the same notice
        // as a missing topic.
        waitFor("the notice", () -> b.isFinishing());
        assertEquals(b.getString(R.string.text_topic_not_exsit_info), toast());
    }

    @Test
    public void checksTheReplyAndTheFloorToJumpTo() {
        PostDetailActivity a = fromFeed("Cytus 新曲包评测");
        ListView list = floors(a);
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 4);

        click(a, R.id.line_msg);
        click(a, R.id.btn_send_song);
        // An empty reply is refused with the prompt toast.
        assertEquals("请输入内容", toast());
        StringBuilder tooLong = new StringBuilder();
        // A 1001-character reply must be refused with the format hint.
        for (int i = 0; i < 1001; i++) tooLong.append('a');
        type(a, R.id.edit_pinglun, tooLong.toString());
        click(a, R.id.btn_send_song);
        assertEquals(a.getString(R.string.text_topic_reply_content_format_hint_2), toast());

        // Each pair is the typed floor and the toast it must bring: text that is no number, 60 in
        // a topic of four floors, and 0.
        String[][] jumps = {{"abc", "请输入要跳转的楼层"}, {"60", a.getString(R.string.text_jump_5)}, {"0", a.getString(R.string.text_topic_title_format_hint1)}};
        for (String[] j : jumps) {
            menu(a, R.id.btn_2page);
            Dialog jump = ShadowDialog.getLatestDialog();
            ((TextView) jump.findViewById(R.id.edit_jump)).setText(j[0]);
            jump.findViewById(R.id.layout_down).performClick();
            idle();
            assertEquals(j[1], toast());
        }
        // None of the refused jumps changed the list, so the four floors from the top are still
        // there.
        waitFor("the floors from the top", () -> list.getAdapter().getCount() - 1 == 4);
    }

    /** The view in the dialog that shows the text. */
    static View entry(Dialog d, String text) {
        // Searches every view in the dialog window breadth-first and returns the first TextView
        // whose whole text equals the given one, or null.
        java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>();
        q.add(d.getWindow().getDecorView());
        while (!q.isEmpty()) {
            View v = q.poll();
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    @Test
    public void moderatesAnotherUsersTopicAndFloors() {
        PostDetailActivity a = fromFeed("求助：Hard 难度怎么过");   // 小红's topic, in the group the user created
        ListView list = floors(a);
        // The topic opens on its first page of ten floors.
        waitFor("the floors", () -> list.getAdapter().getCount() - 1 == 10);

        // Pin, essence and hot recommendation each come from the menu and are awaited by their
        // toasts.
        menu(a, R.id.btn_top);
        waitFor("pinned", () -> a.getString(R.string.dialog_set_post_7).equals(toast()));
        menu(a, R.id.btn_essence);
        waitFor("made essence", () -> "设置精华帖成功".equals(toast()));
        menu(a, R.id.btn_recommend_hot);
        waitFor("recommended", () -> "推荐热门成功".equals(toast()));
        show(list, "第三首的节奏是三连音").findViewById(R.id.ll_head).performClick();   // make her a boatswain
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gm).performClick();
        waitFor("appointed", () -> "任命水手长成功".equals(toast()));

        show(list, "第三首的节奏是三连音").findViewById(R.id.ll_head).performClick();   // gag her, with a reason and a time of one's own
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gag).performClick();
        // reason4 opens a dialog for a reason of one's own; confirming it empty is refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.reason4).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.confirm).performClick();
        assertEquals("请输入删除原因", toast());
        ((TextView) reason.findViewById(R.id.content)).setText("刷屏");
        reason.findViewById(R.id.confirm).performClick();
        // time8 likewise asks for a number of days, which must not be left empty either.
        ShadowDialog.getLatestDialog().findViewById(R.id.time8).performClick();
        Dialog days = ShadowDialog.getLatestDialog();
        days.findViewById(R.id.confirm).performClick();
        assertEquals("请输入禁言天数", toast());
        ((TextView) days.findViewById(R.id.content)).setText("30");
        days.findViewById(R.id.confirm).performClick();
        waitFor("the gag", () -> "禁言成功".equals(toast()));

        show(list, "慢速练习有用吗").findViewById(R.id.ll_head).performClick();   // delete one of her floors
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_trash).performClick();
        // A listed reason deletes at once, with no further confirm; ten floors become nine.
        ShadowDialog.getLatestDialog().findViewById(R.id.reason1).performClick();
        waitFor("the floor deleted", () -> list.getAdapter().getCount() - 1 == 9);

        menu(a, R.id.btn_move);   // move the topic to Deemo
        Dialog move = ShadowDialog.getLatestDialog();
        waitFor("the groups", () -> entry(move, "Deemo") != null);
        ((View) entry(move, "Deemo").getParent()).performClick();
        waitFor("moved", () -> "移动成功".equals(toast()));
        waitFor("the topic in Deemo", () -> {   // the first floor, shown again, names the new group
            // Scrolling to the end first lets show() bring the first floor back into view from the
            // top.
            list.setSelection(list.getCount() - 1);
            idle(50);
            return "Deemo".contentEquals(((TextView) show(list, "第三首一直过不去").findViewById(R.id.tv_group_name)).getText());
        });

        list.setSelection(0);   // delete her topic
        idle(100);
        // The delete-topic button is taken from the activity's views, and reason2 in the dialog
        // that follows completes the deletion.
        a.findViewById(R.id.btn_set_delete_topic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reason2).performClick();
        waitFor("the topic deleted", () -> a.isFinishing());
        assertEquals(a.getString(R.string.text_sure_delete_topic_success), toast());
        // Besides the toast, the finished screen leaves result code 305 set, read through its
        // Robolectric shadow.
        assertEquals(305, org.robolectric.Shadows.shadowOf(a).getResultCode());
    }
}
