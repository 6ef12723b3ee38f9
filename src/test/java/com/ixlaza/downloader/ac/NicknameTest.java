/*
 * Logs in with a fresh account so the app opens XJChangeNameActivity rather than the shell, then
 * checks the nickname rules and the save. firstLogin types the credentials, waits for whatever
 * screen starts next and casts it. So it fails at the cast if any other screen opens.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;

/** The nickname screen the first login opens. */
public class NicknameTest extends AppTest {

    private static XJChangeNameActivity firstLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.edt_login_account, "player01");
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        Activity[] screen = new Activity[1];
        // The one-element array carries the started activity out of the lambda, which can only
        // capture effectively final locals.
        waitFor("the screen after login", () -> (screen[0] = nextAny()) != null);
        return (XJChangeNameActivity) screen[0];
    }

    @Test
    public void aTakenNicknameIsRefusedThenAFreeOneOpensTheShell() {
        XJChangeNameActivity name = firstLogin();
        assertEquals("保存", ((TextView) name.findViewById(R.id.imgbtn_xjbl_name_change_save)).getText().toString());
        type(name, R.id.edit_xjbl_name_change_input_account, "小明");
        click(name, R.id.imgbtn_xjbl_name_change_save);
        // 小明 is refused by the server, so the test waits for the toast and then checks that no
        // screen was started.
        waitFor("the refusal", () -> name.getString(R.string.nikename_repeate).equals(toast()));
        assertNull(nextAny());

        type(name, R.id.edit_xjbl_name_change_input_account, "Player_01");
        click(name, R.id.imgbtn_xjbl_name_change_save);
        Activity[] screen = new Activity[1];
        waitFor("the shell", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
        assertEquals("Player_01", IxlazaAPP.user.nick);
        // A successful save updates both the user's nick and the detail's is_setnick flag to "1".
        assertEquals("1", IxlazaAPP.userDetailBean.getIs_setnick());
    }

    @Test
    public void theScreenChecksTheNicknameAndBackStays() {
        XJChangeNameActivity name = firstLogin();
        // Empty and whitespace-only input get the same nikename_formal message.
        click(name, R.id.imgbtn_xjbl_name_change_save);
        assertEquals(name.getString(R.string.nikename_formal), toast());
        type(name, R.id.edit_xjbl_name_change_input_account, "   ");
        click(name, R.id.imgbtn_xjbl_name_change_save);
        assertEquals(name.getString(R.string.nikename_formal), toast());
        // special characters; lengths by YlStrUtil.strLength (a Chinese character counts 2): 3, 15, 16
        for (String bad : new String[]{"玩家#1", "abc", "abcdefghijklmno", "一二三四五六七八"}) {
            type(name, R.id.edit_xjbl_name_change_input_account, bad);
            click(name, R.id.imgbtn_xjbl_name_change_save);
            // The input itself is the assertion message, so a failure shows which name was let
            // through.
            assertEquals(bad, name.getString(R.string.nikename_informal), toast());
        }
        // The two escaped UTF-16 units form a surrogate pair. That input gets nikename_informal1,
        // a different message from the other bad names.
        type(name, R.id.edit_xjbl_name_change_input_account, "玩家\uD83D\uDE00");
        click(name, R.id.imgbtn_xjbl_name_change_save);
        assertEquals(name.getString(R.string.nikename_informal1), toast());

        // Neither the screen's back button nor system back closes it, and no other screen starts.
        click(name, R.id.imgbtn_xjbl_name_change_back);
        name.onBackPressed();
        assertFalse("the nickname must be set first", name.isFinishing());
        assertNull(nextAny());
    }
}
