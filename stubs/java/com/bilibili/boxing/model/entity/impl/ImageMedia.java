package com.bilibili.boxing.model.entity.impl;

import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.ImageCompressor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the Boxing picture picker: a picture file, which can make a smaller JPEG copy of
 * itself and strip that copy's EXIF data.
 */
public class ImageMedia extends BaseMedia {
    private String mCompressPath;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    protected ImageMedia(Parcel in) {
        super(in);
        mCompressPath = in.readString();
    }

    /** The compressed copy if there is one, else the picture itself. */
    public String getThumbnailPath() {
        return mCompressPath != null && new File(mCompressPath).isFile() ? mCompressPath : mPath;
    }

    /** Writes a smaller JPEG copy through {@code compressor}; true if it worked. */
    public boolean compress(ImageCompressor compressor) {
        if (compressor == null || mPath == null) {
            return false;
        }
        File out = compressor.compress(new File(mPath));
        if (out == null) {
            return false;
        }
        mCompressPath = out.getAbsolutePath();
        return true;
    }

    /** Clears every EXIF tag of the compressed JPEG copy; errors are ignored. */
    public void removeExif() {
        String path = mCompressPath;
        if (path == null || !path.toLowerCase().matches(".*\\.jpe?g")) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            for (Field field : ExifInterface.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && field.getName().startsWith("TAG_")) {
                    exif.setAttribute((String) field.get(null), null);
                }
            }
            exif.saveAttributes();
        } catch (Exception ignored) {
            // keep the copy as it is
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mCompressPath);
    }

    public static final Parcelable.Creator<ImageMedia> CREATOR = new Parcelable.Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };
}
