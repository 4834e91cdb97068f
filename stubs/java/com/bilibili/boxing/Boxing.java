package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * Stand-in for the Boxing picture picker: the entry point that makes a config current,
 * starts a picker activity for a result and reads the picked media back.
 */
public class Boxing {
    public static final String EXTRA_SELECTED_MEDIA = "com.bilibili.boxing.Boxing.selected_media";
    public static final String EXTRA_START_POS = "com.bilibili.boxing.Boxing.start_pos";

    private Intent mIntent;

    private Boxing(BoxingConfig config) {
        BoxingManager.getInstance().setBoxingConfig(config);
    }

    /** Makes {@code config} the current one and returns a Boxing to start a picker with. */
    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** Targets {@code activityClass}; returns this Boxing. */
    public Boxing withIntent(Context context, Class<?> activityClass) {
        mIntent = new Intent(context, activityClass);
        return this;
    }

    /** Starts the activity given to {@link #withIntent} for a result. */
    public void start(Activity activity, int requestCode) {
        if (mIntent == null) {
            throw new IllegalStateException("call withIntent first");
        }
        activity.startActivityForResult(mIntent, requestCode);
    }

    /** The media a picker returned, or null if there are none. */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        return data == null ? null : data.<BaseMedia>getParcelableArrayListExtra(EXTRA_SELECTED_MEDIA);
    }
}
