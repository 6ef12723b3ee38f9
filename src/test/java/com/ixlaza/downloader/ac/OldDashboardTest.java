/*
 * Checks the older HomeActivity dashboard and the community and notice screens it leads to. Lists
 * are read by forcing a layout and collecting their texts. Navigation is checked through the
 * intents Robolectric records, without starting the opened activities. shown lays a list out tall
 * enough for every loaded row to get a view. find walks a view tree for a view with a given id
 * whose text contains a string. opened reads the next started activity's class name. The notices
 * screen holds two pages in one ViewPager, told apart by the adapter behind each list.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.adapter.NoticeAdapter;
import com.ixlaza.downloader.po.PDataBean;
import com.selrivio.activity.ShoppingMallActivity;
import com.selrivio.model.topic.Group;

import org.junit.Test;

import java.time.Duration;

/** The older dashboard (HomeActivity) and the screens it opens: the community home and the notices. */
public class OldDashboardTest extends AppTest {


    /** The texts of the list's rows, laid out as on a tall screen. */
    private static String shown(AbsListView list) {
        // At 720 by 20000 pixels every loaded row becomes a child view, so the loop covers the
        // whole list rather than one screen. Each call lays out again, so rows added since the
        // last call are included.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        StringBuilder sb = new StringBuilder();
        // A '|' goes before each row so that rows stay apart in the text.
        for (int i = 0; i < list.getChildCount(); i++) texts(list.getChildAt(i), sb.append('|'));
        return sb.toString();
    }

    private static View find(View root, int id, String text) {
        // Depth-first search. A view with the id is returned only if the text of its own subtree
        // contains the string; otherwise its children are searched, and the first match in child
        // order wins.
        if (root.getId() == id) {
            StringBuilder sb = new StringBuilder();
            texts(root, sb);
            if (sb.toString().contains(text)) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static String opened(HomeActivity home) {
        Intent i = shadowOf(home).getNextStartedActivity();
        // Returns null when nothing was started. Each call takes one recorded intent, so calls
        // must follow the clicks in the same order.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void dashboardShowsTheGamesAndOpensItsTiles() {
        loggedIn();
        HomeActivity home = start(HomeActivity.class, new Intent());
        idle(500);
        AbsListView grid = home.findViewById(R.id.grid_home);
        waitFor("the games", () -> shown(grid).contains("Deemo"));
        // The header shows the logged-in user's nickname.
        assertEquals("玩家一号", ((TextView) home.findViewById(R.id.txt_home_username)).getText().toString());

        click(home, R.id.layout_home_dashboard);
        assertEquals(CommunityHomeActivity.class.getName(), opened(home));
        click(home, R.id.layout_home_bottom2);
        assertEquals(ShoppingMallActivity.class.getName(), opened(home));
        click(home, R.id.layout_home_frame1);
        assertEquals(UserCenterActivity.class.getName(), opened(home));
        click(home, R.id.layout_rip_home_alarm);
        // Unlike the tiles above, the alarm and setting tiles get an idle before their intent is
        // read.
        idle(300);
        Intent notices = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        // The notices screen is given the user detail under "userdetail", the same extra
        // openNotices builds.
        assertTrue(notices.getExtras().containsKey("userdetail"));
        click(home, R.id.layout_rip_home_setting);
        idle(300);
        assertEquals(SettingActivity.class.getName(), opened(home));

        // The click target is the Deemo cell found under layout_left. The position passed is the
        // index of its parent row among the grid's children.
        View deemo = find(grid, R.id.layout_left, "Deemo");
        grid.performItemClick(deemo, grid.indexOfChild((View) deemo.getParent()), 0);
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Deemo", ((PDataBean) game.getSerializableExtra("gameDataBean")).getName());
    }

    @Test
    public void communityHomeListsHotGroupsAndOpensOne() {
        loggedIn();
        CommunityHomeActivity community = start(CommunityHomeActivity.class, new Intent());
        idle(800);
        AbsListView list = community.findViewById(R.id.mListView);
        waitFor("the hot groups", () -> shown(list).contains("Cytus"));
        find(list, R.id.content_left, "Cytus").performClick();
        Intent forum = shadowOf(community).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), forum.getComponent().getClassName());
        // The forum opens with the tapped group, g1, as a serializable extra.
        assertEquals("g1", ((Group) forum.getSerializableExtra("group")).id);
    }

    /** The logged-in user's notices and messages screen. */
    private NoticeActivity openNotices() {
        loggedIn();
        Bundle b = new Bundle();
        // The user detail goes in as a serializable Bundle extra under the key the dashboard's
        // alarm tile also sends.
        b.putSerializable("userdetail", IxlazaAPP.userDetailBean);
        return start(NoticeActivity.class, new Intent().putExtras(b));
    }

    /** The list of the notices page, or else of the messages page. */
    private static AbsListView page(NoticeActivity notice, boolean ofNotices) {
        ViewGroup pager = notice.findViewById(R.id.viewPager_notice);
        for (int i = 0; i < pager.getChildCount(); i++) {
            AbsListView l = pager.getChildAt(i).findViewById(R.id.listview_notice);
            // A list with header or footer rows wraps its adapter in HeaderViewListAdapter, so the
            // wrapped adapter is taken before the type check.
            android.widget.Adapter a = l.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter() : l.getAdapter();
            // Returns the first page whose adapter kind matches, NoticeAdapter for notices and
            // anything else for messages. Returns null if the pager has no such page as a child.
            if ((a instanceof NoticeAdapter) == ofNotices) return l;
        }
        return null;
    }

    @Test
    public void noticesAndMessages() {
        NoticeActivity notice = openNotices();
        AbsListView noticeList = page(notice, true), messageList = page(notice, false);
        idle(800);
        waitFor("the notices", () -> {
            idle(1000);   // the list is filled a second after the answer
            return shown(noticeList).contains("服务器维护通知");
        });
        waitFor("the messages", () -> shown(messageList).contains("回复了我的帖子"));

        // The first notice opens in WebViewActivty with a URL carrying its id and the user id.
        noticeList.performItemClick(noticeList.getChildAt(0), 0, 0);
        Intent page = shadowOf(notice).getNextStartedActivity();
        assertEquals(WebViewActivty.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.downloader.example/index.php?m=content&c=index&a=show&catid=7&id=s1&user_id=10001", page.getStringExtra("TAG_URL"));
    }

    @Test
    public void tapOnTheNoticesLoadingRow() {
        NoticeActivity notice = openNotices();
        AbsListView noticeList = page(notice, true);
        // the user reaches the end of the notices, so more load under a spinning row, and taps that row
        shadowOf(noticeList).getOnScrollListener().onScrollStateChanged(noticeList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Lays the list out again so the loading row at the end has a view to click.
        shown(noticeList);
        int last = noticeList.getCount() - 1;
        // The last position is the loading row. Tapping it must start no activity, and the notices
        // still appear afterwards.
        noticeList.performItemClick(noticeList.getChildAt(noticeList.getChildCount() - 1), last, noticeList.getItemIdAtPosition(last));
        assertEquals(null, shadowOf(notice).getNextStartedActivity());
        waitFor("the notices", () -> {
            idle(1000);
            return shown(noticeList).contains("服务器维护通知");
        });
    }
}
