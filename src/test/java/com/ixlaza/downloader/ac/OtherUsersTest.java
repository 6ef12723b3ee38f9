/*
 * Follows another user's profile from a goods comment and checks the screens around that user: the
 * short and full profile, follow and fan lists, topics and replies, follow, unfollow, block and
 * report. It also sends letters with text, a photo and coins, and receives letters sent over HTTP
 * as that user. Lists are read through their adapters with header rows left out: rows() counts
 * them and row() builds the view for an index, so checks do not depend on layout.
 * profileFromComment() and fullProfile() are the shared entry paths, and each test opens a new
 * screen only after the previous one has loaded.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.activity.MyLettersConversations;
import com.selrivio.activity.SetConversation;
import com.selrivio.activity.SetPersonCenter;
import com.selrivio.activity.ShoppingMallComments;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Another user's profile, reached from a goods comment's user: the profile, the letters screen's settings, the
 * full profile, follow lists, follow, report and block. Then letters to that user with text, a photo and coins.
 */
public class OtherUsersTest extends AppTest {

    /** The rows of a list as its adapter makes them (header rows left out). */
    static int rows(AbsListView lv) {
        // Unwraps a HeaderViewListAdapter so header rows, such as a pull-to-refresh header, are
        // not counted. Returns 0 when no adapter is set yet, which lets waits poll before the list
        // loads.
        Adapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    static View row(AbsListView lv, int i) {
        Adapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        // Builds a fresh view with no view to reuse, so the row reflects the adapter's current
        // data even when it is not laid out. Needs an adapter to be set.
        return a.getView(i, null, lv);
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    /**
     * Casts without checking, so the id must belong to a TextView on that screen.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Logged in, the mall's comments on the headphones (m1), a tap on 小明's comment, "用户信息": his profile. */
    static SetPersonCenter profileFromComment() {
        // Only the login matters here: the comments screen is started directly instead of through
        // the goods screen.
        loggedIn();
        Intent i = new Intent();
        i.putExtra("goods_id", "m1");   // as ProductReviews opens the comments
        ShoppingMallComments comments = start(ShoppingMallComments.class, i);
        AbsListView list = comments.findViewById(R.id.mListView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // the screen loads half a second after it opens
        // The seeded headphones have two comments.
        waitFor("the comments", () -> rows(list) == 2);
        View mine = null;
        // Keeps the last row whose text names the other user. If none matches, the click below
        // throws and the test fails.
        for (int k = 0; k < rows(list); k++) if (text(row(list, k)).contains("小明")) mine = row(list, k);
        mine.findViewById(R.id.lv_parent).performClick();   // the row's content, the whole row
        idle();
        // Tapping the comment opens a dialog, and its user info button opens that user's profile.
        clickIn(ShadowDialog.getLatestDialog(), R.id.btn_userinfo);
        SetPersonCenter profile = next(SetPersonCenter.class);
        // Checks for the view first, because the text is read from a view that may not be inflated
        // when the wait begins.
        waitFor("his profile", () -> profile.findViewById(R.id.text_user_name) != null && "小明".equals(text(profile, R.id.text_user_name)));
        return profile;
    }

    @Test
    public void commentUserProfileFollowListsUnfollowAndReport() {
        SetPersonCenter profile = profileFromComment();
        assertEquals("已关注", text(profile, R.id.btn_atten));   // the seed: player 1 follows 小明
        AbsListView topics = profile.findViewById(R.id.mListView);
        waitFor("his topics", () -> rows(topics) == 3);

        // The letters screen's settings lead to the full profile, a different screen from the
        // short one reached from the comment.
        click(profile, R.id.btn_letters);
        MyLettersConversations letters = next(MyLettersConversations.class);
        click(letters, R.id.btn_more);
        SetConversation settings = next(SetConversation.class);
        click(settings, R.id.rl_user);
        OtherIndexCenterActivity center = next(OtherIndexCenterActivity.class);
        waitFor("the full profile", () -> center.findViewById(R.id.text_user_name) != null && "小明".equals(text(center, R.id.text_user_name)));
        assertEquals("1", text(center, R.id.text_5));   // one fan: player 1
        assertEquals("2", text(center, R.id.text_4));   // follows player 1 and 小红

        click(center, R.id.line4);
        OtherIndexAttentionActivity followings = next(OtherIndexAttentionActivity.class);
        AbsListView fl = followings.findViewById(R.id.mListView);
        waitFor("whom he follows", () -> rows(fl) == 2);
        assertEquals("共2人", text(followings, R.id.text_total));
        // The first two adapter rows are the two followed users, in this order.
        assertTrue(text(row(fl, 0)).contains("玩家一号") && text(row(fl, 1)).contains("小红"));

        click(center, R.id.line2);
        OtherIndexPostActivity his = next(OtherIndexPostActivity.class);
        AbsListView ht = his.findViewById(R.id.mListView);
        waitFor("his topics", () -> rows(ht) == 3);
        click(center, R.id.line1);
        OtherIndexPostReplayActivity replies = next(OtherIndexPostReplayActivity.class);
        AbsListView hr = replies.findViewById(R.id.mListView);
        // Topics and replies come from separate tabs of the full profile, opened one after the
        // other from the same center screen.
        waitFor("his replies", () -> rows(hr) == 5);   // r3, r4, r10, r14 and r17

        click(center, R.id.btn_atten);   // "已关注": asks first
        // The confirm button of the unfollow dialog.
        clickIn(ShadowDialog.getLatestDialog(), R.id.btn_set_post_2);
        waitFor("the unfollow", () -> "关注".equals(text(center, R.id.btn_atten)));
        // The fan count falls from 1 to 0 once player 1 stops following.
        assertEquals("0", text(center, R.id.text_5));
        click(center, R.id.line5);
        OtherIndexFansActivity fans = next(OtherIndexFansActivity.class);
        waitFor("his fans", () -> "共0人".equals(text(fans, R.id.text_total)));

        click(center, R.id.btn_report);
        ReportUserActivity report = next(ReportUserActivity.class);
        type(report, R.id.edit_reason, "发广告");
        click(report, R.id.btn_report);
        // The report screen finishes itself on success, which marks when the toast can be read.
        waitFor("the report", report::isFinishing);
        assertEquals("举报成功", toast());
    }

    /** The camera app takes a picture into the place the screen asked for and returns. */
    static void cameraTakesPicture(Activity screen) throws Exception {
        // The screen's capture request is taken from the application's started-activity queue, so
        // this must run right after the tap that asks for the camera.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 80 by 60 JPEG written with the JVM's ImageIO stands in for what a camera would save.
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        try (OutputStream os = screen.getContentResolver().openOutputStream(out)) {
            ImageIO.write(img, "jpg", os);
        }
        // The result carries no data, so the screen has to read the picture from the URI it passed
        // in EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void lettersWithTextPhotoAndCoins() throws Exception {
        SetPersonCenter profile = profileFromComment();
        click(profile, R.id.btn_letters);
        MyLettersConversations letters = next(MyLettersConversations.class);
        AbsListView list = letters.findViewById(R.id.mListView);

        type(letters, R.id.edit_pinglun, "周末一起打歌吗");
        click(letters, R.id.btn_send_song);
        // Each send adds one row in order: text at index 0, coins at 1, photo at 2.
        waitFor("the letter", () -> rows(list) == 1);
        assertEquals("周末一起打歌吗", text(row(list, 0)).trim());
        // The input is cleared once the letter is sent.
        assertEquals("", text(letters, R.id.edit_pinglun));

        click(letters, R.id.line_reward);
        type(letters, R.id.edit_reward, "5");
        click(letters, R.id.btn_reward);
        waitFor("the coins", () -> rows(list) == 2);
        assertTrue(text(row(list, 1)).contains("你打赏了对方5个金币"));

        click(letters, R.id.btn_reply_plus);
        // The camera entry only appears after the plus button opens the extra panel.
        click(letters, R.id.line_camera);
        cameraTakesPicture(letters);
        waitFor("the photo", () -> rows(list) == 3);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_message).getVisibility());

        // the same conversation, from his full profile's letters screen
        click(letters, R.id.btn_more);
        click(next(SetConversation.class), R.id.rl_user);
        OtherIndexCenterActivity center = next(OtherIndexCenterActivity.class);
        // Also waits for the letters button's listener, because a click before it is set would do
        // nothing.
        waitFor("the full profile", () -> center.findViewById(R.id.btn_letters).hasOnClickListeners() && center.findViewById(R.id.text_user_name) != null);
        click(center, R.id.btn_letters);
        OtherIndexConverActivity conver = next(OtherIndexConverActivity.class);
        AbsListView list2 = conver.findViewById(R.id.mListView);
        // The other screen shows the three letters already sent, so both screens read one
        // conversation.
        waitFor("the conversation", () -> rows(list2) == 3);
        type(conver, R.id.edit_pinglun, "收到请回复");
        click(conver, R.id.btn_send_song);
        waitFor("the second letter", () -> rows(list2) == 4);
        assertEquals("收到请回复", text(row(list2, 3)).trim());
    }

    /** 小明's full profile, as his letters screen's settings open it. */
    static OtherIndexCenterActivity fullProfile(SetPersonCenter profile) {
        // Same path as in the first test: short profile, letters screen, settings, full profile.
        click(profile, R.id.btn_letters);
        click(next(MyLettersConversations.class), R.id.btn_more);
        click(next(SetConversation.class), R.id.rl_user);
        OtherIndexCenterActivity center = next(OtherIndexCenterActivity.class);
        waitFor("the full profile", () -> center.findViewById(R.id.text_user_name) != null && "小明".equals(text(center, R.id.text_user_name)));
        return center;
    }

    @Test
    public void theLettersFollowButtonShowsEachFollowState() {
        SetPersonCenter profile = profileFromComment();   // followed
        click(profile, R.id.btn_letters);
        MyLettersConversations letters = next(MyLettersConversations.class);
        View follow = letters.findViewById(R.id.btn_follow);
        // Compares the resource the background was created from, through Robolectric's drawable
        // shadow, because the button has no text that shows its state.
        waitFor("the followed state", () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.conversation_followed);
        click(letters, R.id.btn_follow);
        waitFor("the unfollow", () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.conversation_follow);
        click(letters, R.id.btn_follow);
        waitFor("the follow", () -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.conversation_followed);
    }

    @Test
    public void ownFollowListsFollowAndUnfollow() {
        // The other user's fan list holds one row, player 1.
        OtherIndexCenterActivity his = fullProfile(profileFromComment());
        click(his, R.id.line5);
        OtherIndexFansActivity hisFans = next(OtherIndexFansActivity.class);
        AbsListView hf = hisFans.findViewById(R.id.mListView);
        waitFor("his fans", () -> rows(hf) == 1);
        assertEquals(View.GONE, row(hf, 0).findViewById(R.id.btn).getVisibility());   // only on one's own lists
        // Tapping the fan's row opens that user's full profile, here the logged-in user's own.
        row(hf, 0).findViewById(R.id.line_content).performClick();
        idle();
        OtherIndexCenterActivity me = next(OtherIndexCenterActivity.class);
        waitFor("my profile", () -> me.findViewById(R.id.text_user_name) != null && "玩家一号".equals(text(me, R.id.text_user_name)));

        click(me, R.id.line4);
        OtherIndexAttentionActivity mine = next(OtherIndexAttentionActivity.class);
        AbsListView ml = mine.findViewById(R.id.mListView);
        waitFor("whom I follow", () -> rows(ml) == 1);
        Button unfollow = row(ml, 0).findViewById(R.id.btn);
        assertEquals("取消关注", unfollow.getText().toString());
        unfollow.performClick();
        // Rebuilds the row from the adapter, so the check sees the new data and not the old button
        // view.
        waitFor("the unfollow", () -> "关注".equals(((Button) row(ml, 0).findViewById(R.id.btn)).getText().toString()));
        click(me, R.id.line4);
        OtherIndexAttentionActivity again = next(OtherIndexAttentionActivity.class);
        // Opening the list again reloads it from the server, where nobody is followed any more.
        waitFor("nobody followed", () -> "共0人".equals(text(again, R.id.text_total)));

        click(me, R.id.line5);   // 小明 still follows me: follow him back from my fans
        OtherIndexFansActivity myFans = next(OtherIndexFansActivity.class);
        AbsListView mf = myFans.findViewById(R.id.mListView);
        waitFor("my fans", () -> rows(mf) == 1);
        Button back = row(mf, 0).findViewById(R.id.btn);
        assertEquals("关注", back.getText().toString());
        back.performClick();
        waitFor("the follow", () -> "取消关注".equals(((Button) row(mf, 0).findViewById(R.id.btn)).getText().toString()));
    }

    @Test
    public void followingsPulledAgainAfterTheLastUnfollowShowNobody() {
        loggedIn();
        // Started directly on the logged-in user's following list, with that user as the extra.
        OtherIndexAttentionActivity mine = start(OtherIndexAttentionActivity.class, new Intent().putExtra("user", com.ixlaza.downloader.IxlazaAPP.user));
        com.selrivio.zero.pullview.PullListView ml = mine.findViewById(R.id.mListView);
        waitFor("whom I follow", () -> rows(ml) == 1);
        row(ml, 0).findViewById(R.id.btn).performClick();
        waitFor("the unfollow", () -> "关注".equals(((Button) row(ml, 0).findViewById(R.id.btn)).getText().toString()));
        ml.getListViewListener().onRefresh();   // the user pulls the list down
        waitFor("nobody followed", () -> "共0人".equals(text(mine, R.id.text_total)));
        idle(1000);   // the list is laid out again
        // Checks the laid-out children and not the adapter, so an old row view still on screen
        // would be caught.
        for (int k = 0; k < ml.getChildCount(); k++) assertTrue("the row of 小明 still shows", !text(ml.getChildAt(k)).contains("小明"));
    }

    @Test
    public void blockTogglesAndReportNeedsReason() {
        SetPersonCenter profile = profileFromComment();
        click(profile, R.id.btn_letters);
        click(next(MyLettersConversations.class), R.id.btn_more);
        SetConversation settings = next(SetConversation.class);
        untilQuiet();   // the user's block and follow state has come: each tap changes the state it read
        click(settings, R.id.rl_black);
        waitFor("the block", () -> "已屏蔽此人的私信".equals(toast()));
        // The screen has read the new state after the first change, so the same row now lifts the
        // block.
        click(settings, R.id.rl_black);   // read again after the change: now it lifts the block
        waitFor("the unblock", () -> "已取消屏蔽".equals(toast()));
        click(settings, R.id.rl_follow);   // followed: the same row unfollows
        waitFor("the unfollow", () -> "已取消关注".equals(toast()));

        click(settings, R.id.rl_report);
        ReportUserActivity report = next(ReportUserActivity.class);
        // A reason of only spaces counts as empty.
        type(report, R.id.edit_reason, "  ");
        click(report, R.id.btn_report);
        assertEquals("请输入举报理由", toast());
        // The screen stays open when the reason is refused.
        assertTrue(!report.isFinishing());
    }

    /** 小明, on his own phone, writes to player 1. */
    static void heWrites(String text) throws Exception {
        // Opens a session as the other user on the test API host, the way his own phone would.
        HttpURLConnection bind = (HttpURLConnection) new URL("http://api.bbs.downloader.example/user/bind").openConnection();
        bind.setDoOutput(true);
        bind.getOutputStream().write("openid=10002".getBytes("UTF-8"));
        // Keeps only the name=value pair of the first Set-Cookie header and drops its attributes.
        // A missing header throws and fails the test.
        String sid = bind.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection send = (HttpURLConnection) new URL("http://api.bbs.downloader.example/im/p2p_send").openConnection();
        send.setDoOutput(true);
        send.setRequestProperty("Cookie", sid);
        // Sends a text letter to receiver 1, with the text URL-encoded so Chinese text survives
        // the form body.
        send.getOutputStream().write(("receiver_id=1&msg_type=1&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, send.getResponseCode());
    }

    @Test
    public void lettersFromTheAppsStartAndArriveWhileOpen() throws Exception {
        SetPersonCenter profile = profileFromComment();   // the app's own settings: its IM host, a poll every 10 s
        // Written before the letters screen opens, so it arrives with the first page.
        heWrites("在吗");
        click(profile, R.id.btn_letters);
        MyLettersConversations letters = next(MyLettersConversations.class);
        AbsListView list = letters.findViewById(R.id.mListView);
        waitFor("the first page", () -> rows(list) == 1);
        type(letters, R.id.edit_pinglun, "你好");
        click(letters, R.id.btn_send_song);
        waitFor("the letter", () -> rows(list) == 2);
        assertEquals("", text(letters, R.id.edit_pinglun));

        heWrites("在的");
        // The letter sent meanwhile does not show until the screen polls again.
        assertEquals(2, rows(list));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // the next poll
        waitFor("his letter", () -> rows(list) == 3);
        assertEquals("在的", text(row(list, 2)).trim());
    }

    @Test
    public void coinsOutOfRangeAreNotSent() {
        OtherIndexCenterActivity his = fullProfile(profileFromComment());
        click(his, R.id.btn_letters);
        OtherIndexConverActivity conver = next(OtherIndexConverActivity.class);
        click(conver, R.id.line_reward);
        // 101 is refused and 100 is accepted, so the upper bound includes 100.
        type(conver, R.id.edit_reward, "101");
        click(conver, R.id.btn_reward);
        waitFor("the refusal", () -> "打赏数量只能在1到100之间".equals(toast()));
        type(conver, R.id.edit_reward, "100");
        click(conver, R.id.btn_reward);
        AbsListView list = conver.findViewById(R.id.mListView);
        // The refused amount added no row, so the accepted one is the first.
        waitFor("the coins", () -> rows(list) == 1);
        assertTrue(text(row(list, 0)).contains("你打赏了对方100个金币"));
    }

    @Test
    public void postRewardsList() {
        loggedIn();
        Intent i = new Intent();
        i.putExtra("postId", "r3");   // 小明's reply in the Cytus topic, rewarded twice
        com.selrivio.activity.RewardActivity rewards = start(com.selrivio.activity.RewardActivity.class, i);
        AbsListView list = rewards.findViewById(R.id.mListView);
        waitFor("the rewards", () -> rows(list) == 2);
        assertEquals("玩家一号打赏了5个香蕉", text(row(list, 0)));   // newest first
        assertEquals("小红打赏了2个香蕉", text(row(list, 1)));
    }
}
