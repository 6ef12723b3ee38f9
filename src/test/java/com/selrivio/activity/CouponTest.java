/*
 * Drives the points-for-coupon exchange, reached through the mall's voucher entry, and then the
 * my-coupons screen it links to. openExchange opens the exchange screen from the logged-in shell
 * and waits until the offers list is bound. offers and points read from that list, and exchangeFor
 * taps an offer and answers its confirm dialog. Each test starts from openExchange, so every check
 * begins with the player's 500 points.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ActivityCouponActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Exchanging points for a coupon, and my coupons by tab (the player has 500 points). */
public class CouponTest extends AppTest {

    /**
     * Set only by openExchange; offers, points and exchangeFor read through it, so they must run
     * after it.
     */
    private ActivityCouponExchange exchange;

    private void openExchange() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_voucher);
        exchange = next(ActivityCouponExchange.class);
        idle(800);
        waitFor("the offers", () -> row(offers(), "100积分兑换船票 X 10") != null);
    }

    private ListView offers() {
        return exchange.findViewById(R.id.mListView);
    }

    private String points() {
        // The points text sits in a row of the offers list itself, found by its label, so each
        // call reads it afresh and follows the list as it is bound again.
        return ((TextView) row(offers(), "当前积分").findViewById(R.id.txt_tickets)).getText().toString();
    }

    /** Taps the offer and confirms; gives what the confirm dialog asked. */
    private String exchangeFor(String offer) {
        row(offers(), offer).findViewById(R.id.lv_parent).performClick();
        idle();
        // The dialog's question is read before the OK tap, because that tap dismisses the dialog
        // and the caller asserts on the cost it named.
        String asked = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text1)).getText().toString();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
        return asked;
    }

    @Test
    public void exchangePointsThenListMyCoupons() {
        openExchange();
        assertEquals("当前积分   500", points());
        assertEquals("确定用50积分兑换优惠券吗？", exchangeFor("50积分兑换船票 X 5"));
        waitFor("the exchange", () -> "兑换成功".equals(toast()));
        // 50 points spent from 500 leaves 450; the exact text is compared, spacing included.
        assertEquals("当前积分  450", points());

        row(offers(), "当前积分").findViewById(R.id.layout_mytickets).performClick();
        idle();
        ActivityCouponActivity mine = next(ActivityCouponActivity.class);
        // Each tab has its own list under the same mListView id, so the lookup is scoped to that
        // tab's refresh layout; an activity-wide findViewById would return the first match in the
        // tree.
        ListView unused = ((android.view.View) mine.findViewById(R.id.swipeRefreshLayout_view_coupon1)).findViewById(R.id.mListView);
        waitFor("my coupons", () -> row(unused, "5元代金券") != null);
        assertNotNull(row(unused, "10元代金券"));
        // The unused tab must not hold the used coupon, so a null row here checks that the tabs
        // split coupons by state.
        assertNull(row(unused, "用过的5元券"));

        click(mine, R.id.btn_middle);
        ListView used = ((android.view.View) mine.findViewById(R.id.swipeRefreshLayout_view_coupon2)).findViewById(R.id.mListView);
        waitFor("the used ones", () -> row(used, "用过的5元券") != null);
        click(mine, R.id.btn_right);
        ListView expired = ((android.view.View) mine.findViewById(R.id.swipeRefreshLayout_view_coupon3)).findViewById(R.id.mListView);
        waitFor("the expired ones", () -> row(expired, "过期的5元券") != null);
        assertNull(row(expired, "10元代金券"));
    }

    @Test
    public void myCouponsGrabButtonOpensTheExchange() {
        openExchange();
        row(offers(), "当前积分").findViewById(R.id.layout_mytickets).performClick();
        idle();
        ActivityCouponActivity mine = next(ActivityCouponActivity.class);
        click(mine, R.id.btn_grab_icon);
        assertNotNull("领券 opens the exchange", next(ActivityCouponExchange.class));
    }

    @Test
    public void exchangeRefusedWithoutEnoughPoints() {
        openExchange();
        row(offers(), "1000积分兑换船票 X 100").findViewById(R.id.lv_parent).performClick();   // it costs 1000 points
        idle();
        assertEquals("你的积分不够啦", toast());
        // A confirm dialog is the one with an OK button, so no shown dialog may have one: the
        // refusal comes as a toast before any confirm.
        assertTrue("no confirm", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btn_ok) != null));
        // The refused exchange leaves the balance at 500.
        assertEquals("当前积分   500", points());
    }
}
