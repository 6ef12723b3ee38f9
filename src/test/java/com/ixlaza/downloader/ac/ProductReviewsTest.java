package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.activity.ActivityOrderConfirm;
import com.selrivio.activity.ShoppingCartActivity;
import com.selrivio.model.Goods;
import com.selrivio.model.ShoppingCart;
import com.zaltetro.lib.xmpp.XmppAccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Product detail (and its customer-service visitor), add to cart and buy now, favourite goods. */
public class ProductReviewsTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id naming another kind of view throws
     * ClassCastException, and an absent view throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** From the shell's mall tab, the good in the first category block's given slot. */
    private static ProductReviews fromMall(MainActivity1 main, int slot) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Child 3 of the tab widget is the mall tab. A TabWidget holds its indicators in the order
        // the tabs were added, so reordering the shell's tabs breaks every test that starts here.
        tabs.getTabWidget().getChildAt(3).performClick();
        idle();
        idle(800);
        // The wait needs both the first block's layout and a tag on the slot, so the click comes
        // only once the slot carries its good.
        waitFor("the mall", () -> main.findViewById(R.id.ll_man_1) != null && main.findViewById(slot).getTag() != null);
        main.findViewById(slot).performClick();
        // next returns the activity the click started, and loaded waits for that activity's data
        // before handing it back.
        return loaded(next(ProductReviews.class));
    }

    private static ProductReviews loaded(ProductReviews p) {
        idle(800);   // the page loads 800 ms after it opens
        // A non-empty title is the sign that the good arrived. A good taken off the shelves leaves
        // the title empty, so linked, which is used for such a good, only waits the 800 ms.
        waitFor("the good", () -> text(p, R.id.text_title).length() > 0);
        return p;
    }

    /** The buy dialog's style buttons (rows of buttons under style_detail). */
    private static Button style(Dialog d, String name) {
        // Walks row by row, then button by button, and returns the first button whose label equals
        // the name exactly. Every child of a row is cast to Button, so any other view in a row
        // makes this throw.
        ViewGroup rows = d.findViewById(R.id.style_detail);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Button b = (Button) row.getChildAt(i);
                if (b.getText().toString().equals(name)) return b;
            }
        }
        // Reached when no button carries the label; it fails the test and names the style asked
        // for.
        throw new AssertionError("no style " + name);
    }

    /**
     * Clicks the dialog's view, then lets the main looper run, so any toast or state change the
     * click causes can be asserted straight after.
     */
    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    @Test
    public void productPageShowsTheGoodItsCommentsAndReports() {
        ProductReviews p = fromMall(loggedIn(), R.id.ll_man_1);
        // The two tab labels get their counts, in full-width brackets, after the title arrives, so
        // the test waits for both labels before asserting.
        waitFor("the comments and reports", () -> text(p, R.id.tv_tag_comments).contains("（") && text(p, R.id.tv_tag_report).contains("（"));
        assertEquals("游戏耳机", text(p, R.id.text_title));
        assertEquals("￥199.00", text(p, R.id.text_price));
        assertEquals("￥258.70", text(p, R.id.tv_market_price));
        assertEquals("最高可抵用20.0元", text(p, R.id.text_max_discount));
        assertEquals("月销量120", text(p, R.id.text_sall_volume));
        assertEquals("2人评价", text(p, R.id.text_review_count));
        assertEquals("宝贝评价（2）", text(p, R.id.tv_tag_comments));
        assertEquals("有点重。", text(p, R.id.content_report));   // the newest comment
        assertEquals("小红", text(p, R.id.tuname));
        assertEquals("真实体验（1）", text(p, R.id.tv_tag_report));
        assertEquals("耳机体验报告", text(p, R.id.title));
        // Only the URL is checked: it is the content server's show page for the good's id g1. The
        // shadow WebView records the URL and loads nothing.
        assertEquals("http://api.downloader.example/index.php?m=content&c=index&a=show&catid=20&id=g1",
                shadowOf((android.webkit.WebView) p.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** How many of the customer-service SDK's broadcasts so far had this action and extra. */
    private static int broadcasts(String action, String extra, Object value) {
        int n = 0;
        // Iterates a copy of the recorded broadcasts, so a broadcast recorded during the loop does
        // not disturb the iteration.
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            // An intent counts only if three things hold: its action is the SDK prefix plus the
            // given action, it has extras, and the extra equals value. Because equals is used, a
            // boxed 3 matches an Integer extra but not a Long one.
            if (("com.zaltetro.lib.action." + action).equals(i.getAction()) && i.getExtras() != null && value.equals(i.getExtras().get(extra))) n++;
        }
        return n;
    }

    @Test
    public void aGoodOpenedRegistersTheCustomerServiceVisitorOnceAndLogsItIn() {
        MainActivity1 main = loggedIn();
        ProductReviews p = fromMall(main, R.id.ll_man_1);
        // Waits for the first connection-changed broadcast with new_state 3, then checks that
        // exactly one registration succeeded.
        waitFor("the visitor logged in", () -> broadcasts("XMPP.CONNECTION_CHANGED", "new_state", 3) == 1);
        assertEquals(1, broadcasts("XMPP.REGISTER_RESULT", "result", true));

        p.finish();   // the page's second start: the visitor kept in the settings logs in without registering
        fromMall(main, R.id.ll_man_1);
        // The count is cumulative, so 2 means one further login. The registration count staying at
        // 1 shows that the second opening did not register again.
        waitFor("the visitor logged in again", () -> broadcasts("XMPP.CONNECTION_CHANGED", "new_state", 3) == 2);
        assertEquals(1, broadcasts("XMPP.REGISTER_RESULT", "result", true));
    }

    @Test
    public void theCustomerServiceRefusesATakenOrShortVisitorName() {
        // Creates the manager's instance with the application before the static register calls
        // below use it.
        XmppAccountManager.getInstance(RuntimeEnvironment.getApplication());
        // The nanosecond clock makes the name new on each run, so the first registration creates
        // an account and returns 1.
        String name = "visitor" + System.nanoTime();
        assertEquals(1, XmppAccountManager.register(name, "zaltetro"));
        assertEquals(-400003, XmppAccountManager.register(name, "zaltetro"));
        assertEquals(-400001, XmppAccountManager.register("abcde", "zaltetro"));
    }

    /** The splash opened by a link ixlaza://open?gameId=-1&goodid=... (no game), the user being logged in. */
    private static ProductReviews linked(String good) {
        loggedIn();
        start(GuideActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ixlaza://open?gameId=-1&goodid=" + good)));
        idle(2000);   // the splash
        ProductReviews[] p = new ProductReviews[1];
        // The lambda cannot assign a local, so it stores its find in the one-element array. The
        // wait ends once next yields the product page.
        waitFor("the product page", () -> (p[0] = next(ProductReviews.class)) != null);
        idle(800);
        return p[0];
    }

    @Test
    public void aLinkToAGoodOpensIt() {
        ProductReviews p = linked("m3");
        waitFor("the good", () -> text(p, R.id.text_title).length() > 0);
        assertEquals("Cytus 原声碟", text(p, R.id.text_title));
        assertEquals("￥59.00", text(p, R.id.text_price));
    }

    @Test
    public void aGoodTakenOffTheShelvesSaysSo() {
        ProductReviews p = linked("m7");
        // For m7 the page shows a toast and leaves the title empty.
        waitFor("the answer", () -> "该物品已下架".equals(toast()));
        assertEquals("", text(p, R.id.text_title));
    }

    @Test
    public void addToCartNeedsAStyleInStockAndBuyNowTakesTheChoiceToTheOrder() {
        ProductReviews p = fromMall(loggedIn(), R.id.ll_man_1);
        p.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        // The latest dialog is the buy dialog that the add button opened. The same object d is
        // used again later for buy now.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Confirming with no style chosen only shows the choose-a-style toast.
        tap(d, R.id.dialog_btn_ok);
        assertEquals("请选择款式", toast());

        style(d, "白色").performClick();   // sold out
        idle();
        // The white style shows a stock of 0, so confirming with it gives a stock-shortage toast
        // and the dialog stays open.
        assertEquals("库存 0件", ((TextView) d.findViewById(R.id.goods_storage_num)).getText().toString());
        tap(d, R.id.dialog_btn_ok);
        assertEquals("库存不足", toast());
        assertTrue(d.isShowing());

        style(d, "黑色").performClick();
        idle();
        // After one tap on btn_add the quantity reads 2, the number the cart line and the order
        // must both carry.
        tap(d, R.id.btn_add);
        assertEquals("2", ((TextView) d.findViewById(R.id.txt_goods_num)).getText().toString());
        tap(d, R.id.dialog_btn_ok);
        assertFalse(d.isShowing());
        waitFor("the cart's answer", () -> "恭喜，添加到购物车成功".equals(toast()));

        p.findViewById(R.id.btn_cart).performClick();
        ShoppingCartActivity cart = next(ShoppingCartActivity.class);
        ListView lines = cart.findViewById(R.id.mListView);
        waitFor("the cart", () -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
        ShoppingCart line = null;
        // The loop starts past the header views, because the adapter's positions include them. It
        // keeps the last line whose good id is m1.
        for (int i = lines.getHeaderViewsCount(); i < lines.getAdapter().getCount(); i++) {
            Object item = lines.getAdapter().getItem(i);
            if (item instanceof ShoppingCart && "m1".equals(((ShoppingCart) item).good_id)) line = (ShoppingCart) item;
        }
        assertNotNull("the good is in the cart", line);
        assertEquals(2, line.num);
        // Choosing black leaves style index 0 on the cart line.
        assertEquals(0, line.style_index);

        // Buy now shows d again. Black is clicked and confirmed on it, and the order's item still
        // carries the quantity of 2 set earlier.
        p.findViewById(R.id.btn_buy_it_now).performClick();
        idle();
        style(d, "黑色").performClick();
        tap(d, R.id.dialog_btn_ok);
        Intent order = shadowOf(p).getNextStartedActivity();
        assertEquals(ActivityOrderConfirm.class.getName(), order.getComponent().getClassName());
        // The default of true makes this assertion fail if the extra is missing, not just set to
        // true.
        assertFalse(order.getBooleanExtra("isFromCart", true));
        @SuppressWarnings("unchecked")
        List<ShoppingCart> items = (List<ShoppingCart>) order.getSerializableExtra("shoppingcart");
        assertEquals(1, items.size());
        assertEquals("m1", items.get(0).good_id);
        assertEquals(2, items.get(0).num);
    }

    @Test
    public void aFavouredGoodIsListedInMyMallUntilCancelled() {
        MainActivity1 main = loggedIn();
        ProductReviews p = fromMall(main, R.id.ll_man_2);
        p.findViewById(R.id.line_favor).performClick();
        waitFor("the favour", () -> "收藏成功".equals(toast()));

        p.finish();
        main.findViewById(R.id.me_btn).performClick();   // the menu, and its "my mall"
        idle();
        main.findViewById(R.id.home_myshoppingmall_item).performClick();
        MyShoppingMallActivity myMall = next(MyShoppingMallActivity.class);
        myMall.findViewById(R.id.layout_myshoppingmall_collected_goods).performClick();
        ShoppingMallFavoredActivity favored = next(ShoppingMallFavoredActivity.class);
        idle(500);
        ListView list = favored.findViewById(R.id.mListView);
        // Waits until the list has a row past its headers and that row is bound, shown by the
        // presence of its name view.
        waitFor("the favourites", () -> list.getChildCount() > list.getHeaderViewsCount()
                && list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.m_favor_name) != null);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("手柄", ((TextView) row.findViewById(R.id.m_favor_name)).getText().toString());
        // The adapter's count includes headers and footers, so subtracting both leaves the number
        // of favourites, here 1.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        row.findViewById(R.id.rv_root).performClick();   // the good again
        // The good travels as a serialized Goods extra, whose id m2 is the good in the second mall
        // slot.
        assertEquals("m2", ((Goods) next(ProductReviews.class).getIntent().getSerializableExtra("goods")).id);

        favored.findViewById(R.id.text_edit).performClick();
        idle();
        // Cancelling with nothing checked is refused with a toast asking for at least one item.
        favored.findViewById(R.id.btn_cancel_collect).performClick();
        idle();
        assertEquals("至少选择一件商品", toast());
        ((CheckBox) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_check)).setChecked(true);
        favored.findViewById(R.id.btn_cancel_collect).performClick();
        waitFor("the list emptied", () -> favored.findViewById(R.id.txt_shopingfavored_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aRefreshedPageAsksForTheStyleAgainAndMarksTheOneTapped() {
        ProductReviews p = fromMall(loggedIn(), R.id.ll_man_1);
        p.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        style(d, "黑色").performClick();
        tap(d, R.id.dialog_buy_close);
        p.onRefresh();   // pulled down
        // Reads the private field dialogBuy by reflection. The refresh counts as done once the
        // page holds a dialog other than the closed one.
        waitFor("the page again", () -> org.robolectric.util.ReflectionHelpers.getField(p, "dialogBuy") != d);

        p.findViewById(R.id.btn_add_to_cart).performClick();
        idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // The new dialog has no style chosen, so the black chosen in the old dialog is not carried
        // over.
        tap(again, R.id.dialog_btn_ok);
        assertEquals("请选择款式", toast());
        Button black = style(again, "黑色");
        black.performClick();
        idle();
        // The tapped style button is shown as selected.
        assertTrue(black.isSelected());
    }
}
