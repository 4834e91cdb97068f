package com.bilibili.boxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Boxing picture picker: writes a JPEG copy of a picture, long side at most
 * 1024 pixels, into the app's cache dir.
 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 85;

    private final File mOutDir;

    public ImageCompressor(Context context) {
        mOutDir = context.getCacheDir();
    }

    /** The compressed copy of {@code source}, or null if it could not be made. */
    public File compress(File source) {
        if (source == null || !source.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        mOutDir.mkdirs();
        File out = new File(mOutDir, "boxing_"
                + Integer.toHexString(source.getAbsolutePath().hashCode()) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                out.delete();
                return null;
            }
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
