package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void firstLoginSetsNicknameThenOpensShell() {
        MainActivity1 main = loggedIn();
        assertNotNull(main.findViewById(android.R.id.tabhost));
        assertEquals("1", IxlazaAPP.user.id);
        assertEquals("玩家一号", IxlazaAPP.user.nick);
    }

    @Test
    public void savedAccountLogsInByItselfStraightToTheShell() {
        loggedIn();
        // the next time the login screen opens it logs in with what it saved; the nickname is set now
        start(LoginActivity.class, new Intent());
        Activity[] screen = new Activity[1];
        waitFor("the screen after login", () -> (screen[0] = nextAny()) != null);
        assertTrue(screen[0] instanceof MainActivity1);
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedOnTheScreen() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.imgbtn_login_go);
        assertEquals(login.getString(R.string.loginactivity_please_enter_account), toast());
        type(login, R.id.edt_login_account, "player01");
        click(login, R.id.imgbtn_login_go);
        assertEquals(login.getString(R.string.loginactivity_enter_password), toast());
        assertNull(nextAny());
    }

    @Test
    public void aRefusedStepShowsTheServersErrinfo() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // an account too long for one block of the app's RSA sign: the app sends no sign, the account service
        // refuses the request, and the screen shows its errinfo
        type(login, R.id.edt_login_account, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        type(login, R.id.edt_login_password, "secret123");
        click(login, R.id.imgbtn_login_go);
        waitFor("the refusal", () -> "缺少签名".equals(toast()));
        assertNull(nextAny());
    }

    @Test
    public void theShellOpenedWithNobodyLoggedInOnlyHandsOnToTheLoginScreen() {
        // as a notification tapped after the app's process ended opens the shell
        MainActivity1 main = start(MainActivity1.class, new Intent());
        assertNotNull(next(LoginActivity.class));
        assertTrue(main.isFinishing());
        assertNull("no tabs that load the absent user's data", main.findViewById(android.R.id.tabhost));
    }
}
