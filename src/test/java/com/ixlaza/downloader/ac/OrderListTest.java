/*
 * Drives the order list screen under Robolectric, reaching it through the home menu's mall entry
 * and its order entry. Orders are found on screen by their order number: bar() takes the first
 * laid-out list child after an order's head row that holds a status bar, and every button check or
 * tap goes through it. Tests cancel, delete, confirm receipt, query logistics or CDKs, contact
 * support and edit an unpaid order. After each action they wait for a toast and then for row text,
 * because the list reloads after the server answers. One test opens the list twice so it can act
 * from a stale screen.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.activity.ActivityOrderConfirmEdit;
import com.selrivio.activity.ActivityCouponUseable;
import com.selrivio.activity.ActivityQuery;
import com.selrivio.model.Detail;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * My orders from the menu's "my mall". Seeded: LY1005 unpaid, LY1004 a CDK good received, LY1003 finished,
 * LY1002 received, LY1001 shipped.
 */
public class OrderListTest extends AppTest {

    /**
     * Logged-in home screen, made on the first orders() call and reused by later calls in the same
     * test, so a second call opens a second list on top of the first without logging in again.
     */
    private MainActivity1 main;

    private ShoppingOrderListActivity orders() {
        if (main == null) main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_order);
        ShoppingOrderListActivity list = next(ShoppingOrderListActivity.class);
        // Lets the screen's first load start before waiting; the wait then ends once the row for
        // LY1001 is laid out.
        idle(500);
        ListView lv = list.findViewById(R.id.mListView);
        waitFor("the orders", () -> row(lv, "LY1001") != null);
        untilQuiet();   // it loads twice (on resume and a moment later): both have come
        return list;
    }

    private static ListView lv(ShoppingOrderListActivity list) {
        return list.findViewById(R.id.mListView);
    }

    /**
     * Reads the status label of the order's head row. Throws NullPointerException if that head row
     * is not laid out, so the test fails instead of seeing a default.
     */
    private static String state(ShoppingOrderListActivity list, String no) {
        return ((TextView) row(lv(list), "订单号:" + no).findViewById(R.id.order_status)).getText().toString();
    }

    /** The bottom bar of an order: the first bar after the order's head. */
    private static View bar(ShoppingOrderListActivity list, String no) {
        // Only children that are laid out are searched, so an order whose bar has scrolled off
        // screen gives null.
        ListView lv = lv(list);
        View head = row(lv, "订单号:" + no);
        if (head == null) return null;
        // Scans forward from the head, for example head at child 2, a goods line at 3 and the bar
        // at 4 returns child 4. A later order's bar could be returned if this order had none.
        for (int i = lv.indexOfChild(head) + 1; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.status_bar) != null) return lv.getChildAt(i);
        }
        return null;
    }

    private static boolean shows(ShoppingOrderListActivity list, String no, int button) {
        // Throws NullPointerException when bar() finds nothing, which fails the test at the
        // lookup.
        return bar(list, no).findViewById(button).getVisibility() == View.VISIBLE;
    }

    private static void tap(ShoppingOrderListActivity list, String no, int button) {
        View b = bar(list, no).findViewById(button);
        // Asserts visibility first, because performClick runs the listener even on a hidden view
        // and would hide a wrong button state.
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        idle();
    }

    /** Taps the confirm button of the dialog the app shows. */
    private static void confirmDialog() {
        // The latest dialog is the one opened by the tap just before, so this must follow it
        // directly.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    private static String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Gathers every text in the dialog's window, so the check does not depend on which view
        // holds the codes.
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    @Test
    public void listByStateCancelDeleteConfirmLogisticsCdkAndContact() {
        ShoppingOrderListActivity list = orders();
        // Seeded states decide the bar: unpaid offers pay and cancel, shipped offers confirm,
        // received offers return, finished offers delete.
        assertEquals("待付款", state(list, "LY1005"));
        assertTrue(shows(list, "LY1005", R.id.m_textview_pay) && shows(list, "LY1005", R.id.m_textview_cancel));
        assertTrue(shows(list, "LY1001", R.id.m_textview_confirm));
        // The same query button is labelled by the kind of goods: logistics for the shipped
        // parcel, CDK for the code goods.
        assertEquals("查询物流", ((TextView) bar(list, "LY1001").findViewById(R.id.m_textview_query)).getText().toString());
        assertEquals("查询CDK", ((TextView) bar(list, "LY1004").findViewById(R.id.m_textview_query)).getText().toString());
        assertTrue(shows(list, "LY1002", R.id.m_textview_return_goods));
        assertTrue(shows(list, "LY1003", R.id.m_textview_delete));

        // Cancel comes first because delete is offered only once the order shows as cancelled.
        tap(list, "LY1005", R.id.m_textview_cancel);
        confirmDialog();
        waitFor("the cancel", () -> "订单取消成功".equals(toast()));
        // The toast comes before the reload, so the new state is awaited separately.
        waitFor("the cancelled order", () -> "已取消".equals(state(list, "LY1005")));
        tap(list, "LY1005", R.id.m_textview_delete);
        confirmDialog();
        waitFor("the delete", () -> "订单删除成功".equals(toast()));
        waitFor("the order gone", () -> row(lv(list), "LY1005") == null);

        // Querying a shipped order opens the logistics screen, which shows the seeded delivery
        // number.
        tap(list, "LY1001", R.id.m_textview_query);
        ActivityQuery query = next(ActivityQuery.class);
        assertEquals("SF1234567890", ((TextView) query.findViewById(R.id.text_deliver_id)).getText().toString());
        tap(list, "LY1001", R.id.m_textview_confirm);
        confirmDialog();
        waitFor("the receipt", () -> "确认收货成功".equals(toast()));
        waitFor("the received order", () -> "已收货".equals(state(list, "LY1001")));

        tap(list, "LY1004", R.id.m_textview_query);
        // The dialog shows the codes one per line. Confirming it puts them on the clipboard joined
        // by commas.
        assertTrue(dialogText().contains("CDK-AAAA-BBBB\nCDK-CCCC-DDDD"));
        confirmDialog();
        ClipboardManager cb = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CDK-AAAA-BBBB,CDK-CCCC-DDDD", cb.getText().toString());

        tap(list, "LY1002", R.id.m_textview_contact);
        // Read right after the tap, with no wait, so this toast must be shown without a server
        // round trip finishing later.
        assertEquals("客服不在线，请稍后再试", toast());
    }

    @Test
    public void cancelAndReceiptOnlyFromTheStatesThatAllowThem() {
        ShoppingOrderListActivity first = orders();
        // Opened second, on top of the first. Both still show LY1005 unpaid and LY1001 shipped
        // when the first acts.
        ShoppingOrderListActivity stale = orders();
        tap(first, "LY1005", R.id.m_textview_cancel);
        confirmDialog();
        waitFor("the cancel", () -> "订单取消成功".equals(toast()));
        // This screen still offers cancel, so the refusal comes from the server's check of the
        // current state.
        tap(stale, "LY1005", R.id.m_textview_cancel);      // that screen still shows it unpaid
        confirmDialog();
        waitFor("the refusal", () -> "订单取消失败：当前订单状态不允许".equals(toast()));
        // After the refusal the stale list reloads and shows the real state.
        waitFor("the list brought up to date", () -> "已取消".equals(state(stale, "LY1005")));

        tap(first, "LY1001", R.id.m_textview_confirm);
        confirmDialog();
        waitFor("the receipt", () -> "确认收货成功".equals(toast()));
        tap(stale, "LY1001", R.id.m_textview_confirm);
        confirmDialog();
        waitFor("the refusal", () -> "确认收货失败：当前订单状态不允许".equals(toast()));
    }

    /** The lines move up when an order goes; a received good's line still offers its report (晒单). */
    @Test
    public void aReceivedGoodKeepsItsReportWhenAnOrderAboveIsDeleted() {
        ShoppingOrderListActivity list = orders();
        tap(list, "LY1005", R.id.m_textview_cancel);
        confirmDialog();
        waitFor("the cancelled order", () -> "已取消".equals(state(list, "LY1005")));
        tap(list, "LY1005", R.id.m_textview_delete);
        confirmDialog();
        waitFor("the order gone", () -> row(lv(list), "LY1005") == null);
        // Waits for the reload after the delete to settle, so the rows checked below are the final
        // ones.
        untilQuiet();
        // Found by goods name rather than by position, since the rows shift up once an order is
        // removed.
        assertEquals(View.VISIBLE, row(lv(list), "游戏点卡 CDK").findViewById(R.id.m_textview_review).getVisibility());
    }

    @Test
    public void editAnUnpaidOrder() {
        ShoppingOrderListActivity list = orders();
        // the list keeps its edit button hidden, so the edit screen starts from the host, with the extras the list
        // would give it: the order and its lines
        Order order = (Order) bar(list, "LY1005").findViewById(R.id.m_textview_pay).getTag();
        ArrayList<ShoppingCart> lines = new ArrayList<>();
        for (Detail d : order.details) {
            ShoppingCart line = new ShoppingCart();
            line.good = d.good;
            line.good_id = d.good_id;
            // The detail count is narrowed to the cart line's int, for example a count of 2 stays
            // 2.
            line.num = (int) d.num;
            line.style_index = d.style_index;
            lines.add(line);
        }
        Intent intent = new Intent(list, ActivityOrderConfirmEdit.class);
        intent.putExtra("shoppingcart", lines);
        intent.putExtra("isFromCart", false);
        intent.putExtra("order", order);
        // Started from the list so the edit screen's result returns to it.
        list.startActivityForResult(intent, 100);
        ActivityOrderConfirmEdit screen = next(ActivityOrderConfirmEdit.class);
        idle(800);
        ListView lv = screen.findViewById(R.id.mListView);
        // Waits for the goods lines to load and for the seeded amount to be shown.
        waitFor("the price", () -> row(lv, "") != null && "￥199.00".equals(((TextView) screen.findViewById(R.id.text_pay_amount)).getText().toString()));

        screen.findViewById(R.id.rela_coupon).performClick();
        idle();
        ActivityCouponUseable coupons = next(ActivityCouponUseable.class);
        idle(800);
        ListView cl = coupons.findViewById(R.id.mListView);
        waitFor("the coupons", () -> row(cl, "10元代金券") != null);
        // Ticking the 10-yuan coupon and confirming lowers the amount from 199.00 to 189.00.
        row(cl, "10元代金券").findViewById(R.id.item_check).performClick();
        click(coupons, R.id.btn_edit);
        returnTo(screen, coupons);
        waitFor("the new price", () -> "￥189.00".equals(((TextView) screen.findViewById(R.id.text_pay_amount)).getText().toString()));
        ((TextView) screen.findViewById(R.id.edit_msg)).setText("发顺丰");
        click(screen, R.id.btn_submit);
        waitFor("the update", () -> "订单已更新".equals(toast()));
        // Submitting opens a fresh order list, and the edited order's sum must show the coupon
        // price there.
        ShoppingOrderListActivity after = next(ShoppingOrderListActivity.class);
        idle(500);
        waitFor("the edited order", () -> row(lv(after), "LY1005") != null
                && "￥189.00".equals(((TextView) bar(after, "LY1005").findViewById(R.id.sum)).getText().toString()));
    }
}
