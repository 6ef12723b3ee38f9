/*
 * Resolves the app's launch intent from the package manager, builds the splash activity with it,
 * then idles and polls until the login screen has been started. Each screen reached is drawn from
 * its decor view into a bitmap and written as a PNG. Its visible non-empty texts are gathered
 * depth-first and printed. The order of steps matters: the login screen only exists after the
 * splash has been run and the main loop idled.
 */
package com.ixlaza.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlaza.downloader.ac.GuideActivity;
import com.ixlaza.downloader.ac.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README "Start"): Android starts the launcher that the manifest names, the splash runs, then the login
 * screen shows. Each screen reached is saved as target/screens/<n>-<screen>.png and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER entry, so the next two
        // asserts fail if that entry stops naming GuideActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixlaza.downloader");
        assertNotNull("the manifest names a launcher", launch);
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        show(1, splash);

        LoginActivity login = null;
        // A single idle may not be enough for the splash to start the login screen, so the loop
        // idles, checks and sleeps 50 ms until it appears or 15 seconds of wall-clock time have
        // passed.
        long end = System.currentTimeMillis() + 15000;
        while (login == null && System.currentTimeMillis() < end) {
            idle();
            login = next(LoginActivity.class);
            Thread.sleep(50);
        }
        assertNotNull("the splash goes on to the login screen", login);
        show(2, login);
        assertNotNull(login.findViewById(R.id.edt_login_account));
        assertTrue("the status bar's height, as the app keeps it at its start", com.selrivio.global.Si.si().sBar > 0);
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Before layout the decor view can measure 0x0, and createBitmap throws on a zero width or
        // height, so each side is clamped to at least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With n = 2 and the login screen this gives target/screens/2-LoginActivity.png, relative
        // to the working directory; a later run overwrites it.
        File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("[start] " + screen.getClass().getSimpleName() + " (" + png + "): " + texts);
    }

    private static void collect(View v, List<String> texts) {
        // A hidden view (INVISIBLE or GONE) ends the walk for its whole subtree, even for children
        // marked visible; parents are added before their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
