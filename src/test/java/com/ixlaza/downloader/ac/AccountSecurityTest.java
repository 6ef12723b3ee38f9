package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;

public class AccountSecurityTest extends AppTest {

    @Test
    public void logOutAsksForThePasswordAgain() {
        MainActivity1 main = loggedIn();
        click(main, R.id.home_me_item);
        UserCenterActivity center = next(UserCenterActivity.class);
        click(center, R.id.layout_personal_exit);
        assertNull(IxlazaAPP.userDetailBean);
        LoginActivity login = next(LoginActivity.class);
        assertEquals("player01", ((TextView) login.findViewById(R.id.edt_login_account)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.edt_login_password)).getText().toString());
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        Object[] screen = new Object[1];
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }

    @Test
    public void aLostSessionOpensLoginWhichSignsInAgain() {
        MainActivity1 main = loggedIn();
        IxlazaAPP.cstore.clear();   // the session cookie has expired
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        idle(1000);
        Object[] screen = new Object[1];
        waitFor("the login screen", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof LoginActivity);
        waitFor("the shell again", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }
}
