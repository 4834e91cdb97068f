package com.bilibili.boxing_impl.adapter;

import android.content.Context;

import com.bilibili.boxing.model.entity.AlbumEntity;

/**
 * Stand-in for the Boxing picture picker: the album list; the picker only ever shows the
 * "all pictures" album (bucket id "").
 */
public class BoxingAlbumAdapter {
    private final AlbumEntity mCurrent = new AlbumEntity();

    public BoxingAlbumAdapter(Context context) {
    }

    public AlbumEntity getCurrentAlbum() {
        return mCurrent;
    }
}
