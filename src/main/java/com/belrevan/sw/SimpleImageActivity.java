/*
 * Shows one picture from the "imgs" array, chosen by the "position" index, with the position out
 * of the total as the title.
 */
package com.belrevan.sw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrevan.sw.ui.TitleActivity;

/**
 * Shows the picture imgs[position] large.
 */
public class SimpleImageActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_image);
        // Expects the "imgs" extra to be present and position to be inside it.
        String[] imgs = getIntent().getStringArrayExtra("imgs");
        int position = getIntent().getIntExtra("position", 0);
        // Position is 0-based, so index 1 of 3 pictures shows the title "2/3".
        setTitle((position + 1) + "/" + imgs.length);
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, false);
        // The address is imgBaseUrl followed by the picture's name.
        ImageLoader.getInstance().displayImage(ServiceGenerator.imgBaseUrl + imgs[position], (ImageView) findViewById(R.id.image));
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        onBackPressed();
    }
}
