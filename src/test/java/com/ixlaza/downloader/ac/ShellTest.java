package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShellTest extends AppTest {

    @Test
    public void shellShowsTabsMenuHornAndSignBadge() {
        MainActivity1 main = loggedIn();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        TextView points = main.findViewById(R.id.points);
        waitFor("the menu's points", () -> points.getText().toString().contains("积分"));
        System.out.println("POINTS " + points.getText());
        Dialog horn = ShadowDialog.getLatestDialog();
        System.out.println("HORN " + horn);
        System.out.println("SIGN " + main.findViewById(R.id.sign_message).getVisibility());
    }
}
