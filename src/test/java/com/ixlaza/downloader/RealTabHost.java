package com.ixlaza.downloader;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric's own TabHost shadow records tabs without adding their views to the TabWidget, which a
 * device does (MainActivity1 styles each tab view). These empty shadows put the platform's real TabHost back.
 */
public class RealTabHost {

    @Implements(TabHost.class)
    public static class Host extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
