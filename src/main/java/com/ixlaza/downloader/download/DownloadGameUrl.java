/*
 * Builds local paths for game downloads: an IxlazaDownload directory under external storage, or
 * under the app cache dir when that root is missing, plus the URL's last path segment.
 */
package com.ixlaza.downloader.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class DownloadGameUrl {
    private static String IxlazaDL = "IxlazaDownload";

    private static String getFilePath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || !root.exists()) {
            root = context.getCacheDir();
        }
        File dir = new File(root, IxlazaDL);
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getGameFile(Context context, String url) {
        return new File(getFilePath(context) + "/" + getAPKNameStr(url));
    }

    //获取名字
    public static String getAPKNameStr(String url) {
        // The name is the text after the last slash; split drops trailing empty strings, so a/b/
        // gives b, and a null or empty url yields null.
        if (!TextUtils.isEmpty(url) && url != null) {
            int index = url.split("/").length -1;
            return url.split("/")[index];
        }
        return null;
    }
}
