/*
 * Shows a hazard's title and content, passed in as the "title" and "content" extras, in two
 * editable fields. Save only runs the parent handler, and back runs the parent handler and then
 * onBackPressed.
 */
package com.belrevan.sw;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrevan.sw.ui.TitleActivity;

public class DangerContentActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_content);
        setTitle("内容");
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, true);
        ((EditText) findViewById(R.id.contenttitle)).setText(getIntent().getStringExtra("title"));
        ((EditText) findViewById(R.id.add_content)).setText(getIntent().getStringExtra("content"));
    }

    @Override
    protected void onBackward(View backwardView) {
        // The parent's backward handling runs first, and then the screen is closed through
        // onBackPressed.
        super.onBackward(backwardView);
        onBackPressed();
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
    }

}
