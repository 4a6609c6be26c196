package com.fenrenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The camera's ImageUtils (decoding a file path) plus the same decoding for a content Uri, which
 * the camera screen uses from Android Q on.
 */
public class ImageUtils extends com.fenrenex.find.feature.camera.ImageUtils {

    /** Reads the Uri's picture through a copy in the cache folder, so EXIF rotation applies as for a file. */
    public static Bitmap decodeBitmapWithOrientationMax(Context context, Uri uri, int reqWidth, int reqHeight) {
        // The file name is fixed, so each call overwrites the copy from the one before.
        File copy = new File(context.getCacheDir(), "decode_uri.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // android.os.FileUtils.copy exists only from API 29 (Q) on.
            FileUtils.copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A Uri that cannot be opened, or a failed copy, gives null instead of a bitmap.
            return null;
        }
        return decodeBitmapWithOrientationMax(copy.getPath(), reqWidth, reqHeight);
    }
}
