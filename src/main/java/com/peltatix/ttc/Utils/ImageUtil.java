/*
 * Encodes an image file as JPEG for upload, re-encoding at lower quality until the size fits the
 * limit.
 */
package com.peltatix.ttc.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {

    /** JPEG bytes of the image at path, quality lowered until at most n KB (or quality 10). */
    public static InputStream getUploadImageStream(String path, int n) {
        // Full-size decode with no sampling; null comes back when the file is missing or cannot be
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Size is compared in whole KB by integer division: with n = 200, 205600 bytes counts as
        // 200 KB and stops the loop. Quality runs 100, 90, ..., 10, so there are at most ten
        // encodes.
        while (out.size() / 1024 > n && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycled after the last encode; the returned stream reads from its own byte array.
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
