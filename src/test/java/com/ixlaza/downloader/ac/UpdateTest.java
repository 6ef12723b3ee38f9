/*
 * Covers the in-app update from the version check to the installer. updateDialog finds the showing
 * offer among shown dialogs, and installer drains started activities looking for a package-archive
 * intent; both return null, so the tests wait on them. The first test declines the home screen's
 * offer, asks again from settings, and accepts. It then checks the full progress bar, the provider
 * URI of the install intent and the saved file's MD5 against the offered one. The second test sets
 * the installed version code to 2 to get the "already latest" toast, restores 1, and plants a temp
 * file so the download fails its check and nothing is installed.
 */
package com.ixlaza.downloader.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class UpdateTest extends AppTest {

    /** The update dialog on screen, or null. */
    static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs already dismissed, such as an offer the user declined
            // earlier.
            if (d.isShowing() && d.findViewById(R.id.txt_dialog_update_title) != null) return d;
        }
        return null;
    }

    /** The installer the app handed a package to, or null. */
    static Intent installer() {
        Intent i;
        // Each getNextStartedActivity call removes the intent it returns, so intents skipped here
        // are consumed and a later call sees only newer starts.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(i.getType())) return i;
        }
        return null;
    }

    @Test
    public void checkDownloadVerifyAndInstallTheNewVersion() throws Exception {
        MainActivity1 main = loggedIn();
        // the home's own check offers version 2 (this is 1); the user puts it off
        waitFor("the offer", () -> updateDialog() != null);
        Dialog offer = updateDialog();
        assertEquals("检测到有最新版本，建议您更新程序！", ((TextView) offer.findViewById(R.id.txt_dialog_update_title)).getText().toString());
        assertEquals("下次更新", ((TextView) offer.findViewById(R.id.cancle)).getText().toString());
        offer.findViewById(R.id.cancle).performClick();
        // Declining leaves no pending update bean, so the settings check below must produce a new
        // offer.
        assertNull(IxlazaAPP.updateBean);
        // then asks for it in the settings
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.layout_setting_update);
        waitFor("the offer", () -> updateDialog() != null);
        updateDialog().findViewById(R.id.query).performClick();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, since a captured local
        // must be effectively final.
        waitFor("the installer", () -> (install[0] = installer()) != null);
        ProgressBar bar = IxlazaAPP.apkDownLoadDialog.getContentView().findViewById(R.id.pro_dialog_update);
        assertEquals(100, bar.getProgress());
        assertTrue(IxlazaAPP.apkDownLoadDialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("com.ixlaza.downloader.provider", install[0].getData().getAuthority());
        File apk = new File(setting.mFile, "ixlaza.apk");
        // The bytes on disk are checked, not only the intent, so a download that wrote the wrong
        // content fails here.
        assertEquals(IxlazaAPP.updateBean.getMd5(), md5(apk));
        assertTrue(install[0].getData().getPath().endsWith("ixlaza.apk"));
    }

    @Test
    public void onlyANewerVersionIsOfferedAndAPackageWithAnotherMd5IsRefused() throws Exception {
        android.content.pm.PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // getInternalMutablePackageInfo returns the info the shadow package manager reports, so
        // changing versionCode changes what the app's version check reads.
        installed.versionCode = 2;   // version 2 is installed already
        MainActivity1 main = loggedIn();
        click(main, R.id.home_setting_item);
        SettingActivity setting = next(SettingActivity.class);
        click(setting, R.id.layout_setting_update);
        waitFor("the answer", () -> "已是最新版本了".equals(toast()));
        assertNull(updateDialog());
        installed.versionCode = 1;
        click(setting, R.id.layout_setting_update);
        waitFor("the offer", () -> updateDialog() != null);
        // an earlier download broke off and left other bytes behind: the resumed file is not the package offered
        try (FileOutputStream stale = new FileOutputStream(new File(setting.mFile, IxlazaAPP.updateBean.getMd5() + ".temp"))) {
            stale.write(new byte[4096]);
        }
        updateDialog().findViewById(R.id.query).performClick();
        waitFor("the refusal", () -> "文件校验失败，请重新下载".equals(toast()));
        assertNull(installer());
    }

    static String md5(File f) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(java.nio.file.Files.readAllBytes(f.toPath()));
        StringBuilder sb = new StringBuilder();
        // %02x writes each byte as two lowercase hex digits (a byte of -1 gives "ff"), so the
        // result is 32 characters long.
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
