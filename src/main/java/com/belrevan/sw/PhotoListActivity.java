/*
 * Splits the comma-joined picture names from the "imgUrls" extra and shows them in a grid through
 * GridImgAdapter. Tapping a cell passes the whole list and the tapped index to
 * SimpleImageActivity.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrevan.sw.downImg.GridImgAdapter;
import com.belrevan.sw.ui.TitleActivity;

/**
 * The pictures of an event or a danger ("imgUrls": names joined by commas) in a grid; a tap
 * opens one large.
 */
public class PhotoListActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        setTitle("照片");
        showBackwardView(R.string.text_back, true);
        // The forward (save) button is hidden on this screen.
        showForwardView(R.string.text_save, false);
        String imgUrls = getIntent().getStringExtra("imgUrls");
        // "".split(",") gives one empty element, which would show as one cell, so a null or empty
        // extra becomes an empty array. For example, "a.jpg,b.jpg" gives two cells.
        final String[] imgs = imgUrls == null || imgUrls.isEmpty() ? new String[0] : imgUrls.split(",");
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(new GridImgAdapter(imgs, R.layout.schedulelist_grid_item, this, gridView));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoListActivity.this, SimpleImageActivity.class);
                intent.putExtra("position", position);
                // The whole array is passed along with the index, so the next screen can show the
                // position out of the total.
                intent.putExtra("imgs", imgs);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        onBackPressed();
    }
}
