/*
 * Shows the about-software layout under a title bar whose back action calls onBackPressed.
 */
package com.belrevan.sw;

import android.os.Bundle;
import android.view.View;

import com.belrevan.sw.ui.TitleActivity;

public class AboutSoftActivity extends TitleActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_soft);
        setTitle("关于软件");
        showBackwardView(R.string.text_back,true);
        showForwardView(R.string.text_save,false);
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        // Runs after TitleActivity's own back handling, so the title-bar back button leaves the
        // screen as the system back key does.
        onBackPressed();
    }
}
