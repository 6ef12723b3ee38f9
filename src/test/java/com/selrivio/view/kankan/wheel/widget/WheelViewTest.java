/*
 * Drives the address form's three region wheels with synthetic touches and direct setCurrentItem
 * calls, checking the wheel indexes, the region text and the form's mCurrentZipCode after each
 * step. The edit intent carries a saved address whose three city codes pick the starting rows. A
 * tap one row below the middle, a drag of two rows and out-of-range indexes each leave the wheels,
 * text and code in a known state.
 */
package com.selrivio.view.kankan.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.activity.AddressCreate;
import com.selrivio.model.Address;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The region picker of the address form (AddressCreate: three wheels over ArrayWheelAdapters, the city and district
 * wheels rebuilt when the one above changes): an address being edited opens with the wheels on its region; a tap
 * below the middle or a drag moves the current item; the form's region text follows the wheels; an index that is out
 * of range leaves the wheel where it is.
 */
public class WheelViewTest extends AppTest {

    @Test
    public void theWheelsFollowTheSavedRegionTapsAndDrags() {
        Address saved = new Address();
        saved.id = "a9";
        saved.consignee = "李四";
        saved.mobile = "13900139000";
        saved.detailed_address = "科技园1号";
        // Province, city and district codes; the form opens at rows 2, 1 and 2 for them, and its
        // code is the district's.
        saved.city_codes = Arrays.asList("440000", "440300", "440305");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddressCreate.class)
                .putExtra("isCreate", false).putExtra("addressEdit", saved);
        AddressCreate form = start(AddressCreate.class, edit);
        WheelView province = form.findViewById(R.id.id_province), city = form.findViewById(R.id.id_city),
                district = form.findViewById(R.id.id_district);
        TextView region = form.findViewById(R.id.tv_address);
        assertEquals(2, province.getCurrentItem());
        assertEquals(1, city.getCurrentItem());
        assertEquals(2, district.getCurrentItem());
        assertEquals("广东省深圳市南山区", region.getText().toString());
        assertEquals("440305", form.mCurrentZipCode);

        click(form, R.id.tv_address);   // the picker opens
        // E.g. a height of 300 px and rows of 40 px give y = 190, one row below the middle, so the
        // province moves from 2 to 3.
        tap(province, province.getHeight() / 2 + itemHeight(province));
        assertEquals("the row below the middle", 3, province.getCurrentItem());
        // A new province rebuilds the city wheel, and that rebuilds the district wheel, both back
        // at row 0 with code 320102.
        assertEquals("the cities start again at the first", 0, city.getCurrentItem());
        assertEquals(0, district.getCurrentItem());
        assertEquals("江苏省南京市玄武区", region.getText().toString());
        assertEquals("320102", form.mCurrentZipCode);

        // Moving the finger up by two row heights, e.g. -80 px at 40 px rows, moves the district
        // from 0 to 2.
        drag(district, -2 * itemHeight(district));
        assertEquals("two rows up", 2, district.getCurrentItem());
        assertEquals("江苏省南京市建邺区", region.getText().toString());

        // Indexes 99 and -1 are out of range, so both wheels stay at 3 and 2 and the region text
        // is unchanged.
        province.setCurrentItem(99);
        district.setCurrentItem(-1);
        assertEquals(3, province.getCurrentItem());
        assertEquals(2, district.getCurrentItem());
        assertEquals("江苏省南京市建邺区", region.getText().toString());
    }

    /**
     * Row height taken as 40 dp converted by screen density, e.g. 1.5 gives 60 px, truncated to
     * int.
     */
    private static int itemHeight(WheelView wheel) {
        return (int) (40 * wheel.getResources().getDisplayMetrics().density);
    }

    /**
     * Down and up at the same y with no move in between, both with the same down time.
     */
    private static void tap(WheelView wheel, float y) {
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, MotionEvent.ACTION_DOWN, y);
        touch(wheel, t, MotionEvent.ACTION_UP, y);
        idle();
    }

    private static void drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        touch(wheel, t, MotionEvent.ACTION_DOWN, y);
        // Ten steps of dy/10 each, e.g. -8 px for dy = -80, then the finger lifts at y + dy.
        for (int i = 1; i <= 10; i++) touch(wheel, t, MotionEvent.ACTION_MOVE, y + dy * i / 10);
        touch(wheel, t, MotionEvent.ACTION_UP, y + dy);
        idle();
    }

    private static void touch(WheelView wheel, long downTime, int action, float y) {
        // Touches fall at the wheel's horizontal centre; each event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(e);
        e.recycle();
    }
}
