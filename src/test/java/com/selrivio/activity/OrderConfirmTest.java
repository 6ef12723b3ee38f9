/*
 * Tests the order-confirm screen, reached either from the cart's checkout or from a single "buy
 * now" line. The cart path checks the default address, free freight and delivery, then swaps the
 * coupon, delivery and address through their own screens. It then submits and reads the Order
 * handed to the pay screen. The buy-now cases expect refusals for too little stock, a delisted
 * good, a coupon over the order's cap and a coupon below its threshold. The last case expects a
 * second order refused when a first one has already taken the stock.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.AddressManagerActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.selrivio.model.Goods;
import com.selrivio.model.Order;
import com.selrivio.model.ShoppingCart;
import com.selrivio.model.Style;

import org.junit.Test;

import java.util.ArrayList;

/** Confirm an order from the cart (address, delivery, coupons, note), and the mall's order rules. */
public class OrderConfirmTest extends AppTest {

    /**
     * Set by toCheckout() and read by checkoutCart() and the cart-based tests.
     */
    private ActivityOrderConfirm confirm;

    /**
     * Header and footer views only exist once the list is laid out, so each read and tap first
     * lays out the list.
     */
    private String text(Activity a, int id) {
        row((ListView) a.findViewById(R.id.mListView), "");   // lays out the list with its header and footer
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tap(Activity a, int id) {
        row((ListView) a.findViewById(R.id.mListView), "");
        a.findViewById(id).performClick();
        idle();
    }

    /** The cart's two lines (157.00), ticked and sent to checkout; the order not loaded yet. */
    private void toCheckout() {
        MainActivity1 main = loggedIn();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, new Intent(main, ShoppingCartActivity.class));
        ListView lines = cart.findViewById(R.id.mListView);
        // The canned cart holds two lines, priced 157.00 together; ticking "check all" before
        // checkout sends both.
        waitFor("the cart", () -> lines.getAdapter().getCount() == 2);
        ((CheckBox) cart.findViewById(R.id.item_check_all)).setChecked(true);
        click(cart, R.id.btn_accounts);
        confirm = next(ActivityOrderConfirm.class);
    }

    /** The same, with the order loaded. */
    private void checkoutCart() {
        toCheckout();
        // The confirm screen prices the order a moment after it opens, so the clock is moved on
        // 800 ms before polling for the total.
        idle(800);
        waitFor("the price", () -> "￥157.00".equals(text(confirm, R.id.text_pay_amount)));
    }

    @Test
    public void theAddressCanBeChosenBeforeTheOrderLoads() {
        toCheckout();
        // The address row is tapped before the price has loaded, and it must still open the
        // address manager.
        tap(confirm, R.id.rela_1);
        // The address manager is started for a result, so its intent is read from the for-result
        // queue rather than the plain one.
        assertEquals(AddressManagerActivity.class.getName(), shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void confirmWithAddressDeliveryCouponAndNote() {
        checkoutCart();
        assertEquals("张三", text(confirm, R.id.text_user_name));
        assertEquals("免运费", text(confirm, R.id.amount_freight));
        assertEquals("普通快递", text(confirm, R.id.text_delivery));

        tap(confirm, R.id.rela_coupon);
        ActivityCouponUseable coupons = next(ActivityCouponUseable.class);
        idle(800);
        ListView cl = coupons.findViewById(R.id.mListView);
        waitFor("the usable coupons", () -> row(cl, "10元代金券") != null);
        row(cl, "10元代金券").findViewById(R.id.item_check).performClick();
        click(coupons, R.id.btn_edit);
        returnTo(confirm, coupons);
        // Worked example: 157.00 less the 10-yuan coupon gives 147.00, with freight still free.
        waitFor("the coupon taken off", () -> "￥147.00".equals(text(confirm, R.id.text_pay_amount)));

        tap(confirm, R.id.rela_delivery);
        ActivityDelivery delivery = next(ActivityDelivery.class);
        // The delivery screen's rows are already filled, so no waiting is needed before picking
        // one.
        row((ListView) delivery.findViewById(R.id.mListView), "顺丰速运").findViewById(R.id.lv_parent).performClick();
        idle();
        returnTo(confirm, delivery);
        waitFor("the delivery", () -> "顺丰速运".equals(text(confirm, R.id.text_delivery)));

        tap(confirm, R.id.line1);
        AddressManagerActivity addresses = next(AddressManagerActivity.class);
        idle(500);
        ListView al = addresses.findViewById(R.id.mListView);
        waitFor("the addresses", () -> row(al, "李四") != null);
        row(al, "李四").findViewById(R.id.lv_parent).performClick();
        idle();
        returnTo(confirm, addresses);
        assertEquals("李四", text(confirm, R.id.text_user_name));
        // Changing the address makes the screen price the order again; the total stays 147.00
        // because the coupon and free freight carry over.
        waitFor("the price again", () -> "￥147.00".equals(text(confirm, R.id.text_pay_amount)));

        ((EditText) confirm.findViewById(R.id.edit_msg)).setText("请周末送货");
        tap(confirm, R.id.btn_submit);
        // The one-element array lets the lambda store the screen it found, since a lambda can only
        // use an effectively final local.
        Activity[] pay = new Activity[1];
        waitFor("the pay screen", () -> (pay[0] = nextAny()) != null);
        Order order = (Order) pay[0].getIntent().getSerializableExtra("orderInfo");
        assertEquals(ActivityOrderPay.class, pay[0].getClass());
        // A newly created order has status 0, and deliver_type "2" is the code the order carries
        // for the delivery chosen above.
        assertEquals(0, order.status);
        assertEquals("李四", order.address.consignee);
        assertEquals("2", order.deliver_type);
        assertEquals("请周末送货", order.message);
        // The float amount is compared with a 0.001 tolerance.
        assertEquals(147f, order.settlement_detail.pay_amount, 0.001f);
    }

    /** "Buy now" on a product page: the confirm screen with one line, as ProductReviews starts it. */
    private ActivityOrderConfirm buyNow(Activity from, String id, String name, int styleIndex, float price, float maxDiscount, int num) {
        // Builds one Goods with a single style and a local stock of 100, so any refusal below
        // comes from the ordering service and not from the line itself.
        Goods g = new Goods();
        g.id = id;
        g.name = name;
        Style st = new Style();
        st.style_index = styleIndex;
        st.price = price;
        st.max_discount = maxDiscount;
        st.num = 100;
        g.styles.add(st);
        ShoppingCart line = new ShoppingCart();
        line.good = g;
        line.good_id = id;
        line.num = num;
        line.style_index = styleIndex;
        ArrayList<ShoppingCart> lines = new ArrayList<>();
        lines.add(line);
        Intent intent = new Intent(from, ActivityOrderConfirm.class);
        intent.putExtra("shoppingcart", lines);
        // isFromCart false marks the line as a direct purchase rather than cart lines.
        intent.putExtra("isFromCart", false);
        ActivityOrderConfirm c = start(ActivityOrderConfirm.class, intent);
        // Gives the screen's delayed pricing time to run before the caller checks it.
        idle(800);
        return c;
    }

    /** Waits for the refusal among the toasts shown (one of the screen behind may come after it). */
    private void refused(ActivityOrderConfirm c, String message) {
        // Either record of the toast counts, because a later toast from the screen behind can
        // replace the refusal as the latest one.
        waitFor("the refusal " + message, () -> org.robolectric.shadows.ShadowToast.showedToast(message) || toastsShown(message) > 0);
        // A refused order shows the no_good view on the confirm screen.
        assertEquals(View.VISIBLE, c.findViewById(R.id.no_good).getVisibility());
    }

    @Test
    public void preOrderRefusesStockDelistedAndCouponBelowItsThreshold() {
        MainActivity1 main = loggedIn();
        // Six pads are asked for while five are in stock, so the order is refused for stock.
        refused(buyNow(main, "m2", "手柄", 0, 129, 10, 6), "手柄 库存不足");              // 13203: 5 in stock
        refused(buyNow(main, "m7", "已下架的旧专辑", 0, 39, 0, 1), "商品已下架");         // 13204

        // 13210: the 5-yuan coupon needs 100, one CD is 59
        ActivityOrderConfirm c = buyNow(main, "m3", "Cytus 原声碟", 0, 59, 5, 1);
        waitFor("the price", () -> "￥69.00".equals(text(c, R.id.text_pay_amount)));   // 59 + 10 freight under 99
        assertEquals("￥10.00", text(c, R.id.amount_freight));
        tap(c, R.id.rela_coupon);
        ActivityCouponUseable coupons = next(ActivityCouponUseable.class);
        idle(800);
        ListView cl = coupons.findViewById(R.id.mListView);
        waitFor("the usable coupons", () -> row(cl, "满100减5元券") != null);
        // The 10-yuan coupon must be refused on the coupon screen itself, before it is applied.
        row(cl, "10元代金券").findViewById(R.id.item_check).performClick();     // over this order's cap of 5
        assertEquals("本单优惠券最多抵扣5元", toast());
        row(cl, "满100减5元券").findViewById(R.id.item_check).performClick();
        click(coupons, R.id.btn_edit);
        returnTo(c, coupons);
        refused(c, "未达到优惠券的使用金额");
        // The threshold refusal also stays on the screen's prompt line, not only in a toast.
        assertEquals("未达到优惠券的使用金额", text(c, R.id.prompt));
    }

    @Test
    public void createRefusedWhenTheStockHasGoneMeanwhile() {
        MainActivity1 main = loggedIn();
        // Worked numbers: 5 × 129 = 645.00 and 4 × 129 = 516.00, both with free freight, and
        // together they ask for more than the five pads in stock.
        ActivityOrderConfirm first = buyNow(main, "m2", "手柄", 0, 129, 10, 5);
        ActivityOrderConfirm second = buyNow(main, "m2", "手柄", 0, 129, 10, 4);
        waitFor("both priced", () -> "￥516.00".equals(text(second, R.id.text_pay_amount))
                && "￥645.00".equals(text(first, R.id.text_pay_amount)));
        // The first order is submitted and reaches the pay screen, which uses up all five pads.
        tap(first, R.id.btn_submit);
        waitFor("the first order", () -> next(ActivityOrderPay.class) != null);
        tap(second, R.id.btn_submit);
        waitFor("the refusal", () -> "手柄 库存不足".equals(toast()));                 // 13211
        // The refused second order must not open a pay screen.
        assertNull(next(ActivityOrderPay.class));
    }
}
