package com.bilibili.boxing.model;

import com.bilibili.boxing.model.config.BoxingConfig;

/**
 * Stand-in for the Boxing picture picker: keeps the config of the last {@code Boxing.of}
 * (a plain multi-picture config until then).
 */
public class BoxingManager {
    private static final BoxingManager INSTANCE = new BoxingManager();

    private BoxingConfig mConfig;

    private BoxingManager() {
    }

    public static BoxingManager getInstance() {
        return INSTANCE;
    }

    public synchronized BoxingConfig getBoxingConfig() {
        if (mConfig == null) {
            mConfig = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG);
        }
        return mConfig;
    }

    public synchronized void setBoxingConfig(BoxingConfig config) {
        mConfig = config;
    }
}
