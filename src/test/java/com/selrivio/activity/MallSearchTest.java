/*
 * Covers the mall search screen and its result list: hot keywords, remembered keywords, a typed
 * search with a price sort, and an empty result. buttons and labels turn a keyword block into its
 * button texts, so a whole block compares as one string. The tests reach the result screen three
 * ways: by tapping a keyword, by pressing Enter in the field, or by starting the result screen
 * with a keywords extra.
 */
package com.selrivio.activity;

import static com.selrivio.activity.YunGouTest.rows;
import static com.selrivio.activity.YunGouTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.ProductReviews;
import com.selrivio.model.Goods;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MallSearchTest extends AppTest {

    /** The keyword buttons shown in a block of the search screen, in order. */
    private static List<Button> buttons(View block) {
        // Walks the view tree depth first, so buttons come in layout order; a block with no
        // buttons gives an empty list, and labels then gives an empty string.
        List<Button> out = new ArrayList<>();
        if (block instanceof Button) out.add((Button) block);
        if (block instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) block).getChildCount(); i++) out.addAll(buttons(((ViewGroup) block).getChildAt(i)));
        }
        return out;
    }

    private static String labels(View block) {
        StringBuilder sb = new StringBuilder();
        for (Button b : buttons(block)) sb.append(b.getText()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void hotKeywordOpensItsResultsAndIsRemembered() {
        loggedIn();
        ShoppingMallSearch search = start(ShoppingMallSearch.class, new Intent());
        View hot = search.findViewById(R.id.recommend_list);
        waitFor("the hot keywords", () -> !buttons(hot).isEmpty());
        assertEquals("耳机 手柄 原声碟 抱枕", labels(hot));
        buttons(hot).get(0).performClick();
        ShoppingMallSearchResult result = next(ShoppingMallSearchResult.class);
        ListView list = result.findViewById(R.id.mListView);
        waitFor("the goods found", () -> rows(list).toString().contains("游戏耳机"));

        // A second search screen reads the history anew; it holds the one keyword tapped above.
        ShoppingMallSearch again = start(ShoppingMallSearch.class, new Intent());
        assertEquals("耳机", labels(again.findViewById(R.id.recommend_history)));
        click(again, R.id.btn_del_long);
        // After the clear button, the history block holds no buttons.
        assertEquals("", labels(again.findViewById(R.id.recommend_history)));
    }

    @Test
    public void typedKeywordSortsByPriceAndOpensAGood() {
        loggedIn();
        ShoppingMallSearch search = start(ShoppingMallSearch.class, new Intent());
        type(search, R.id.edit_search, "限时");
        // The Enter key on the field starts the search; no search button is tapped.
        search.findViewById(R.id.edit_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShoppingMallSearchResult result = next(ShoppingMallSearchResult.class);
        ListView list = result.findViewById(R.id.mListView);
        waitFor("the goods found", () -> rows(list).toString().contains("游戏耳机"));
        click(result, R.id.rank_price);
        // rows gives each row as text, so startsWith checks the first row's good after the price
        // sort.
        waitFor("cheapest first", () -> rows(list).size() > 0 && rows(list).get(0).startsWith("限时秒杀鼠标垫"));

        View good = shownIn(result.findViewById(R.id.mListView), R.id.content_left, "限时秒杀鼠标垫");
        good.performClick();
        ProductReviews product = next(ProductReviews.class);
        // The product page gets the good as a serialized extra, and its id tells which good was
        // opened.
        assertEquals("m6", ((Goods) product.getIntent().getSerializableExtra("goods")).id);
    }

    @Test
    public void nothingFoundSaysSo() {
        loggedIn();
        Intent i = new Intent();
        // Starting the result screen directly with a keywords extra skips the search screen.
        i.putExtra("keywords", "不存在的东西");
        ShoppingMallSearchResult result = start(ShoppingMallSearchResult.class, i);
        TextView none = result.findViewById(R.id.search_bg_textview);
        // The text is compared with the string resource, so the check follows the app's own
        // wording.
        waitFor("the empty result", () -> result.getString(R.string.text_shopping_search_none).equals(none.getText().toString()));
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(rows(result.findViewById(R.id.mListView)).isEmpty());
    }
}
