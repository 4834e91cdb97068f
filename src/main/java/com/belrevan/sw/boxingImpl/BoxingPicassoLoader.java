/*
 * Draws the picker's thumbnails by having Picasso load the local file and resize and centre-crop
 * it to the requested cell size.
 */
package com.belrevan.sw.boxingImpl;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Loads Boxing thumbnails from local files with Picasso, resized and center-cropped.
 */
public class BoxingPicassoLoader implements IBoxingMediaLoader {
    @Override
    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        // Both sizes are raised to at least 1, so Picasso's resize always gets positive numbers.
        // For example, 0x120 becomes 1x120.
        Picasso.with(img.getContext())
                .load(new File(absPath))
                .resize(Math.max(1, width), Math.max(1, height))
                .centerCrop()
                .into(img);
    }
}
