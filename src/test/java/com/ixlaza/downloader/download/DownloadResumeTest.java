/*
 * The first test downloads the whole file through DownloadManager and keeps the server's bytes,
 * read directly by URL, as the reference. It then stops download "1", overwrites the file with 100
 * KiB of 0x5A bytes, resumes it, and checks the kept prefix, the fetched tail and the progress
 * figures. The second test writes the complete file first and then adds the same download,
 * expecting the download_com message through onFailure and an unchanged length. Callback records
 * the outcome flags that waitFor polls, the last total and the first current value.
 */
package com.ixlaza.downloader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlaza.downloader.AppTest;
import com.ixlaza.downloader.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A game download as the game list drives it (DownloadManager over the xUtils replacement's HttpUtils.download with
 * resume on) against the stand-in file host, which serves Range: a stopped download goes on from what is on disk and
 * fetches only the rest; resuming a file that is already whole reports the "already downloaded" text that the update
 * download (APKDownLoader) takes as the signal to install it.
 */
public class DownloadResumeTest extends AppTest {

    private static final String URL = "http://api.downloader.example/files/cytus.apk";
    /**
     * 100 * 1024 = 102400 bytes; this must be smaller than the served file, or the resume has no
     * rest to fetch.
     */
    private static final int ON_DISK = 100 * 1024;

    @Test
    public void aStoppedDownloadGoesOnFromWhatIsOnDisk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] whole;
        // The reference bytes come straight from the URL, outside the download code, so the
        // comparison does not depend on what that code wrote.
        try (InputStream in = new URL(URL).openStream()) {
            whole = in.readAllBytes();
        }
        File apk = new File(app.getFilesDir(), "IxlazaDownload/cytus.apk");
        DownloadManager downloads = DownloadService.getDownloadManager(app);
        Callback first = new Callback();
        downloads.addNewDownload(URL, "Cytus", apk.getPath(), true, true, 1, 1, first);
        waitFor("the first download", () -> first.done);
        assertTrue(first.ok);
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));

        // the user stopped it earlier: part of the file is on disk (marked bytes, so a restart from zero shows)
        downloads.stopDownload("1");
        byte[] part = new byte[ON_DISK];
        Arrays.fill(part, (byte) 0x5A);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(part);
        }
        Callback resumed = new Callback();
        downloads.resumeDownload("1", resumed);
        waitFor("the resumed download", () -> resumed.done);
        assertTrue(resumed.ok);
        byte[] now = Files.readAllBytes(apk.toPath());
        assertEquals(whole.length, now.length);
        // A restart from zero would overwrite this prefix with the server's bytes, not the 0x5A
        // fill.
        assertArrayEquals("what was on disk is kept", part, Arrays.copyOfRange(now, 0, ON_DISK));
        assertArrayEquals("only the rest was fetched", Arrays.copyOfRange(whole, ON_DISK, whole.length),
                Arrays.copyOfRange(now, ON_DISK, now.length));
        // total is the file's full length, not whole.length - 102400, so progress counts the bytes
        // already on disk.
        assertEquals("progress counts from what was on disk", whole.length, resumed.total);
        // The first reported position is already past the 102400 bytes on disk.
        assertTrue(resumed.firstCurrent > ON_DISK);
        DownloadInfo info = downloads.getDownloadInfo("1");
        assertEquals(DownloadInfo.STATUS_SUCCESS, info.getStatus());
        assertEquals(whole.length, info.getProgress());
    }

    @Test
    public void resumingAWholeFileReportsItDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "IxlazaDownload/cytus.apk");
        // The download directory may not exist yet; FileOutputStream cannot create missing parent
        // directories.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(URL).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            out.write(in.readAllBytes());
        }
        long length = apk.length();
        DownloadManager downloads = DownloadService.getDownloadManager(app);
        Callback again = new Callback();
        downloads.addNewDownload(URL, "Cytus", apk.getPath(), true, true, 1, 1, again);
        waitFor("the answer", () -> again.done);
        // A file that is already whole is reported through onFailure with the download_com text,
        // not through onSuccess.
        assertEquals(app.getString(R.string.download_com), again.failure);
        assertEquals("the file is left as it was", length, apk.length());
    }

    private static class Callback extends RequestCallBack<File> {
        boolean done, ok;
        String failure;
        /**
         * firstCurrent starts at -1, so only the first onLoading call sets it; every call replaces
         * total.
         */
        long total, firstCurrent = -1;

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            this.total = total;
            if (firstCurrent < 0) firstCurrent = current;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            ok = true;
            done = true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            failure = msg;
            done = true;
        }
    }
}
