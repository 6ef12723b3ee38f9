/*
 * Checks the address screen in the two modes its intent selects. In picking mode a tapped address
 * is handed back as the result; in manage mode, set by isManageMode, addresses are made default,
 * deleted, created and edited. addresses opens the screen for a given intent and waits for 李四's
 * address to be listed. defaultShown tells whether a person's row shows the default mark.
 */
package com.selrivio.activity;

import static com.selrivio.activity.YunGouTest.rows;
import static com.selrivio.activity.YunGouTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.selrivio.model.Address;

import org.junit.Test;

import java.time.Duration;

/** The older address screen (AddressManager): picking an address, and managing them. */
public class OldAddressManagerTest extends AppTest {

    private static AddressManager addresses(Intent intent) {
        loggedIn();
        AddressManager screen = start(AddressManager.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // it loads half a second after opening
        ListView list = screen.findViewById(R.id.mListView);
        waitFor("the addresses", () -> rows(list).toString().contains("李四"));
        return screen;
    }

    private static boolean defaultShown(AddressManager screen, String who) {
        View mark = shownIn(screen.findViewById(R.id.mListView), R.id.text_default, who);
        // shownIn gives null when the row shows no default mark, which lets the test check each
        // person's mark on its own.
        return mark != null;
    }

    @Test
    public void pickAnAddress() {
        AddressManager screen = addresses(new Intent().putExtra("id", "a1"));
        String list = rows(screen.findViewById(R.id.mListView)).toString();
        assertTrue(list, list.contains("北京市") && list.contains("中关村大街1号"));
        shownIn(screen.findViewById(R.id.mListView), R.id.lv_parent, "李四").performClick();
        assertTrue(screen.isFinishing());
        // Picking finishes the screen with result code 111 and returns the chosen address, 李四's
        // a2, as the address extra.
        assertEquals(111, shadowOf(screen).getResultCode());
        assertEquals("a2", ((Address) shadowOf(screen).getResultIntent().getSerializableExtra("address")).id);
    }

    @Test
    public void makeDefaultThenDelete() {
        AddressManager screen = addresses(new Intent().putExtra("isManageMode", true));
        assertTrue(defaultShown(screen, "张三"));
        shownIn(screen.findViewById(R.id.mListView), R.id.lv_set_default, "李四").performClick();
        // Both conditions are awaited together, so the old default's mark must be gone as well as
        // the new one shown.
        waitFor("the new default", () -> defaultShown(screen, "李四") && !defaultShown(screen, "张三"));

        shownIn(screen.findViewById(R.id.mListView), R.id.text_delete, "张三").performClick();
        waitFor("the address gone", () -> !rows(screen.findViewById(R.id.mListView)).toString().contains("张三"));
    }

    @Test
    public void newAndEditOpenTheAddressForm() {
        AddressManager screen = addresses(new Intent().putExtra("isManageMode", true));
        screen.findViewById(R.id.view_manager_address_header).performClick();
        Intent create = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddressCreate.class.getName(), create.getComponent().getClassName());
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check.
        assertTrue(create.getBooleanExtra("isCreate", false));

        shownIn(screen.findViewById(R.id.mListView), R.id.text_edit, "李四").performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // Here too the default is set against the expected false; the edited address travels as
        // addressEdit.
        assertFalse(edit.getBooleanExtra("isCreate", true));
        assertEquals("a2", ((Address) edit.getSerializableExtra("addressEdit")).id);
    }
}
