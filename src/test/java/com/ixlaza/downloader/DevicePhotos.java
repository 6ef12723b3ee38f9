package com.ixlaza.downloader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: photos on the device's storage, and the platform's media store that lists them (on a device the
 * media scanner indexes the storage; here this small provider does, for the "media" authority).
 */
public final class DevicePhotos {

    private static final List<File> photos = new ArrayList<>();

    /** Puts n photos (JPEG, 200x150) into the camera folder of the device's storage, newest last. */
    public static List<File> put(int n) throws Exception {
        photos.removeIf(f -> !f.exists());   // a new test, a new device
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        List<File> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, "IMG_" + (photos.size() + 1) + ".jpg");
            Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(40 * i % 255, 120, 200));
            try (FileOutputStream os = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            photos.add(f);
            out.add(f);
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return out;
    }

    /** The media store: the images the test put on the storage (no thumbnails). */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) return c;
            for (int i = photos.size() - 1; i >= 0; i--) {   // newest first
                File f = photos.get(i);
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    switch (projection[k]) {
                        case MediaStore.Images.Media._ID: row[k] = i + 1; break;
                        case MediaStore.Images.Media.DATA: row[k] = f.getAbsolutePath(); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[k] = f.getParentFile().getName(); break;
                        default: row[k] = null;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
