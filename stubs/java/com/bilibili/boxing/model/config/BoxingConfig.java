package com.bilibili.boxing.model.config;

/**
 * Stand-in for the Boxing picture picker: what the picker shows (gifs or not), the camera icon
 * used as media placeholder, and the viewer mode.
 */
public class BoxingConfig {
    public enum Mode { MULTI_IMG }

    public enum ViewMode { PRE_EDIT }

    private final Mode mMode;
    private ViewMode mViewMode;
    private int mCameraRes;
    private boolean mNeedGif;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    /** Shows a camera entry with this icon, also used as the media placeholder. */
    public BoxingConfig needCamera(int cameraIconRes) {
        mCameraRes = cameraIconRes;
        return this;
    }

    /** Lists gif pictures too. */
    public BoxingConfig needGif() {
        mNeedGif = true;
        return this;
    }

    public BoxingConfig withViewer(ViewMode viewMode) {
        mViewMode = viewMode;
        return this;
    }

    /** The camera icon given to {@link #needCamera}, or 0. */
    public int getMediaPlaceHolderRes() {
        return mCameraRes;
    }

    public boolean isNeedGif() {
        return mNeedGif;
    }
}
