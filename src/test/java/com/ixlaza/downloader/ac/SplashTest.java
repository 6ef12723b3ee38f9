package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The splash's routes other than the plain start (StartTest): a channel-game link and a goods link. */
public class SplashTest extends AppTest {

    /**
     * A deep link resolved as Android would, through the manifest's VIEW filter. The splash is only created, so
     * the test sees each step of what it starts (the main looper runs nothing until the test idles it).
     */
    private static GuideActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("the manifest takes " + link, ri);
        assertEquals(GuideActivity.class.getName(), ri.activityInfo.name);
        return Robolectric.buildActivity(GuideActivity.class, view).create().get();
    }

    @Test
    public void channelGameLinkDownloadsTheGameThenEntersLogin() {
        GuideActivity splash = open("ixlaza://open?gameId=1");
        NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView progress = splash.findViewById(R.id.txt_progress);
        boolean notified = false, percent = false;
        long end = System.currentTimeMillis() + 15000;
        // one task at a time until the finished download hands the APK to the installer: the progress and its
        // notification come and go within the download
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                pause();
            }
            notified |= shadowOf(nm).getNotification(100) != null;
            percent |= progress.getText().toString().matches("[1-9]\\d*%");
        }
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the download finished", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(BaseActivity.pathGame, "cytus.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(256 * 1024, apk.length());
        assertTrue("the screen showed the progress", percent);
        assertTrue("the download showed its notification", notified);
        assertNull("the notification goes when done", shadowOf(nm).getNotification(100));

        View enter = splash.findViewById(R.id.imgbtn_in_game);
        assertEquals(View.VISIBLE, enter.getVisibility());
        click(splash, R.id.imgbtn_in_game);
        assertNotNull(next(LoginActivity.class));
    }

    @Test
    public void unknownGameShowsTheFailureThenEnterLeadsToLoginAndTheLinkIsNotOfferedAgain() {
        GuideActivity splash = open("ixlaza://open?gameId=99");
        String failed = splash.getString(R.string.guideactivity_get_data_failure_txt);
        waitFor("the failure", () -> failed.equals(toast()));
        click(splash, R.id.btn_intoapp);
        assertNotNull(next(LoginActivity.class));

        // the channel game is offered on the first run only: the same link now shows the plain splash
        GuideActivity again = open("ixlaza://open?gameId=99");
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_guide).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.layout_guide).getVisibility());
        LoginActivity[] login = new LoginActivity[1];
        waitFor("the login screen", () -> (login[0] = next(LoginActivity.class)) != null);
    }

    @Test
    public void goodsLinkGoesThroughLoginToTheGoods() {
        open("ixlaza://open?gameId=-1&goodid=m1");
        LoginActivity[] login = new LoginActivity[1];
        waitFor("the login screen", () -> (login[0] = next(LoginActivity.class)) != null);
        assertEquals("m1", IxlazaAPP.GOOD_ID);
        loggedIn(login[0]);
        assertNotNull("the shell opens the goods of the link", next(ProductReviews.class));
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
