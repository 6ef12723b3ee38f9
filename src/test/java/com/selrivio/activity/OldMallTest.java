/*
 * Drives the older mall home as a logged-in user. It waits until the first navigation good has a
 * title and the "goods you may like" list has built a goods row. Then it taps a navigation good, a
 * liked good, the category image and the cart button, and checks which screen each one starts. The
 * navigation good's title must equal the show_words of the Goods handed to the product page.
 */
package com.selrivio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ProductReviews;

import com.selrivio.model.Goods;

import org.junit.Test;

import java.time.Duration;

/** The older mall home (ShoppingMallActivity), which the older dashboard opens. */
public class OldMallTest extends AppTest {

    /** The left good of the first row of "goods you may like" (the list is below the fold, so its row as the list builds it). */
    private static android.view.View liked(ListView list) {
        // Counting starts after the header views, so only adapter rows are tried; a list with no
        // goods rows makes the method return null.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build the row afresh, so this works
            // even when the row is below the fold and has never been laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            android.view.View left = row == null ? null : row.findViewById(R.id.content_left);
            // A row counts only when its left cell carries a Goods tag; rows still being filled
            // fail this test and the search goes on.
            if (left != null && left.getTag() instanceof Goods) return left;
        }
        return null;
    }

    @Test
    public void mallHomeShowsItsGoodsAndOpensThem() {
        loggedIn();
        ShoppingMallActivity mall = start(ShoppingMallActivity.class, new Intent());
        ListView list = mall.findViewById(R.id.mListView);
        TextView first = mall.findViewById(R.id.tv_man_1_title);
        waitFor("the navigation goods", () -> first.getText().length() > 0);
        waitFor("the goods you may like", () -> {
            // Moves the paused main looper's clock on by 100 ms each poll, so work the screen
            // posts with a delay gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return liked(list) != null;
        });

        mall.findViewById(R.id.ll_man_1).performClick();
        ProductReviews product = next(ProductReviews.class);
        // The product page gets its Goods as a serializable "goods" extra, and its show_words must
        // be the text shown in the first navigation title.
        assertEquals(first.getText().toString(), ((Goods) product.getIntent().getSerializableExtra("goods")).show_words);

        liked(list).performClick();
        next(ProductReviews.class);

        mall.findViewById(R.id.iv_man).performClick();
        // getNextStartedActivity consumes the intent it returns, so the check after the cart click
        // sees only the cart's intent.
        Intent category = shadowOf(mall).getNextStartedActivity();
        assertEquals(ShoppingProductCatogoryActivity.class.getName(), category.getComponent().getClassName());

        click(mall, R.id.imgbtn_rl_shopcart);
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
    }
}
