/*
 * Checks the favourites screen end to end: the pad is found by search and favoured from its
 * product page, then listed among the favourites and opened from there. The favouring step must
 * finish, as its toast shows, before the favourites screen is started.
 */
package com.selrivio.activity;

import static com.selrivio.activity.YunGouTest.rows;
import static com.selrivio.activity.YunGouTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ProductReviews;
import com.selrivio.model.Goods;

import org.junit.Test;

import java.time.Duration;

/** The older favourites screen (ShoppingMallFavored). */
public class OldFavouritesTest extends AppTest {

    @Test
    public void favouredGoodsListedAndOpened() {
        loggedIn();
        // the user finds the pad, opens it and favours it
        ShoppingMallSearchResult found = start(ShoppingMallSearchResult.class, new Intent().putExtra("keywords", "手柄"));
        waitFor("the pad", () -> shownIn(found.findViewById(R.id.mListView), R.id.content_left, "手柄") != null);
        shownIn(found.findViewById(R.id.mListView), R.id.content_left, "手柄").performClick();
        ProductReviews product = next(ProductReviews.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));   // the page loads a moment after opening
        // The favour control is tapped only once it has a click listener; before that, a tap would
        // do nothing.
        waitFor("the product page", () -> product.findViewById(R.id.line_favor).hasOnClickListeners());
        product.findViewById(R.id.line_favor).performClick();
        waitFor("the favour", () -> "收藏成功".equals(toast()));

        ShoppingMallFavored favored = start(ShoppingMallFavored.class, new Intent());
        waitFor("the favourites", () -> rows(favored.findViewById(R.id.mListView)).toString().contains("手柄"));
        shownIn(favored.findViewById(R.id.mListView), R.id.rv_root, "手柄").performClick();
        ProductReviews opened = next(ProductReviews.class);
        // m2 is the pad's id, so the favourites row opens the same good that was favoured.
        assertEquals("m2", ((Goods) opened.getIntent().getSerializableExtra("goods")).id);
    }
}
