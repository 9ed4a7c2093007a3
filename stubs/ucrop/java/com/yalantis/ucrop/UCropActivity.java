// Stand-in for the uCrop library (com.yalantis.ucrop), written for this project.
// No user interface: it cuts the centred part of the requested aspect ratio and returns at once.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop's activity, where the user frames the crop, this stub decodes the source on a
 * worker thread, cuts the centred region of the requested ratio, writes it to the output Uri and
 * finishes on the UI thread.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    crop(in);
                    ok = true;
                } catch (Exception t) {
                    android.util.Log.e("UCropActivity", "crop failed", t);
                    ok = false;
                }
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Uri out = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
                        } else {
                            // A failed crop gives RESULT_CANCELED here with no error extra, where
                            // uCrop answers UCrop.RESULT_ERROR and attaches the Throwable.
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private void crop(Intent in) throws IOException {
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || destination == null) throw new IOException("missing source or destination Uri");
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);

        // The whole source is decoded before the destination is opened, so both may be the same file.
        Bitmap src = decode(source);
        if (src == null) throw new IOException("cannot decode " + source);

        int w = src.getWidth(), h = src.getHeight();
        if (ax > 0 && ay > 0) {
            float ratio = ax / ay;
            if ((float) w / h > ratio) {
                w = Math.max(1, Math.min(w, Math.round(h * ratio)));
            } else {
                h = Math.max(1, Math.min(h, Math.round(w / ratio)));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);

        String name = destination.getLastPathSegment();
        boolean png = name != null && name.toLowerCase(java.util.Locale.ROOT).endsWith(".png");
        OutputStream os;
        if ("file".equals(destination.getScheme()) || destination.getScheme() == null) {
            File file = new File(destination.getPath());
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            os = new FileOutputStream(file);
        } else {
            os = getContentResolver().openOutputStream(destination);
            if (os == null) throw new IOException("cannot open " + destination);
        }
        try {
            Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!cropped.compress(format, 90, os)) throw new IOException("cannot encode picture");
        } finally {
            os.close();
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null) throw new IOException("cannot open " + uri);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }
}
