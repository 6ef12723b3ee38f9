/*
 * Lets a BaseActivity get an image from the camera or the gallery and hand its file path on to
 * PicSearchPerview. onCamera or onPhoto records the caller's request code and starts the system
 * activity under a private code of this class. The activity must pass its results to onResult,
 * which resolves a file path and starts PicSearchPerview under the recorded code, carrying the
 * scale, border and type set by setType. When a pick is not a usable image, the toast listener is
 * called instead.
 */
package com.ixlaza.downloader;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixlaza.downloader.ac.BaseActivity;
import com.selrivio.activity.PicSearchPerview;

import java.io.File;

public class ImageProvider {
    public static final int TYPE_HEADER = 0;
    /**
     * With TYPE_BG, the preview screen also gets the isSaveToPrivate extra. Other types leave it
     * out.
     */
    public static final int TYPE_BG = 1;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Private codes used only between this class and the camera or gallery. onResult matches on
     * them and ignores every other code.
     */
    private static final int REQ_CAMERA = 2;
    private static final int REQ_PHOTO = 3;
    public static final String NAME_EXTRA_PATH = "filePath";
    public static final int REP_IMAGE = 104;
    /**
     * Becomes true, and stays true, once getCachePath has fallen back to app-internal storage.
     */
    public static boolean isFromSysSpace = false;
    private BaseActivity mActivity;
    /**
     * The caller's request code, reused when PicSearchPerview is started, so the caller's activity
     * result arrives under its own code.
     */
    private int originalReq;
    /**
     * Width divided by height, sent as the "scale" extra. The default of 1.0 gives equal sides.
     */
    private float scale = 1.0f;
    /**
     * Fixed camera output file, so each new capture overwrites the previous one.
     */
    private String takePhotoPath = "";
    private int type = 0;
    private int border = 50;

    private onBackaToastListener onBackaToastListener;

    public ImageProvider(BaseActivity ac) {
        mActivity = ac;
        // The camera file sits in the directory chosen by getCachePath and stays fixed for this
        // provider's lifetime.
        takePhotoPath = ImageProvider.getCachePath(ac) + "/icon.jpg";
    }

    /**
     * @param type
     * @param scale  宽 / 高
     * @param border 边界线大小
     */
    public void setType(int type, float scale, int border) {
        this.type = type;
        this.scale = scale;
        this.border = border;
    }

    public int getType() {
        return type;
    }

    /**
     * Uses the context's external cache directory, or the external storage root when the context
     * is null. Any exception, such as getExternalCacheDir returning null, falls back to appdata/
     * under internal files, which is created if missing. Every returned path ends with a slash.
     */
    public static String getCachePath(Context context) {
        String dir = "";
        try {
            if (context != null) {
                dir = context.getExternalCacheDir().getAbsolutePath() + "/";
            } else {
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
            }
        } catch (Exception e) {
            e.printStackTrace();
            dir = context.getFilesDir() + "/appdata/";
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
            isFromSysSpace = true;
        }
        return dir;
    }

    public void onCamera(int req) {
        originalReq = req;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = new File(takePhotoPath);
        Uri imageUri = null;
        // Up to Android 6.0 a plain file URI is passed. Later versions need a content URI from a
        // FileProvider whose authority is the package name plus ".provider", and the manifest must
        // declare that provider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {  // 高于6.0时使用FileProvider，authorities为包名.provider
            imageUri = Uri.fromFile(imageFile);
        } else {
            imageUri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", imageFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image to takePhotoPath, which onResult
        // later reads, instead of returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, REQ_CAMERA);
    }

    public void onPhoto(int req) {
        originalReq = req;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        mActivity.startActivityForResult(intent, REQ_PHOTO);
    }

    public void setonBackaToastListener(onBackaToastListener onBackaToastListener) {
        this.onBackaToastListener = onBackaToastListener;
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        // A camera result needs RESULT_OK, while a gallery result below only needs a non-null
        // intent.
        if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
            Intent intent2 = new Intent(mActivity, PicSearchPerview.class);
            intent2.putExtra(NAME_EXTRA_PATH, takePhotoPath);
            intent2.putExtra("type", "photo");
            intent2.putExtra("scale", scale);
            intent2.putExtra("noIntent", true);
            intent2.putExtra("border", border);
            if (this.type == TYPE_BG) {
                intent2.putExtra("isSaveToPrivate", true);
            }
            mActivity.startActivityForResult(intent2, originalReq);
        }
        if (requestCode == REQ_PHOTO && intent != null) {
            try {
                Uri originalUri = intent.getData();
                ContentResolver contentResolver = mActivity.getContentResolver();
                String type1 = contentResolver.getType(originalUri);
                // With neither the resolver nor the intent giving a MIME type, the pick cannot be
                // checked as an image, so the user is told instead.
                if (type1 == null && intent.getType() == null) {
                    onBackaToastListener.makeToast();
                } else {
                    if (type1 != null) {
                        if (!type1.startsWith("image")) {
                            onBackaToastListener.makeToast();
                            return;
                        }
                        // The file path comes from the DATA column of the first row for the picked
                        // content URI.
                        Cursor cursor = contentResolver.query(originalUri,
                                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                        String path;
                        try {
                            cursor.moveToFirst();
                            path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        } finally {
                            // Closing in finally releases the cursor even when reading the column
                            // throws. That exception then reaches the outer catch and shows the
                            // toast.
                            cursor.close();
                        }
                        Intent intent2 = new Intent(mActivity, PicSearchPerview.class);
                        intent2.putExtra(NAME_EXTRA_PATH, path);
                        intent2.putExtra("type", "photo");
                        intent2.putExtra("scale", scale);
                        intent2.putExtra("noIntent", true);
                        intent2.putExtra("border", border);
                        if (this.type == TYPE_BG) {
                            intent2.putExtra("isSaveToPrivate", true);
                        }
                        mActivity.startActivityForResult(intent2, originalReq);
                    } else if (intent.getType() != null) {
                        if (!intent.getType().startsWith("image")) {
                            onBackaToastListener.makeToast();
                            return;
                        }
                        String path = intent.getData() + "";
                        path = path.substring(5);
                        Intent intent2 = new Intent(mActivity, PicSearchPerview.class);
                        intent2.putExtra(NAME_EXTRA_PATH, path);
                        intent2.putExtra("type", "photo");
                        intent2.putExtra("scale", scale);
                        intent2.putExtra("noIntent", true);
                        intent2.putExtra("border", border);
                        if (this.type == TYPE_BG) {
                            intent2.putExtra("isSaveToPrivate", true);
                        }
                        mActivity.startActivityForResult(intent2, originalReq);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving the pick, such as a null URI or cursor, ends in the
                // toast when a listener is set.
                e.printStackTrace();
                if (onBackaToastListener != null) {
                    onBackaToastListener.makeToast();
                }
            }

        }
    }

    /**
     * Callback used to tell the user that the picked item is not a usable image.
     */
    public interface onBackaToastListener {
        void makeToast();
    }
}
