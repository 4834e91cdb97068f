/*
 * Builds one list screen in code for both picking and viewing pictures. showMedias fills the list
 * and, in viewer mode, ticks every row. Each tap re-reads that row's checked state from the
 * ListView, so mPicked keeps the order of the ticks. The button returns the ticked media in an
 * Intent under Boxing.EXTRA_SELECTED_MEDIA with RESULT_OK.
 */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Boxing picture picker: the screen shared by the picker and the viewer, a list
 * of pictures to tick (built in code) and a "确定" button returning the ticked ones.
 */
abstract class MediaListActivity extends Activity {
    private static final int CHECKED_COLOR = 0x4033B5E5;

    private final ArrayList<BaseMedia> mMedias = new ArrayList<>();
    private final ArrayList<Integer> mPicked = new ArrayList<>();
    private ListView mListView;
    private Button mOkButton;
    private boolean mViewer;
    private int mCheckMarkRes;

    /**
     * Shows {@code medias}. The picker (viewer false) starts with nothing ticked and returns the
     * picks in the order they were made; the viewer shows large rows, all ticked, scrolled to
     * {@code startPos}, and returns the kept ones in list order.
     */
    void showMedias(List<? extends BaseMedia> medias, boolean viewer, int startPos) {
        mMedias.addAll(medias);
        mViewer = viewer;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, value, true)) {
            mCheckMarkRes = value.resourceId;
        }
        final MediaAdapter adapter = new MediaAdapter();
        mListView = new ListView(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Integer pos = position;
            mPicked.remove(pos);
            if (mListView.isItemChecked(position)) {
                mPicked.add(pos);
            }
            updateButton();
            adapter.notifyDataSetChanged();
        });
        mOkButton = new Button(this);
        mOkButton.setOnClickListener(v -> finishWithPicks());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(mOkButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (viewer) {
            for (int i = 0; i < mMedias.size(); i++) {
                mListView.setItemChecked(i, true);
                mPicked.add(i);
            }
        }
        if (startPos > 0 && startPos < mMedias.size()) {
            mListView.setSelection(startPos);
        }
        updateButton();
    }

    private void updateButton() {
        mOkButton.setText(mPicked.isEmpty() ? "确定" : "确定(" + mPicked.size() + ")");
    }

    private void finishWithPicks() {
        List<Integer> order = new ArrayList<>(mPicked);
        if (mViewer) {
            Collections.sort(order);
        }
        ArrayList<BaseMedia> result = new ArrayList<>();
        for (int i : order) {
            result.add(mMedias.get(i));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Boxing.EXTRA_SELECTED_MEDIA, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** One row per picture: its thumbnail and file name, highlighted and checked when ticked. */
    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public Object getItem(int position) {
            return mMedias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int width = mViewer ? Math.max(1, getResources().getDisplayMetrics().widthPixels) : dp(72);
            int height = mViewer ? dp(240) : dp(72);
            if (row == null) {
                row = new LinearLayout(MediaListActivity.this);
                row.setOrientation(mViewer ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                row.setPadding(dp(4), dp(4), dp(4), dp(4));
                ImageView image = new ImageView(MediaListActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(
                        mViewer ? ViewGroup.LayoutParams.MATCH_PARENT : width, height));
                CheckedTextView name = new CheckedTextView(MediaListActivity.this);
                name.setPadding(dp(8), dp(8), dp(8), dp(8));
                if (mCheckMarkRes != 0) {
                    name.setCheckMarkDrawable(mCheckMarkRes);
                }
                row.addView(name, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            BaseMedia media = mMedias.get(position);
            String path = media instanceof ImageMedia ? ((ImageMedia) media).getThumbnailPath() : media.getPath();
            ImageView image = (ImageView) row.getChildAt(0);
            image.setImageDrawable(null);
            BoxingMediaLoader.getInstance().displayThumbnail(image, path, width, height);
            boolean checked = mListView.isItemChecked(position);
            CheckedTextView name = (CheckedTextView) row.getChildAt(1);
            name.setText(path == null ? "" : new File(path).getName());
            name.setChecked(checked);
            row.setBackgroundColor(checked ? CHECKED_COLOR : 0);
            return row;
        }
    }
}
