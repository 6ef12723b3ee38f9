package com.selrivio.activity;

import static com.selrivio.activity.YunGouTest.rows;
import static com.selrivio.activity.YunGouTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older order list (ShoppingOrderList) and its "add an order by number" screen. */
public class OldOrderListTest extends AppTest {

    private ActivityController<ShoppingOrderList> screen;

    private ShoppingOrderList orders() {
        loggedIn();
        screen = Robolectric.buildActivity(ShoppingOrderList.class, new Intent()).setup();
        ShoppingOrderList list = screen.get();
        waitFor("the orders", () -> rows(list.findViewById(R.id.mListView)).toString().contains("LY1004"));
        return list;
    }

    /** The button with this id in the rows of the order with this number (its rows follow its header row). */
    private static void clickIn(ShoppingOrderList list, String orderNo, int button) {
        ListView lv = list.findViewById(R.id.mListView);
        lv.measure(0, 0);
        lv.layout(0, 0, 720, 20000);
        boolean in = false;
        for (int i = 0; i < lv.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(lv.getChildAt(i), sb);
            if (sb.toString().contains("LY") || sb.toString().contains("TB")) in = sb.toString().contains(orderNo);
            if (in && lv.getChildAt(i).findViewById(button) != null && lv.getChildAt(i).findViewById(button).isShown()) {
                lv.getChildAt(i).findViewById(button).performClick();
                idle();
                return;
            }
        }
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
        click(add, R.id.add_order);
        assertEquals("请输入订单号", toast());

        type(add, R.id.edit_order_id, "TB9999");   // no such order: the screen stays for another try
        click(add, R.id.add_order);
        type(add, R.id.edit_order_id, " TB2001 ");
        click(add, R.id.add_order);
        waitFor("the order added", add::isFinishing);
        assertEquals("订单添加成功", toast());

        screen.pause().resume();   // back on the list
        waitFor("the added order listed", () -> rows(list.findViewById(R.id.mListView)).toString().contains("TB2001"));
    }
}
