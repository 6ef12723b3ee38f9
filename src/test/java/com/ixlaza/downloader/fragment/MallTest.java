/*
 * Checks the mall tab of the logged-in shell. It first posts two experience reports on the Deemo
 * order through the my-mall and order-list screens, so the recommended topics have three to choose
 * from. It then opens tab 3, lets the delayed load and one countdown tick run, and asserts the
 * blocks, prices, countdown, topics and guessed goods. Last it taps a banner, a block, the timed
 * sale image and a category entry, and checks the goods or category id that each next screen gets
 * in its intent.
 */
package com.ixlaza.downloader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;
import com.ixlaza.downloader.ac.ProductReviews;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;
import com.selrivio.activity.ProductReport;
import com.selrivio.activity.ShoppingProductCatogoryActivity;
import com.selrivio.model.Goods;
import com.selrivio.model.ShoppingMallItem;

import org.junit.Test;

import java.time.Duration;

/** The mall tab's banners, category blocks, timed activity, recommended reports and guessed goods. */
public class MallTest extends AppTest {

    /**
     * Reads a TextView's text by id from the given activity's view tree; throws ClassCastException
     * if that view is not a TextView.
     */
    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mallHomeLeadsToGoodsAndCategories() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);   // two more experience reports (the seed has one), from my orders
        click(next(MyShoppingMallActivity.class), R.id.layout_myshoppingmall_order);
        ListView orders = next(ShoppingOrderListActivity.class).findViewById(R.id.mListView);
        for (String title : new String[]{"抱枕开箱", "抱枕一周后"}) {
            // Checked before each round, and the row is looked up again rather than reused,
            // because the list is shown anew when a report screen returns.
            waitFor("the orders", () -> row(orders, "Deemo") != null);
            row(orders, "Deemo").findViewById(R.id.m_textview_review).performClick();
            ProductReport report = next(ProductReport.class);
            type(report, R.id.edit_title, title);
            type(report, R.id.edit_content, "很软。");
            click(report, R.id.btn_edit);
            // Waiting for each post to finish keeps the two reports in order, oldest first, which
            // the topic asserts below rely on.
            waitFor("the report posted", report::isFinishing);
        }
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(3).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));   // the tab loads 800 ms after it opens
        ListView list = main.findViewById(R.id.mListView);
        // The header views may not exist yet, so the null check comes before the text is read; a
        // count above two means goods rows were added.
        waitFor("the mall", () -> main.findViewById(R.id.tv_man_1_title) != null && text(main, R.id.tv_man_1_title).length() > 0
                && list.getAdapter().getCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the countdown ticks each second

        assertEquals("游戏耳机，限时优惠", text(main, R.id.tv_man_1_title));
        assertEquals("￥199.00", text(main, R.id.tv_man_1_price));
        assertEquals("手柄，限时优惠", text(main, R.id.tv_man_2_title));
        assertEquals("Cytus 原声碟，限时优惠", text(main, R.id.tv_woman_1_title));
        assertEquals("Deemo 周边抱枕，限时优惠", text(main, R.id.tv_condom_1_title));
        assertEquals("￥9.90", text(main, R.id.tv_other_2_price));
        assertEquals("距结束", text(main, R.id.count_down_tag));   // the sale runs for a day from an hour ago
        // A sale that started an hour ago and runs for a day has 23 whole hours left once a tick
        // has updated the field.
        assertEquals("23", text(main, R.id.count_down_hour));
        assertEquals("抱枕一周后", text(main, R.id.topic1_title));   // the newest two of the three
        assertEquals("抱枕开箱", text(main, R.id.topic2_title));
        // the goods you may like, two a row: the six on sale
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Adapter positions count the headers first, so the first goods row sits at
        // getHeaderViewsCount() and holds the good it shows.
        assertEquals("游戏耳机", ((ShoppingMallItem) list.getAdapter().getItem(list.getHeaderViewsCount())).goods.name);

        View banner = main.findViewById(R.id.viewPager);   // a tap on the first banner
        // A down and an up at the same point, 50 ms apart, read as a tap on the pager, which opens
        // the first banner's good.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals("m1", ((Goods) next(ProductReviews.class).getIntent().getSerializableExtra("goods")).id);

        main.findViewById(R.id.ll_man_2).performClick();
        ProductReviews product = next(ProductReviews.class);
        assertEquals("m2", ((Goods) product.getIntent().getSerializableExtra("goods")).id);

        main.findViewById(R.id.recent_activity_img).performClick();   // the timed sale's good
        assertEquals("m6", ((Goods) next(ProductReviews.class).getIntent().getSerializableExtra("goods")).id);

        main.findViewById(R.id.iv_other).performClick();
        ShoppingProductCatogoryActivity category = next(ShoppingProductCatogoryActivity.class);
        // The category screen gets its id as a plain string extra, not as a serialized good.
        assertEquals("n4", category.getIntent().getStringExtra("id"));
        assertTrue(category.findViewById(R.id.mListView) != null);
    }
}
