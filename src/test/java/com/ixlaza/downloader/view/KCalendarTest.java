package com.ixlaza.downloader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlaza.downloader.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The sign-in calendar as SignCanlendarFragment drives it: the days of the shown month that the server lists are
 * drawn marked, and no others; switching the month clears the marks and tells the listener which month to fetch,
 * across the turn of the year.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KCalendarTest extends AppTest {

    private static final int CELL = 100, MARK = 0xFFFF8A00;

    @Test
    public void marksTheListedDaysOfTheShownMonth() {
        KCalendar calendar = calendar();
        calendar.signs = new ArrayList<>(Arrays.asList(1, 3, 15, 40));
        calendar.setCalendarDate();
        assertTrue(marked(calendar, 1));
        assertTrue(marked(calendar, 3));
        assertTrue(marked(calendar, 15));
        assertFalse(marked(calendar, 2));
        assertFalse(marked(calendar, 16));

        calendar.signs = new ArrayList<>(Arrays.asList(2));   // a refresh brings other days
        calendar.setCalendarDate();
        assertTrue(marked(calendar, 2));
        assertFalse("the old marks go", marked(calendar, 1));
    }

    @Test
    public void switchingTheMonthClearsTheMarksAndAsksForThatMonth() {
        KCalendar calendar = calendar();
        List<int[]> asked = new ArrayList<>();
        calendar.setOnCalendarDateChangedListener((year, month) -> asked.add(new int[] {year, month}));
        while (calendar.getCalendarMonth() != 12) calendar.nextMonth();
        int year = calendar.getCalendarYear();
        calendar.signs = new ArrayList<>(Arrays.asList(5));
        calendar.setCalendarDate();
        assertTrue(marked(calendar, 5));

        asked.clear();
        calendar.nextMonth();
        assertEquals(1, asked.size());
        assertEquals(year + 1, asked.get(0)[0]);
        assertEquals(1, asked.get(0)[1]);
        assertFalse("December's marks are not January's", marked(calendar, 5));

        calendar.lastMonth();
        assertEquals(year, asked.get(1)[0]);
        assertEquals(12, asked.get(1)[1]);
        assertFalse("coming back, the marks wait for the month's data", marked(calendar, 5));
    }

    private static KCalendar calendar() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        return new KCalendar(screen);
    }

    /** Whether the day's cell is drawn with the sign mark (a filled circle around the number). */
    private static boolean marked(KCalendar calendar, int day) {
        calendar.measure(View.MeasureSpec.makeMeasureSpec(7 * CELL, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(7 * CELL, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 7 * CELL, 7 * CELL);
        Bitmap bitmap = Bitmap.createBitmap(7 * CELL, 7 * CELL, Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(bitmap));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.getCalendarYear(), calendar.getCalendarMonth() - 1, 1);
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;   // a week a row, Sunday first, under the week's names
        int cx = CELL * (index % 7) + CELL / 2, cy = CELL * (index / 7 + 1) + CELL / 2;
        return bitmap.getPixel(cx - CELL / 4, cy) == MARK;
    }
}
