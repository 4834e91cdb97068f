package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Boxing picture picker: a picked media file (id and path), Parcelable so lists
 * of it travel in Intents.
 */
public abstract class BaseMedia implements Parcelable {
    protected String mId;
    protected String mPath;

    protected BaseMedia(String id, String path) {
        mId = id;
        mPath = path;
    }

    protected BaseMedia(Parcel in) {
        mId = in.readString();
        mPath = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPath);
    }
}
