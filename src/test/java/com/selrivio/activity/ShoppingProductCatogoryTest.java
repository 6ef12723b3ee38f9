package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.ProductReviews;
import com.selrivio.model.Goods;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A mall category's goods, sorted by sales or price, narrowed to one of its kinds. */
public class ShoppingProductCatogoryTest extends AppTest {

    private ShoppingProductCatogoryActivity category;
    private ListView list;


    /** Opens the mall tab's category block (its "more" button) and waits for its goods. */
    private void open(int button) {
        MainActivity1 main = loggedIn();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(3).performClick();
        idle();
        idle(800);
        waitFor("the mall", () -> main.findViewById(R.id.ll_man_1) != null && main.findViewById(R.id.ll_man_1).getTag() != null);
        main.findViewById(button).performClick();
        category = next(ShoppingProductCatogoryActivity.class);
        list = category.findViewById(R.id.mListView);
        shown("the goods");
    }

    /**
     * Waits while time passes (the page asks again 800 ms after a change, which its task thread posts at some moment
     * of its own).
     */
    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            idle(100);
            return condition.getAsBoolean();
        });
    }

    private void shown(String what) {
        until(what, () -> list.getAdapter().getCount() > list.getHeaderViewsCount() && ((TextView) category.findViewById(R.id.text_title)).length() > 0
                && list.getChildCount() > list.getHeaderViewsCount()
                && list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.text_left) != null);
    }

    /** The goods of the first row, left and right. */
    private String firstRow() {
        View row = list.getChildAt(list.getHeaderViewsCount());
        if (row == null || row.findViewById(R.id.text_left) == null) return "";   // not laid out yet
        return ((TextView) row.findViewById(R.id.text_left)).getText() + "|" + ((TextView) row.findViewById(R.id.text_right)).getText();
    }

    /** Taps the view and waits for the page's reload (its spinner on, then off) to show the goods of the first row. */
    private void reload(View tap, String expected) {
        SwipeRefreshLayout spinner = category.findViewById(R.id.swipeRefreshLayout_product);
        tap.performClick();
        until("the reload", spinner::isRefreshing);
        until("the goods " + expected, () -> !spinner.isRefreshing() && expected.equals(firstRow()));
    }

    @Test
    public void goodsSortedBySalesOrPrice() {
        open(R.id.iv_other);
        assertEquals("其他", ((TextView) category.findViewById(R.id.text_title)).getText().toString());
        assertEquals("游戏点卡 CDK|限时秒杀鼠标垫", firstRow());
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("销量  300", ((TextView) row.findViewById(R.id.sales_left)).getText().toString());
        assertEquals("￥9.90", ((TextView) row.findViewById(R.id.price_right)).getText().toString());

        reload(category.findViewById(R.id.rank_sales), "游戏点卡 CDK|限时秒杀鼠标垫");   // fewest sold first
        reload(category.findViewById(R.id.rank_sales), "限时秒杀鼠标垫|游戏点卡 CDK");   // tapped again: most sold first
        reload(category.findViewById(R.id.rank_price), "限时秒杀鼠标垫|游戏点卡 CDK");   // cheapest first
        reload(category.findViewById(R.id.rank_price), "游戏点卡 CDK|限时秒杀鼠标垫");

        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.content_right).performClick();
        ProductReviews p = next(ProductReviews.class);
        assertEquals("m6", ((Goods) p.getIntent().getSerializableExtra("goods")).id);
    }

    @Test
    public void aKindOfTheCategoryShowsOnlyItsGoods() {
        open(R.id.iv_man);
        assertEquals("外设", ((TextView) category.findViewById(R.id.text_title)).getText().toString());
        assertEquals("游戏耳机|手柄", firstRow());
        ViewGroup kinds = category.findViewById(R.id.recommend_list);
        assertEquals(3, kinds.getChildCount());   // all, and the category's two kinds
        assertEquals("全部分类", ((TextView) kinds.getChildAt(0)).getText().toString());
        reload(kinds.getChildAt(2), "手柄|");   // the pads only
        assertEquals("手柄", ((TextView) category.findViewById(R.id.rank_integrate)).getText().toString());
        reload(kinds.getChildAt(0), "游戏耳机|手柄");
    }
}
