package com.bilibili.boxing_impl.ui;

import android.os.Bundle;
import android.os.Environment;

import com.bilibili.boxing.model.BoxingManager;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Boxing picture picker: lists the pictures under DCIM and Pictures, newest
 * first, lets the user tick some and returns them (in pick order) with "确定"; back cancels.
 */
public class BoxingActivity extends MediaListActivity {
    private static final int MAX_DEPTH = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMedias(findPictures(BoxingManager.getInstance().getBoxingConfig().isNeedGif()), false, 0);
    }

    /**
     * This stub lists only files found by walking DCIM and Pictures, at most 16 folder levels
     * deep, and sets no pick limit, while the Boxing library's picker queries the MediaStore and
     * caps picks at the configured maximum.
     */
    private static List<ImageMedia> findPictures(boolean gif) {
        final Map<String, Long> stamps = new HashMap<>();
        for (String type : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES}) {
            collect(Environment.getExternalStoragePublicDirectory(type), gif, stamps, 0);
        }
        List<String> paths = new ArrayList<>(stamps.keySet());
        Collections.sort(paths, (a, b) -> {
            int byTime = Long.compare(stamps.get(b), stamps.get(a));
            return byTime != 0 ? byTime : a.compareTo(b);
        });
        List<ImageMedia> medias = new ArrayList<>();
        for (String path : paths) {
            medias.add(new ImageMedia(path, path));
        }
        return medias;
    }

    private static void collect(File dir, boolean gif, Map<String, Long> stamps, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(file, gif, stamps, depth + 1);
                }
            } else if (name.matches(".+\\.(jpe?g|png|webp)") || (gif && name.endsWith(".gif"))) {
                stamps.put(file.getAbsolutePath(), file.lastModified());
            }
        }
    }
}
