package com.selrivio.zero.pullview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.selrivio.zero.listener.YlOnListViewListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull list's load-more as its callers set it up (OtherIndexFansActivity, RewardActivity, ...): pull-load on,
 * a listener whose onLoadMore fetches the next page, and stopLoadMore once the page is in. Reaching the end of the
 * list asks for the next page once; not again while that page loads; again at the new end; never once the caller
 * has switched load-more off because there is no more.
 */
public class PullListViewTest extends AppTest {

    private final List<String> rows = new ArrayList<>();
    private int refreshes, loads;

    @Test
    public void reachingTheEndLoadsTheNextPageOnceUntilItIsIn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PullListView list = new PullListView(screen);
        FrameLayout root = new FrameLayout(screen);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        screen.setContentView(root);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(screen, android.R.layout.simple_list_item_1, rows) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return v;
            }
        };
        page();
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setAdapter(adapter);
        list.setAbOnListViewListener(new YlOnListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        idle();
        assertEquals("a page that fills the screen asks for nothing more", 0, loads);

        scrollToEnd(list);
        assertEquals("the end of the list asks for the next page", 1, loads);
        list.scrollListBy(-list.getHeight() / 2);   // back up a little
        idle();
        scrollToEnd(list);
        assertEquals("not again while that page loads", 1, loads);

        page();   // the next page is in (the caller's update())
        adapter.notifyDataSetChanged();
        list.stopLoadMore();
        idle();
        assertEquals(1, loads);
        scrollToEnd(list);
        assertEquals("the new end asks for the page after", 2, loads);

        list.stopLoadMore();
        list.setPullLoadEnable(false);   // the caller got a short page: there is no more
        list.scrollListBy(-list.getHeight());
        idle();
        scrollToEnd(list);
        assertEquals("no more pages once load-more is off", 2, loads);
        assertEquals("load-more never refreshes", 0, refreshes);
    }

    private void page() {
        int from = rows.size();
        for (int i = from; i < from + 20; i++) rows.add("第" + (i + 1) + "行");
    }

    /** Scrolls the list as a finger would, a screen at a time, until its last row shows. */
    private static void scrollToEnd(PullListView list) {
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            idle();
        }
        idle();
    }
}
