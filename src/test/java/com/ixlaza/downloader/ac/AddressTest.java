/*
 * Drives the address manager end to end. openManager logs in, goes through the shopping-mall menu
 * to AddressManagerActivity and waits for the seeded rows. create() and the row buttons then open
 * AddressCreate forms. One test walks a full create, edit, make-default and delete cycle, checking
 * toasts and row texts after each save. The other checks the form's refusal messages in the order
 * the form reports them.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.activity.AddressCreate;
import com.selrivio.view.kankan.wheel.widget.WheelView;

import org.junit.Test;

/** Delivery addresses from the menu's "my mall" (seeded: 张三 in Beijing, the default, and 李四 in Guangzhou). */
public class AddressTest extends AppTest {

    /**
     * Set by openManager and read by list(), create() and both tests, so openManager must run
     * first in each test.
     */
    private AddressManagerActivity manager;

    private ListView list() {
        return manager.findViewById(R.id.mListView);
    }

    private void openManager() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_myshoppingmall_item);
        MyShoppingMallActivity mall = next(MyShoppingMallActivity.class);
        click(mall, R.id.layout_myshoppingmall_address_manage);
        manager = next(AddressManagerActivity.class);
        idle(500);
        // Waiting for a seeded row rather than for any child shows that the loaded addresses have
        // been bound, not just that the screen exists.
        waitFor("the addresses", () -> row(list(), "李四") != null);
    }

    private AddressCreate create() {
        // The new-address action is a row of the list found by its text, so it is clicked like an
        // address row rather than by view id.
        row(list(), "新建收货地址").performClick();
        idle();
        return next(AddressCreate.class);
    }

    /** Scrolls the region wheels to the province, city and district at these positions. */
    private static void region(AddressCreate form, int province, int city, int district) {
        // The region field is clicked before the wheels are set. The positions are indexes, so
        // their meaning rests on the order of the app's region data; the test checks that (2, 1,
        // 2) shows 广东省深圳市南山区.
        form.findViewById(R.id.tv_address).performClick();
        ((WheelView) form.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) form.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) form.findViewById(R.id.id_district)).setCurrentItem(district);
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void createEditSetDefaultAndDelete() {
        openManager();
        // The address text is province, city, district and street run together with no separators.
        // 张三 is the seeded default, so its default marker shows.
        assertEquals("北京市北京市海淀区中关村大街1号", shown(row(list(), "张三"), R.id.text_address));
        assertEquals(View.VISIBLE, row(list(), "张三").findViewById(R.id.text_default).getVisibility());

        AddressCreate form = create();
        type(form, R.id.edit_name, "王五");
        type(form, R.id.edit_mobile, "13700137000");
        type(form, R.id.edit_addr, "科技园3号");
        region(form, 2, 1, 2);
        assertEquals("广东省深圳市南山区", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
        click(form, R.id.btn_edit);
        waitFor("the new address saved", () -> "地址已添加".equals(toast()));
        // returnTo brings the manager back after the form. The new row appears only after the list
        // reloads, hence the wait before the assertion.
        returnTo(manager, form);
        waitFor("the new address", () -> row(list(), "王五") != null);
        assertEquals("广东省深圳市南山区科技园3号", shown(row(list(), "王五"), R.id.text_address));

        // Editing opens the same AddressCreate form, filled in, and its region field already shows
        // the stored region.
        row(list(), "李四").findViewById(R.id.text_edit).performClick();
        idle();
        AddressCreate edit = next(AddressCreate.class);
        assertEquals("广东省广州市天河区", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
        type(edit, R.id.edit_addr, "天河路8号");
        click(edit, R.id.btn_edit);
        waitFor("the edit saved", () -> "地址已修改".equals(toast()));
        returnTo(manager, edit);
        waitFor("the edited address", () -> row(list(), "天河路8号") != null);

        // The wait checks both that 李四 gains the default marker and that 张三 loses it, so only one
        // address shows as default.
        row(list(), "李四").findViewById(R.id.lv_set_default).performClick();
        idle();
        waitFor("李四 the default", () -> row(list(), "李四").findViewById(R.id.text_default).getVisibility() == View.VISIBLE
                && row(list(), "张三").findViewById(R.id.text_default).getVisibility() != View.VISIBLE);

        row(list(), "王五").findViewById(R.id.text_delete).performClick();
        idle();
        // The row disappears first. The later onRefresh reloads the list to show the delete was
        // not only local.
        waitFor("王五 gone", () -> row(list(), "王五") == null);
        idle(500);
        manager.onRefresh();     // pulled down: the server no longer has it either
        waitFor("the list again", () -> row(list(), "李四") != null);
        assertNull(row(list(), "王五"));
    }

    @Test
    public void theFormRefusesWhatTheAddressRulesForbid() {
        openManager();
        AddressCreate form = create();
        // Each click shows only the first failing check, in the order empty name, name length,
        // mobile format, region. So each step fixes one field before the next click.
        click(form, R.id.btn_edit);
        assertEquals("请填写收货人", toast());
        type(form, R.id.edit_name, "W");
        type(form, R.id.edit_addr, "科技园3号");
        click(form, R.id.btn_edit);
        assertEquals("收货人姓名太短", toast());
        type(form, R.id.edit_name, "王五");
        type(form, R.id.edit_mobile, "1234");
        click(form, R.id.btn_edit);
        assertEquals("手机号格式不对", toast());
        type(form, R.id.edit_mobile, "13700137000");
        click(form, R.id.btn_edit);
        assertEquals("请选择省市区", toast());
        // Closes the new-address form without saving so the manager's rows can be used again.
        form.finish();

        row(list(), "李四").findViewById(R.id.text_edit).performClick();
        idle();
        AddressCreate edit = next(AddressCreate.class);
        // Saving an existing address with nothing changed is refused with its own message.
        click(edit, R.id.btn_edit);
        assertEquals("地址没有改动", toast());
    }
}
