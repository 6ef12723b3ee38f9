/*
 * Robolectric tests for the cloud-purchase screens: every test except the calculation page logs
 * in, starts a screen from an intent, then waits until its lists or fields show the expected data.
 * The helpers walk view trees: shown flattens the visible text under a view, rows applies it to
 * each adapter row of a ListView, lists gathers every ListView under a view, allRows joins their
 * rows, and shownIn finds a view by id inside a row showing given text. Flows across screens reach
 * the next screen through next or getNextStartedActivity, and feed results back with receiveResult
 * or a pause and resume.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.model.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

public class YunGouTest extends AppTest {

    /** The texts a user sees in each row a list shows (its header and footer left out). */
    static List<String> rows(ListView lv) {
        // Gives an empty list while no adapter is set, so a caller can check before any data has
        // arrived.
        List<String> out = new ArrayList<>();
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Asks the adapter for a fresh view (no convert view) instead of reading the laid-out
            // children, so rows scrolled out of sight count too.
            shown(lv.getAdapter().getView(i, null, lv), sb);
            // Drops only rows with no visible TextView at all, since shown adds a '|' even after
            // an empty text.
            if (sb.length() > 0) out.add(sb.toString());
        }
        return out;
    }

    /**
     * Depth first, appends the text of each visible TextView followed by '|', e.g. a title and a
     * button give "title|label|"; a hidden or gone view cuts off its whole subtree, and buttons
     * and edit fields count as TextViews.
     */
    static void shown(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /**
     * Collects every ListView at or below v in depth-first order, whatever its visibility; a
     * ListView is itself a ViewGroup, so lists nested in its laid-out rows are found too.
     */
    static List<ListView> lists(View v, List<ListView> into) {
        if (v instanceof ListView) into.add((ListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    /**
     * Gives each list in the pager a signature from its rows in order, "y1 " for a row holding the
     * first good's name and "y2 " for the second, e.g. a y2 row above a y1 row gives "y2 y1";
     * lists with neither name add nothing, and the set keeps each signature once, so its size
     * counts the distinct pages seen.
     */
    private static Set<String> pages(ShoppingYunGouMe me, Set<String> pages) {
        for (ListView lv : lists(me.findViewById(R.id.viewPager), new ArrayList<>())) {
            StringBuilder sb = new StringBuilder();
            for (String row : rows(lv)) sb.append(row.contains("游戏耳机") ? "y1 " : "").append(row.contains("原声碟") ? "y2 " : "");
            if (sb.length() > 0) pages.add(sb.toString().trim());
        }
        return pages;
    }

    @Test
    public void myCloudPurchasesInThreeTabs() {
        loggedIn();
        ShoppingYunGouMe me = start(ShoppingYunGouMe.class, new Intent());
        Set<String> pages = new HashSet<>();   // what each page shows; the pager keeps the neighbours of the current one
        // The set lives across both waits, so pages seen before the tab switch keep counting
        // toward the later total of three.
        waitFor("all and on-going", () -> pages(me, pages).size() == 2);
        click(me, R.id.btn_right);
        waitFor("announced", () -> pages(me, pages).size() == 3);
        // The all page lists y2 above y1, the on-going page only y1, and the announced page only
        // y2.
        assertEquals(new HashSet<>(Arrays.asList("y2 y1", "y1", "y2")), pages);
    }

    /**
     * Builds the intent most cloud screens here start from: the good's id under "id" and the cloud
     * number under "cloud_num".
     */
    static Intent cloud(String id, int num) {
        Intent i = new Intent();
        i.putExtra("id", id);
        i.putExtra("cloud_num", num);
        return i;
    }

    /** The first shown view with this id under the root whose row (its parent chain) shows the text. */
    static View shownIn(View root, int id, String rowText) {
        // Stops at any view that is not visible, so nothing inside a hidden page or row is
        // returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root.getId() == id) {
            // A view with the id climbs to its row, the ancestor whose parent is a ListView, and
            // answers from that row's visible text alone; a mismatch returns null without
            // searching its children.
            for (View p = root; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (p.getParent() instanceof ListView) {
                    StringBuilder sb = new StringBuilder();
                    shown(p, sb);
                    return sb.toString().contains(rowText) ? root : null;
                }
            }
        }
        // Reached when the id differs or no ListView is above the view; children are tried in
        // order and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shownIn(((ViewGroup) root).getChildAt(i), id, rowText);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Joins each list's rows in List.toString form, e.g. "[a|b|, c|]", so a caller can look for a
     * substring across all lists under root.
     */
    static String allRows(View root) {
        StringBuilder sb = new StringBuilder();
        for (ListView lv : lists(root, new ArrayList<>())) sb.append(rows(lv));
        return sb.toString();
    }

    @Test
    public void addCopiesOpensPaymentAndAFailedPaymentGivesThemBack() {
        loggedIn();
        ShoppingYunGouMe me = start(ShoppingYunGouMe.class, new Intent());
        View[] add = new View[1];
        // The lambda stores its find in add[0] because it cannot assign a local; the button sought
        // is the one in the row showing the on-going good's name.
        waitFor("the on-going cloud", () -> (add[0] = shownIn(me.findViewById(R.id.viewPager), R.id.btn_action_add, "游戏耳机")) != null);
        ((TextView) ((View) add[0].getParent()).findViewById(R.id.edit_buy_num)).setText("2");
        // Clicked after the quantity field sharing the button's parent is set to 2, so the order
        // is for two copies.
        add[0].performClick();
        ActivityOrderPay[] pay = new ActivityOrderPay[1];
        waitFor("the payment screen", () -> (pay[0] = next(ActivityOrderPay.class)) != null);
        Order order = (Order) pay[0].getIntent().getSerializableExtra("orderInfo");
        assertEquals(2f, order.settlement_detail.pay_amount, 0.001);
        // The payment screen also gets the order's external id under "no".
        assertEquals(order.extern_order_id, pay[0].getIntent().getStringExtra("no"));

        Intent result = new Intent().putExtra("pay_result", "cancel");
        // Replays the payment screen's return through Robolectric's receiveResult: RESULT_OK, but
        // a pay_result of cancel.
        shadowOf(me).receiveResult(pay[0].getIntent(), Activity.RESULT_OK, result);
        // Besides the cancel toast, a row must still read 3 copies bought, so the two copies of
        // the cancelled order are not counted.
        waitFor("the order cancelled", () -> "支付已取消".equals(toast()) && allRows(me.findViewById(R.id.viewPager)).contains("已购买3份"));
    }

    @Test
    public void myCodesAndTheWinner() {
        loggedIn();
        ShoppingYunGouCode code = start(ShoppingYunGouCode.class, cloud("y2", 1));
        // A code appearing in any list of the window shows the cloud's data has loaded before the
        // fields are read.
        waitFor("the codes", () -> allRows(code.getWindow().getDecorView()).contains("10000023"));
        assertEquals("已揭晓", ((TextView) code.findViewById(R.id.tv_yungou_state)).getText().toString());
        assertEquals("玩家一号", ((TextView) code.findViewById(R.id.tv_user_name2)).getText().toString());
        assertEquals("5", ((TextView) code.findViewById(R.id.tv_count)).getText().toString());
        click(code, R.id.ll_yungou_detail);
        // Takes the next unread started intent off Robolectric's queue; only the id is checked
        // here.
        Intent detail = shadowOf(code).getNextStartedActivity();
        assertEquals(ShoppingYunGouDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("y2", detail.getStringExtra("id"));
    }

    @Test
    public void chooseAnIssueOpensItsDetail() {
        loggedIn();
        ShoppingYunGouChooseYun choose = start(ShoppingYunGouChooseYun.class, cloud("y1", 1));
        View[] issue = new View[1];
        // "1" matches any issue row whose visible text holds the digit 1; the first such rl_left
        // found is clicked.
        waitFor("the issues", () -> (issue[0] = shownIn(choose.getWindow().getDecorView(), R.id.rl_left, "1")) != null);
        issue[0].performClick();
        Intent detail = shadowOf(choose).getNextStartedActivity();
        assertEquals(ShoppingYunGouDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("y1", detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("cloud_num", 0));
        // Choosing an issue passes its number on as cloud_num and closes the choosing screen.
        assertTrue(choose.isFinishing());
    }

    @Test
    public void claimThePrizeToTheDefaultAddress() {
        loggedIn();
        ShoppingYunGouGet get = start(ShoppingYunGouGet.class, cloud("y2", 1));
        // A non-empty name shows the default address has loaded.
        waitFor("the default address", () -> ((TextView) get.findViewById(R.id.text_user_name)).getText().length() > 0);
        assertEquals(View.VISIBLE, get.findViewById(R.id.line1).getVisibility());
        type(get, R.id.edit_reason, "周末送达");
        click(get, R.id.btn_action_get);
        waitFor("the claim", get::isFinishing);
        assertEquals("领取成功，我们会尽快发货", toast());

        // A fresh list screen must show the prize as claimed, so the claim outlasts the claim
        // screen.
        ShoppingYunGouMe me = start(ShoppingYunGouMe.class, new Intent());
        waitFor("the prize shown as claimed", () -> allRows(me.findViewById(R.id.viewPager)).contains("已领取"));
    }

    @Test
    public void participantsOfACloud() {
        loggedIn();
        ShoppingYunGouRecord record = start(ShoppingYunGouRecord.class, cloud("y1", 1));
        waitFor("the participants", () -> allRows(record.getWindow().getDecorView()).contains("小明"));
        String rows = allRows(record.getWindow().getDecorView());
        // The joined row text is the failure message, so a failed check prints what was shown.
        assertTrue(rows, rows.contains("玩家一号") && rows.contains("3"));
    }

    @Test
    public void winnersShowcaseOfAGood() {
        loggedIn();
        Intent i = new Intent();
        i.putExtra("goods_id", "m1");
        ShoppingYunGouReport report = start(ShoppingYunGouReport.class, i);
        waitFor("the showcase topics", () -> rows(report.findViewById(R.id.mListView)).toString().contains("耳机体验报告"));
    }

    @Test
    public void calculationPageOfACloud() {
        // Runs without logging in; the web view must load a URL whose good_id and cloud_num come
        // from the intent's id and cloud_num extras.
        ShoppingYunGouCalculatorDetail calc = start(ShoppingYunGouCalculatorDetail.class, cloud("y2", 1));
        android.webkit.WebView web = calc.findViewById(R.id.web);
        assertEquals("http://web.tribe.example/compute_details?good_id=y2&cloud_num=1", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cloudDetailBuysCopiesAndLeadsToTheOtherCloudScreens() {
        loggedIn();
        Intent fromMall = new Intent().putExtra("id", "y1");   // the mall's cloud items give the id alone
        // Built through an ActivityController instead of start, so this same screen can be paused
        // and resumed later.
        ActivityController<ShoppingYunGouDetail> screen = Robolectric.buildActivity(ShoppingYunGouDetail.class, fromMall).setup();
        ShoppingYunGouDetail detail = screen.get();
        waitFor("the cloud", () -> text(detail, R.id.tv_yungou_title).equals("【第1云】一元云购：游戏耳机"));
        assertEquals("每份一元，满员开奖", text(detail, R.id.tv_intro));
        // Worked check: 49 bought plus 150 remaining makes the maximum of 199.
        assertEquals("49 199 150", text(detail, R.id.tv_bought) + " " + text(detail, R.id.tv_max) + " " + text(detail, R.id.tv_remain));
        assertTrue(text(detail, R.id.tv_count).contains("3"));
        // On a cloud not yet announced ll_close is gone; the announced test checks the opposite
        // block, ll_unclose.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_close).getVisibility());

        type(detail, R.id.edit_buy_num, "2");
        click(detail, R.id.btn_action_add);
        ActivityOrderPay[] pay = new ActivityOrderPay[1];
        waitFor("the payment screen", () -> (pay[0] = next(ActivityOrderPay.class)) != null);
        assertEquals(2f, ((Order) pay[0].getIntent().getSerializableExtra("orderInfo")).settlement_detail.pay_amount, 0.001);
        screen.pause().resume();   // back from the payment screen: the two copies are booked
        // Two copies taken from 150 leave 148, and the count goes from 3 to 5; both are read only
        // after the resume.
        waitFor("the booked copies", () -> text(detail, R.id.tv_remain).equals("148") && text(detail, R.id.tv_count).contains("5"));

        // Parallel arrays: clicking link i must open screen i.
        int[] links = {R.id.tv_count, R.id.tv_choose, R.id.tv_record, R.id.tv_calculator};
        Class<?>[] screens = {ShoppingYunGouCode.class, ShoppingYunGouChooseYun.class, ShoppingYunGouRecord.class, ShoppingYunGouCalculatorDetail.class};
        for (int i = 0; i < links.length; i++) {
            click(detail, links[i]);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("y1", opened.getStringExtra("id"));
            // Each screen gets cloud_num 1 though the launching intent carried only the id, so the
            // detail screen passes on the number of the cloud it loaded.
            assertEquals(1, opened.getIntExtra("cloud_num", 0));
        }
        click(detail, R.id.tv_report);
        // Reached through next, so its list of showcase topics for the good can be waited on.
        ShoppingYunGouReport report = next(ShoppingYunGouReport.class);
        waitFor("the good's showcase", () -> rows(report.findViewById(R.id.mListView)).toString().contains("耳机体验报告"));
    }

    @Test
    public void announcedCloudShowsTheWinnerWhoClaimsThePrize() {
        loggedIn();
        ShoppingYunGouDetail detail = start(ShoppingYunGouDetail.class, cloud("y2", 1));
        waitFor("the winner", () -> text(detail, R.id.tv_user_name).equals("玩家一号"));
        assertEquals("已揭晓", text(detail, R.id.tv_yungou_state));
        // Only the start is compared, the label and the day, so the time of day may vary.
        assertTrue(text(detail, R.id.tv_unveil_time).startsWith("揭晓时间：2026-11-20"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_unclose).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_action_get).getVisibility());
        click(detail, R.id.btn_action_get);
        ShoppingYunGouGet get = next(ShoppingYunGouGet.class);
        waitFor("the default address", () -> ((TextView) get.findViewById(R.id.text_user_name)).getText().length() > 0);
        click(get, R.id.btn_action_get);
        waitFor("the claim", get::isFinishing);
        // A second detail screen for the same cloud must hide the claim button once the prize is
        // claimed.
        ShoppingYunGouDetail again = start(ShoppingYunGouDetail.class, cloud("y2", 1));
        waitFor("the winner again", () -> text(again, R.id.tv_user_name).equals("玩家一号"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_action_get).getVisibility());   // claimed once
    }
}
