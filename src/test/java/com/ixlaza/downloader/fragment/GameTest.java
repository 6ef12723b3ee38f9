/*
 * Drives the game tab of the logged-in shell end to end under Robolectric, reading each game's
 * state from its row's action label. gameTab opens the tab and waits for a three-row catalogue and
 * three looked-up package sizes. It also sets main and list, so every row helper needs gameTab to
 * have run first. A download on mobile data goes through download, which expects the not-on-Wi-Fi
 * question and confirms it. The installer, launcher, uninstaller and settings screens are checked
 * as intents the application started, which nextExternal takes off the queue one at a time.
 */
package com.ixlaza.downloader.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.GameDetailActivity;
import com.ixlaza.downloader.ac.MainActivity1;
import com.ixlaza.downloader.download.DownloadGameUrl;
import com.ixlaza.downloader.download.DownloadInfo;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The game tab's catalogue, the detail page, and a game's download, install, launch, uninstall and delete. */
public class GameTest extends AppTest {

    /**
     * Package URL of the first catalogue game; getGameFile turns it into the local file that the
     * test compares with a fresh fetch of the same URL.
     */
    private static final String CYTUS = "http://api.downloader.example/files/cytus.apk";

    /**
     * Set by gameTab and read by every row helper, so both are null until gameTab has run.
     */
    private MainActivity1 main;
    private ListView list;

    /** Logs in, opens the game tab and waits for the catalogue and the package sizes it looks up. */
    private void gameTab() {
        main = loggedIn();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 2 of the shell's tab widget is the game tab; clicking the widget's child is
        // what switches the TabHost.
        tabs.getTabWidget().getChildAt(2).performClick();
        idle();
        // Advancing the main looper's clock is what releases the delayed load; without it the
        // waits below would only see an empty list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));   // the tab loads 800 ms after it opens
        list = main.findViewById(R.id.listview);
        // the clock runs on while it waits, so that a load the tab set for later comes too
        waitFor("the catalogue", () -> { idle(100); return list.getAdapter().getCount() == 3 && list.getChildCount() == 3; });
        // The static size collection fills in the background after the rows show, one entry per
        // catalogue game, three here.
        waitFor("the package sizes", () -> FragmentPageGame.gameSize.size() == 3);
    }

    /**
     * getChildAt counts laid-out rows, not adapter positions; these match here because gameTab
     * waited for three children for the three items.
     */
    private View row(int i) {
        return list.getChildAt(i);
    }

    /**
     * The label doubles as the game's state: download, pause, continue, install or uninstall.
     */
    private String action(int i) {
        return ((TextView) row(i).findViewById(R.id.operating_txt)).getText().toString();
    }

    /**
     * Fails first if the latest dialog is already dismissed, then taps its confirm button and runs
     * the main-thread work the tap posted.
     */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    /** Taps the row's download button; the phone is on its mobile network, so the user agrees to the data use. */
    private void download(int i) {
        row(i).findViewById(R.id.right).performClick();
        idle();
        // Fails here if the download starts without asking, as it does on Wi-Fi in the last test.
        assertEquals("当前不是WiFi网络", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        confirm();
    }

    /** The user leaves the app (another app's screen) and comes back to the list. */
    private void backToApp() {
        // Pausing and resuming the activity is what the test relies on to refresh the row labels
        // after the package manager changes behind the app's back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
    }

    private static Intent nextExternal() {
        // Takes the next intent the application started, so each call consumes one; null when none
        // is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent waitForInstaller() {
        // A one-slot array lets the lambda record the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] seen = new Intent[1];
        waitFor("the installer", () -> {
            Intent i;
            // Every queued intent is consumed; only an ACTION_VIEW is kept, the latest one if
            // there are several.
            while ((i = nextExternal()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) seen[0] = i;
            }
            return seen[0] != null;
        });
        // This MIME type is what makes the system hand the file to the package installer.
        assertEquals("application/vnd.android.package-archive", seen[0].getType());
        return seen[0];
    }

    private static byte[] served(String url) throws Exception {
        // Fetches the same URL again so the downloaded file can be compared byte for byte with
        // what is served.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void installedOnDevice(String pkg) {
        // Only the names are filled in, enough for the shadow package manager to report the
        // package as installed.
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    @Test
    public void downloadInstallLaunchUninstallAndDeleteAGame() throws Exception {
        gameTab();
        assertEquals("Cytus", ((TextView) row(0).findViewById(R.id.game_name)).getText().toString());
        assertEquals("下载", action(0));
        assertEquals(View.GONE, row(2).findViewById(R.id.right).getVisibility());   // taken off the shelves

        download(0);
        // The regex takes one or two digits with no leading zero, so 1% to 99%: a download still
        // at 0% or already finished does not pass.
        waitFor("the download", () -> "暂停".equals(action(0)) && ((TextView) row(0).findViewById(R.id.txt_pb)).getText().toString().matches("[1-9]\\d?%"));
        Intent install = waitForInstaller();
        File apk = DownloadGameUrl.getGameFile(main, CYTUS);
        // The installer gets a plain file Uri for the downloaded package, not a content Uri.
        assertEquals("file://" + apk, install.getData().toString());
        // a device refuses a file:// Uri handed to the installer from target 24 on (and, from 26, the progress
        // notification, which has no channel): the app targets below both
        assertTrue(main.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.N);
        // Comparing the whole body with a fresh fetch shows that nothing was lost or written
        // twice.
        assertArrayEquals(served(CYTUS), Files.readAllBytes(apk.toPath()));
        assertEquals("安装", action(0));
        // A finished download leaves no row in the DbUtils store, unlike the paused one in the
        // next test.
        assertTrue(DbUtils.create(main).findAll(DownloadInfo.class).isEmpty());

        installedOnDevice("com.example.cytus");   // the installer put the game on the phone
        backToApp();
        assertEquals("卸载", action(0));
        list.performItemClick(row(0), 0, 0);   // the row opens the installed game
        // The launch intent names both the package and its main activity explicitly.
        Intent launch = nextExternal();
        assertEquals("com.example.cytus", launch.getComponent().getPackageName());
        assertEquals("com.example.cytus.MainActivity", launch.getComponent().getClassName());

        // On an installed game the row button uninstalls, after a confirm dialog.
        row(0).findViewById(R.id.right).performClick();
        idle();
        confirm();
        Intent uninstall = nextExternal();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.cytus", uninstall.getData().toString());
        // The app only asks the system to uninstall, so the test removes the package itself before
        // returning to the list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.cytus");
        backToApp();
        assertEquals("安装", action(0));

        // update_layout deletes the package file here, which puts the row back to its first state.
        row(0).findViewById(R.id.update_layout).performClick();
        idle();
        confirm();
        assertFalse(apk.exists());
        assertEquals("下载", action(0));
    }

    @Test
    public void aPausedDownloadIsKeptAndResumesWhereItStopped() throws Exception {
        gameTab();
        download(0);
        // Waits only until the progress leaves 0%, so the pause lands partway through the file.
        waitFor("some progress", () -> "暂停".equals(action(0)) && !"0%".equals(((TextView) row(0).findViewById(R.id.txt_pb)).getText().toString()));
        row(0).findViewById(R.id.right).performClick();   // pause
        idle();
        assertEquals("继续", action(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.update_layout).getVisibility());
        File apk = DownloadGameUrl.getGameFile(main, CYTUS);
        // Real time passes so background work that was mid-chunk at the pause can settle before
        // the length is taken.
        Thread.sleep(300);
        idle();
        long part = apk.length();
        List<DownloadInfo> kept = DbUtils.create(main).findAll(DownloadInfo.class);   // the record outlives the app
        assertEquals(1, kept.size());
        assertEquals(DownloadInfo.STATUS_STOPPED, kept.get(0).getStatus());
        assertEquals(1, kept.get(0).getDownloadId());
        // Part of the file has been written: more than nothing and less than 256 KiB.
        assertTrue(part > 0 && part < 256 * 1024);
        Thread.sleep(500);
        assertEquals(part, apk.length());   // nothing more arrives while paused

        download(0);   // 继续
        // The same button resumes after the same mobile-data question, and the label shows pause
        // again at once.
        assertEquals("暂停", action(0));
        waitForInstaller();
        // The joined file must equal the served one, so the resumed part has to carry on exactly
        // where the kept part ends.
        assertArrayEquals(served(CYTUS), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theDetailPageStartsTheDownloadAndOneGameDownloadsAtATime() {
        gameTab();
        // Clicking the row itself, not its button, opens that game's detail page.
        list.performItemClick(row(1), 1, 1);
        GameDetailActivity detail = next(GameDetailActivity.class);
        // The detail text arrives through a separate load, so the test waits for the version field
        // to fill.
        waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.txt_game_version)).getText().length() > 0);
        assertEquals("Deemo", ((TextView) detail.findViewById(R.id.txt_game_name)).getText().toString());
        assertEquals("版本：3.1", ((TextView) detail.findViewById(R.id.txt_game_version)).getText().toString());
        assertEquals("钢琴音乐游戏", ((TextView) detail.findViewById(R.id.txt_game_summary)).getText().toString());
        Button start = detail.findViewById(R.id.btn_game_download);
        start.performClick();
        idle();
        // Starting the download closes the detail page, and once the app is back in front the list
        // row shows the download running.
        assertTrue(detail.isFinishing());
        backToApp();
        assertEquals("暂停", action(1));

        download(0);   // a second game waits for the first
        // The refusal comes only as a toast, and the second row keeps its download label.
        assertEquals("请等当前游戏下载完成", toast());
        assertEquals("下载", action(0));

        list.performItemClick(row(2), 2, 2);   // a game taken off the shelves can't be downloaded
        GameDetailActivity gone = next(GameDetailActivity.class);
        assertEquals("已下架", ((Button) gone.findViewById(R.id.btn_game_download)).getText().toString());
        assertFalse(gone.findViewById(R.id.btn_game_download).isEnabled());
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceAndOfflineTheAppPointsToTheSettings() {
        gameTab();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, the app must refuse and point to the system settings
        // instead of downloading.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(0).findViewById(R.id.right).performClick();
        idle();
        assertEquals("网络未连接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        confirm();
        assertEquals(Settings.ACTION_SETTINGS, nextExternal().getAction());
        assertEquals("下载", action(0));

        // A connected Wi-Fi network, so the mobile-data question must not be asked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Kept so that any new dialog would show up as a different latest dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        row(0).findViewById(R.id.right).performClick();
        idle();
        assertEquals(asked, ShadowDialog.getLatestDialog());   // no question on Wi-Fi
        assertEquals("暂停", action(0));
    }
}
