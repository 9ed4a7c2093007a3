// Stand-in for the uCrop library (com.yalantis.ucrop), written for this project.
package com.yalantis.ucrop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * A file-system path for the Uri: the path of a "file" Uri; for a "content" Uri the MediaStore
     * DATA column when the provider has one, else a copy of the content under the cache directory.
     * Returns null when none can be had.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;

        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    if (path != null && new File(path).canRead()) return path;
                }
            }
        } catch (Exception ignored) {
            // The provider has no DATA column or refused the query: fall back to copying.
        } finally {
            if (cursor != null) cursor.close();
        }

        String name = uri.getLastPathSegment();
        name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        File copy = new File(context.getCacheDir(), "ucrop_" + System.currentTimeMillis() + "_" + name);
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            if (is == null) return null;
            OutputStream os = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = is.read(buffer)) != -1) os.write(buffer, 0, n);
            } finally {
                is.close();
                os.close();
            }
            return copy.getPath();
        } catch (Exception e) {
            copy.delete();
            return null;
        }
    }
}
