package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.ac.MyShoppingMallActivity;
import com.ixlaza.downloader.ac.ShoppingOrderListActivity;
import com.selrivio.model.Order;

import org.junit.Test;

/** Paying for an order goes to the partner's pay order and Alipay; billing, so it stays unpaid and the app says so. */
public class OrderPayTest extends AppTest {

    private ShoppingOrderListActivity orders(MainActivity1 main) {
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_order);
        ShoppingOrderListActivity list = next(ShoppingOrderListActivity.class);
        idle(500);
        ListView lv = list.findViewById(R.id.mListView);
        waitFor("the orders", () -> row(lv, "LY1005") != null);
        return list;
    }

    /** The bottom bar of an order: the first bar after the order's head. */
    static View bar(ListView lv, String orderNo) {
        View head = row(lv, "订单号:" + orderNo);
        for (int i = lv.indexOfChild(head) + 1; i < lv.getChildCount(); i++) {
            if (lv.getChildAt(i).findViewById(R.id.status_bar) != null) return lv.getChildAt(i);
        }
        return null;
    }

    @Test
    public void payLeavesTheOrderUnpaid() {
        MainActivity1 main = loggedIn();
        ShoppingOrderListActivity list = orders(main);
        ListView lv = list.findViewById(R.id.mListView);
        // the unpaid order's bar (under its goods line) offers to pay
        View pay = bar(lv, "LY1005").findViewById(R.id.m_textview_pay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        idle();
        ActivityOrderPay payScreen = next(ActivityOrderPay.class);
        assertEquals("LY1005", ((Order) payScreen.getIntent().getSerializableExtra("orderInfo")).extern_order_id);

        click(payScreen, R.id.btn_pay);
        waitFor("the pay answer", () -> "支付失败".equals(toast()));
        assertNull(nextAny());     // no "paid" screen follows

        ShoppingOrderListActivity again = orders(main);
        ListView lv2 = again.findViewById(R.id.mListView);
        TextView state = row(lv2, "LY1005").findViewById(R.id.order_status);
        assertEquals("待付款", state.getText().toString());
    }
}
