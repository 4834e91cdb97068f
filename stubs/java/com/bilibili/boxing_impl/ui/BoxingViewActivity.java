package com.bilibili.boxing_impl.ui;

import android.os.Bundle;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

/**
 * Stand-in for the Boxing picture picker: shows the pictures it is started with (all ticked,
 * scrolled to the start position); "确定" returns the ones still ticked, back cancels.
 */
public class BoxingViewActivity extends MediaListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<BaseMedia> medias = getIntent().getParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA);
        int startPos = getIntent().getIntExtra(Boxing.EXTRA_START_POS, 0);
        showMedias(medias != null ? medias : new ArrayList<BaseMedia>(), true, startPos);
    }
}
