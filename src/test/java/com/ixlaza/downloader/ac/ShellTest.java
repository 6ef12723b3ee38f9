/*
 * Drives the logged-in main shell through one scenario. It visits every tab so each tab's fragment
 * builds its view, then checks the side menu's level image, points text and sign-in badge, and
 * opens the menu. Next it follows the announcement dialog into a topic. Last, it presses back
 * twice: the first press closes the menu opened earlier by me_btn, and the second shows the exit
 * prompt.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShellTest extends AppTest {

    @Test
    public void tabsMenuAnnouncementAndSignBadge() {
        MainActivity1 main = loggedIn();
        // the five tabs, each with its page
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        // Tabs are walked from index 4 down to 0, and each switch is idled before the lookup so
        // that the fragment added under the tab's tag has a view.
        for (int i = 4; i >= 0; i--) {
            tabs.setCurrentTab(i);
            idle();
            assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView());
        }
        // today's first start signs the user in (the badge shows); the menu shows the user's level (1) and points
        TextView points = main.findViewById(R.id.points);
        waitFor("the menu's points", () -> points.getText().toString().contains("积分"));
        // The growth value is read from IxlazaAPP.user.points when the assertion runs, while the
        // 150 and the 500 are fixed expectations.
        assertEquals("成长值 : " + IxlazaAPP.user.points + "/150 | 积分 : 500", points.getText().toString());
        assertEquals(R.drawable.lv_1, shadowOf(((ImageView) main.findViewById(R.id.level_img_ten)).getDrawable()).getCreatedFromResId());
        // A one-digit level shows only the tens image with lv_1; the units image must be gone.
        assertEquals(View.GONE, main.findViewById(R.id.level_img_bits).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_message).getVisibility());
        click(main, R.id.me_btn);
        assertTrue(main.sm.isMenuShowing());
        // the announcement popup opens its topic
        Dialog horn = null;
        // Several dialogs can be shown, so the announcement is picked as the last one holding an
        // img view.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img) != null) horn = d;
        assertNotNull(horn);
        horn.findViewById(R.id.img).performClick();
        assertEquals("t1", next(PostDetailActivity.class).getIntent().getStringExtra("id"));
        // back closes the menu, then asks once more before leaving
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Idling lets the menu finish closing before isMenuShowing is read.
        idle(500);
        assertFalse(main.sm.isMenuShowing());
        // With the menu already closed, back shows the exit toast rather than closing anything.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", toast());
    }
}
