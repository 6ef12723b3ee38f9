package com.selrivio.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.AddressManagerActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.selrivio.model.Order;

import org.junit.Test;

/** J40: confirm an order from the cart (address, delivery, coupons, note), and the mall's order rules. */
public class OrderConfirmTest extends AppTest {

    private ActivityOrderConfirm confirm;

    private String text(Activity a, int id) {
        row((ListView) a.findViewById(R.id.mListView), "");   // lays out the list with its header and footer
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(Activity a, int id) {
        row((ListView) a.findViewById(R.id.mListView), "");
        a.findViewById(id).performClick();
        idle();
    }

    /** The cart's two lines (157.00), ticked and sent to checkout. */
    private void checkoutCart() {
        MainActivity1 main = loggedIn();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, new Intent(main, ShoppingCartActivity.class));
        ListView lines = cart.findViewById(R.id.mListView);
        waitFor("the cart", () -> lines.getAdapter().getCount() == 2);
        ((CheckBox) cart.findViewById(R.id.item_check_all)).setChecked(true);
        click(cart, R.id.btn_accounts);
        confirm = next(ActivityOrderConfirm.class);
        pass(800);
        waitFor("the price", () -> "￥157.00".equals(text(confirm, R.id.text_pay_amount)));
    }

    @Test
    public void confirmWithAddressDeliveryCouponAndNote() {
        checkoutCart();
        assertEquals("张三", text(confirm, R.id.text_user_name));
        assertEquals("免运费", text(confirm, R.id.amount_freight));
        assertEquals("普通快递", text(confirm, R.id.text_delivery));

        tap(confirm, R.id.rela_coupon);
        ActivityCouponUseable coupons = next(ActivityCouponUseable.class);
        pass(800);
        ListView cl = coupons.findViewById(R.id.mListView);
        waitFor("the usable coupons", () -> row(cl, "10元代金券") != null);
        row(cl, "10元代金券").findViewById(R.id.item_check).performClick();
        click(coupons, R.id.btn_edit);
        returnTo(confirm, coupons);
        waitFor("the coupon taken off", () -> "￥147.00".equals(text(confirm, R.id.text_pay_amount)));

        tap(confirm, R.id.rela_delivery);
        ActivityDelivery delivery = next(ActivityDelivery.class);
        row((ListView) delivery.findViewById(R.id.mListView), "顺丰速运").findViewById(R.id.lv_parent).performClick();
        idle();
        returnTo(confirm, delivery);
        waitFor("the delivery", () -> "顺丰速运".equals(text(confirm, R.id.text_delivery)));

        tap(confirm, R.id.line1);
        AddressManagerActivity addresses = next(AddressManagerActivity.class);
        pass(500);
        ListView al = addresses.findViewById(R.id.mListView);
        waitFor("the addresses", () -> row(al, "李四") != null);
        row(al, "李四").findViewById(R.id.lv_parent).performClick();
        idle();
        returnTo(confirm, addresses);
        assertEquals("李四", text(confirm, R.id.text_user_name));
        waitFor("the price again", () -> "￥147.00".equals(text(confirm, R.id.text_pay_amount)));

        ((EditText) confirm.findViewById(R.id.edit_msg)).setText("请周末送货");
        tap(confirm, R.id.btn_submit);
        Activity[] pay = new Activity[1];
        waitFor("the pay screen", () -> (pay[0] = nextAny()) != null);
        Order order = (Order) pay[0].getIntent().getSerializableExtra("orderInfo");
        assertEquals(ActivityOrderPay.class, pay[0].getClass());
        assertEquals(0, order.status);
        assertEquals("李四", order.address.consignee);
        assertEquals("2", order.deliver_type);
        assertEquals("请周末送货", order.message);
        assertEquals(147f, order.settlement_detail.pay_amount, 0.001f);
    }
}
