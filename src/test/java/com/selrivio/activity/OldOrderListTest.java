/*
 * Tests the older order list against canned orders. Each test opens the list, waits for order
 * LY1004 to show and for both loads to finish, and then confirms receipt, cancels, edits, deletes
 * or adds an order. It checks the toast and the reloaded rows after each action. find picks out a
 * button by walking the laid-out child rows: a header row holding an order number decides whether
 * the rows after it belong to the wanted order. The activity controller is kept so that the edit
 * and add tests can pause and resume the list, which makes it load again.
 */
package com.selrivio.activity;

import static com.selrivio.activity.YunGouTest.rows;
import static com.selrivio.activity.YunGouTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;
import com.selrivio.model.Detail;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The older order list (ShoppingOrderList) and its "add an order by number" screen. */
public class OldOrderListTest extends AppTest {

    /**
     * Set by orders(); the edit and add tests pause and resume it to make the list reload after
     * another screen changes an order.
     */
    private ActivityController<ShoppingOrderList> screen;

    private ShoppingOrderList orders() {
        loggedIn();
        screen = Robolectric.buildActivity(ShoppingOrderList.class, new Intent()).setup();
        ShoppingOrderList list = screen.get();
        idle(500);
        // LY1004 is only a marker that the first load has filled the rows.
        waitFor("the orders", () -> rows(list.findViewById(R.id.mListView)).toString().contains("LY1004"));
        untilQuiet();   // it loads twice (on resume and half a second later): both have come
        return list;
    }

    private static void clickIn(ShoppingOrderList list, String orderNo, int button) {
        find(list, orderNo, button).performClick();
        idle();
    }

    /** The button with this id in the rows of the order with this number (its rows follow its header row). */
    private static View find(ShoppingOrderList list, String orderNo, int button) {
        ListView lv = list.findViewById(R.id.mListView);
        // The list gets a tall layout so that every row becomes a child view; getChildAt only
        // reaches rows that have been laid out.
        lv.measure(0, 0);
        lv.layout(0, 0, 720, 20000);
        boolean in = false;
        for (int i = 0; i < lv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(lv.getChildAt(i), sb);
            // Only header rows contain an "LY" or "TB" number, and each one resets `in`. For
            // example, looking for LY1003, the rows under LY1001 leave `in` false, LY1003's header
            // sets it true, and the next header sets it back to false.
            if (sb.toString().contains("LY") || sb.toString().contains("TB")) in = sb.toString().contains(orderNo);
            // isShown skips buttons that the row holds but hides for this order's state, so only a
            // usable button is returned.
            if (in && lv.getChildAt(i).findViewById(button) != null && lv.getChildAt(i).findViewById(button).isShown()) {
                return lv.getChildAt(i).findViewById(button);
            }
        }
        // Reached when the order is not listed or none of its rows shows that button.
        throw new AssertionError("no such button for " + orderNo);
    }

    @Test
    public void confirmReceiptOfAShippedOrder() {
        ShoppingOrderList list = orders();
        clickIn(list, "LY1001", R.id.m_textview_confirm);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor("receipt confirmed", () -> "确认收货成功".equals(toast()));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void cancelAnUnpaidOrder() {
        ShoppingOrderList list = orders();
        clickIn(list, "LY1005", R.id.m_textview_cancel);
        waitFor("the order cancelled", () -> "订单取消成功".equals(toast()) && rows(list.findViewById(R.id.mListView)).toString().contains("已取消"));
    }

    /** The unpaid order's edit screen, started with what the list's (hidden) edit button would give it. */
    @Test
    public void editAnUnpaidOrder() {
        ShoppingOrderList list = orders();
        // The pay button's tag carries the whole Order, which is then used to build the edit
        // screen's extras.
        Order order = (Order) find(list, "LY1005", R.id.m_textview_pay).getTag();
        ArrayList<ShoppingCart> items = new ArrayList<>();
        // Each order detail becomes a cart line; num is cast because the edit screen's cart line
        // takes an int.
        for (Detail d : order.details) {
            ShoppingCart c = new ShoppingCart();
            c.good = d.good;
            c.good_id = d.good_id;
            c.num = (int) d.num;
            c.style_index = d.style_index;
            items.add(c);
        }
        Intent i = new Intent().putExtra("shoppingcart", items).putExtra("isFromCart", false).putExtra("order", order);
        ActivityOrderConfirmEdit edit = Robolectric.buildActivity(ActivityOrderConfirmEdit.class, i).setup().get();
        // The paused looper clock is moved on 800 ms so that the pricing posted after opening
        // runs; 199 is the total the canned LY1005 order prices to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));   // it prices the order a moment after opening
        TextView total = edit.findViewById(R.id.amount_total);
        waitFor("the order priced", () -> total.getText().toString().contains("199"));
        type(edit, R.id.edit_msg, "请下午送");
        click(edit, R.id.btn_submit);
        waitFor("the order updated", () -> "订单已更新".equals(toast()));
        assertEquals(ShoppingOrderListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        screen.pause().resume();
        // After the reload the pay button's tag holds the refreshed Order, whose message must be
        // the note typed on the edit screen.
        waitFor("the new message", () -> "请下午送".equals(((Order) find(list, "LY1005", R.id.m_textview_pay).getTag()).message));
    }

    @Test
    public void deleteAFinishedOrder() {
        ShoppingOrderList list = orders();
        clickIn(list, "LY1003", R.id.m_textview_delete);
        waitFor("the order gone", () -> "订单删除成功".equals(toast()) && !rows(list.findViewById(R.id.mListView)).toString().contains("LY1003"));
    }

    @Test
    public void addAnOrderByItsNumber() {
        ShoppingOrderList list = orders();
        click(list, R.id.add_order);
        ShoppingOrderListAddOrder add = next(ShoppingOrderListAddOrder.class);
        // Pressing add with an empty number field only shows a prompt toast.
        click(add, R.id.add_order);
        assertEquals("请输入订单号", toast());

        type(add, R.id.edit_order_id, "TB9999");   // no such order: the screen stays for another try
        click(add, R.id.add_order);
        // The padded number is expected to be accepted: the test waits for the add screen to
        // finish and then checks the success toast.
        type(add, R.id.edit_order_id, " TB2001 ");
        click(add, R.id.add_order);
        waitFor("the order added", add::isFinishing);
        assertEquals("订单添加成功", toast());

        screen.pause().resume();   // back on the list
        waitFor("the added order listed", () -> rows(list.findViewById(R.id.mListView)).toString().contains("TB2001"));
    }
}
