/*
 * Checks the hot-search screen. Its ten keyword chips wrap over more than one row of history_view,
 * with 马蓉 first. The button beside the box reads search while the box holds text and cancel once
 * the box is cleared; as cancel, a click closes the screen. Native graphics mode measures chips
 * with real text widths, which decide the wrapping.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)   // chips are measured with real text widths
public class SearchHotTest extends AppTest {

    @Test
    public void chipsInRowsAndTheSearchBox() {
        SearchHotActivity hot = start(SearchHotActivity.class, new Intent());
        ViewGroup rows = hot.findViewById(R.id.history_view);
        StringBuilder chips = new StringBuilder();
        int count = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            count += row.getChildCount();
            texts(row, chips);
        }
        assertEquals(10, count);   // every chip placed, wrapped over more than one row
        assertTrue(rows.getChildCount() > 1);
        // The concatenated chip texts begin with the first chip's text.
        assertTrue(chips.toString().startsWith("马蓉"));

        TextView search = hot.findViewById(R.id.search);
        type(hot, R.id.edt_search_text, "新曲");
        // Typing shows the delete button and turns the cancel button into search.
        assertEquals(View.VISIBLE, hot.findViewById(R.id.delete).getVisibility());
        assertEquals(hot.getString(R.string.text_search), search.getText().toString());
        click(hot, R.id.search);   // searching is not wired: the screen stays
        assertFalse(hot.isFinishing());
        // Clearing the box turns the button back into cancel, and the next click finishes the
        // screen.
        click(hot, R.id.delete);
        assertEquals("", ((TextView) hot.findViewById(R.id.edt_search_text)).getText().toString());
        assertEquals(hot.getString(R.string.text_cancel), search.getText().toString());
        click(hot, R.id.search);
        assertTrue(hot.isFinishing());
    }
}
