package com.bilibili.boxing.loader;

import android.widget.ImageView;

/**
 * Stand-in for the Boxing picture picker: the image loader the app plugs in to show thumbnails.
 */
public interface IBoxingMediaLoader {
    /** Shows the picture at {@code absPath} in {@code img}, scaled to about width x height pixels. */
    void displayThumbnail(ImageView img, String absPath, int width, int height);
}
