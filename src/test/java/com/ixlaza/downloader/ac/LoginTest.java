package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void firstLoginSetsNicknameThenOpensShell() {
        MainActivity1 main = loggedIn();
        assertNotNull(main.findViewById(android.R.id.tabhost));
        assertEquals("1", IxlazaAPP.user.id);
        assertEquals("玩家一号", IxlazaAPP.user.nick);
    }
}
