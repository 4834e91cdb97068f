package com.bilibili.boxing;

import android.widget.ImageView;

import com.bilibili.boxing.loader.IBoxingMediaLoader;

/**
 * Stand-in for the Boxing picture picker: holds the app's image loader and hands
 * thumbnail requests to it (does nothing while no loader is set).
 */
public class BoxingMediaLoader {
    private static final BoxingMediaLoader INSTANCE = new BoxingMediaLoader();

    private IBoxingMediaLoader mLoader;

    private BoxingMediaLoader() {
    }

    public static BoxingMediaLoader getInstance() {
        return INSTANCE;
    }

    public void init(IBoxingMediaLoader loader) {
        mLoader = loader;
    }

    public void displayThumbnail(ImageView img, String absPath, int width, int height) {
        if (mLoader != null && img != null && absPath != null) {
            mLoader.displayThumbnail(img, absPath, width, height);
        }
    }
}
