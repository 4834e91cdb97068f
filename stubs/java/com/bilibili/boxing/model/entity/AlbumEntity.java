package com.bilibili.boxing.model.entity;

/**
 * Stand-in for the Boxing picture picker: an album (bucket) of pictures; "" is all pictures.
 */
public class AlbumEntity {
    public String mBucketId = "";
}
