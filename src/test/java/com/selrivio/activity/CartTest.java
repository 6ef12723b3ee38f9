package com.selrivio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.MainActivity1;

import org.junit.Test;

/** The cart, seeded for the player with one Cytus CD (59) and two small Deemo pillows (49 each). */
public class CartTest extends AppTest {

    private ShoppingCartActivity cart;
    private ListView list;

    /** The cart as the mall tab's cart icon opens it. */
    private void openCart() {
        MainActivity1 main = loggedIn();
        cart = start(ShoppingCartActivity.class, new Intent(main, ShoppingCartActivity.class));
        list = cart.findViewById(R.id.mListView);
        waitFor("the cart", () -> list.getAdapter().getCount() == 2);
        idle(800);   // it loads again 800 ms after it opens; that load is let come before the taps
        untilQuiet();
    }

    private String total() {
        return ((TextView) cart.findViewById(R.id.sum)).getText().toString();
    }

    private String count(String good) {
        return ((TextView) row(list, good).findViewById(R.id.txt_goods_num)).getText().toString();
    }

    /** The cart line the last tap was on, as the screen held it then. */
    private Object tapped;

    private void tap(String good, int id) {
        tapped = row(list, good).findViewById(id).getTag();
        row(list, good).findViewById(id).performClick();
        idle();
    }

    /** Waits for the cart, reloaded from the server after the last tap (new lines), to show the count. */
    private void waitForCount(String good, String num) {
        waitFor(good + " x" + num, () -> row(list, good) != null && num.equals(count(good))
                && row(list, good).findViewById(R.id.btn_add).getTag() != tapped);
    }

    @Test
    public void changeCountsRemoveAndTotal() {
        openCart();
        assertEquals("小号", ((TextView) row(list, "Deemo").findViewById(R.id.style_name)).getText().toString());
        assertEquals("￥0.00", total());

        ((CheckBox) cart.findViewById(R.id.item_check_all)).setChecked(true);
        idle();
        assertEquals("￥157.00", total());

        tap("Cytus", R.id.btn_add);
        waitForCount("Cytus", "2");
        assertEquals("￥216.00", total());
        tap("Deemo", R.id.btn_remove);
        waitForCount("Deemo", "1");
        assertEquals("￥167.00", total());

        // only the pillows stay ticked; edit, then delete them
        ((CheckBox) row(list, "Cytus").findViewById(R.id.item_check)).setChecked(false);
        idle();
        assertEquals("￥49.00", total());
        click(cart, R.id.btn_edit);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.rela_delete).getVisibility());
        click(cart, R.id.btn_delete);
        waitFor("the pillows gone", () -> list.getAdapter().getCount() == 1);
        assertEquals("2", count("Cytus"));
    }

    @Test
    public void stockAndSelectionRules() {
        openCart();
        click(cart, R.id.btn_accounts);
        assertEquals("请选择商品后结算", toast());
        click(cart, R.id.btn_edit);
        click(cart, R.id.btn_delete);
        assertEquals("还未选择商品，请选择商品后删除", toast());

        // ten pillows are in stock: two in the cart, eight more, then no further
        for (int n = 3; n <= 10; n++) {
            tap("Deemo", R.id.btn_add);
            waitForCount("Deemo", String.valueOf(n));
        }
        tap("Deemo", R.id.btn_add);
        assertEquals("库存不足", toast());
        assertEquals("10", count("Deemo"));
    }
}
