/*
 * Adapts an array of picture names to a grid, one cell per name. getView turns each name into a
 * full address with getItem and asks ImageLoader to load it into the cell's R.id.gridimg. The
 * options show placeholder images while loading, for an empty address and on failure, and they
 * cache in memory and on disk.
 */
package com.belrevan.sw.downImg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevan.sw.R;
import com.belrevan.sw.ServiceGenerator;

/**
 * One grid cell per picture name; each picture is loaded by ImageLoader from the picture address.
 */
public class GridImgAdapter extends BaseAdapter {

    private String[] names;
    private int itemLayout;
    private LayoutInflater layoutInflater;
    private GridView gridView;
    private DisplayImageOptions options;

    public GridImgAdapter(String[] names, int itemLayout, Context context, GridView gridView) {
        this.names = names;
        this.itemLayout = itemLayout;
        this.gridView = gridView;
        this.layoutInflater = LayoutInflater.from(context);
        // ic_stub shows while a picture loads, ic_empty shows for an empty address and ic_error
        // shows on failure. Caching means a cell that scrolls back does not download again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_stub)
                .showImageForEmptyUri(R.mipmap.ic_empty).showImageOnFail(R.mipmap.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    /** The picture's address. */
    @Override
    public Object getItem(int position) {
        // The name goes after imgBaseUrl; for example "a.jpg" becomes imgBaseUrl + "a.jpg".
        // getView casts this result back to String.
        return ServiceGenerator.imgBaseUrl + names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only gets a new picture. The grid is passed as the parent
        // so the item layout's parameters apply, and false keeps the new view from being attached
        // here.
        if (convertView == null) {
            convertView = layoutInflater.inflate(itemLayout, gridView, false);
        }
        ImageView imageView = convertView.findViewById(R.id.gridimg);
        ImageLoader.getInstance().displayImage((String) getItem(position), imageView, options);
        return convertView;
    }
}
