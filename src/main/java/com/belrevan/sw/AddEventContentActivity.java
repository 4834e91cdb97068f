/*
 * Edits the event's title and text. It receives the report's location, address and current text as
 * extras and shows the text in two fields. On save it starts AddEvenActivity again with the same
 * location extras and the trimmed text, so the report screen is rebuilt from extras.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrevan.sw.ui.TitleActivity;

public class AddEventContentActivity extends TitleActivity {
    EditText contenttitle, add_content;
    String title, content;
    Double mCurrentLat, mCurrentLon;
    String address = "";
    String street = "";
    String eventTitle = "";
    String eventContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_content);
        setTitle("内容");
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, true);
        contenttitle = findViewById(R.id.contenttitle);
        add_content = findViewById(R.id.add_content);
        // Missing extras give 0 here. Both coordinates are forwarded unchanged on save.
        mCurrentLat = getIntent().getDoubleExtra("mCurrentLat", 0);
        mCurrentLon = getIntent().getDoubleExtra("mCurrentLon", 0);
        address = getIntent().getStringExtra("address");
        street = getIntent().getStringExtra("street");
        eventTitle = getIntent().getStringExtra("title");
        eventContent = getIntent().getStringExtra("content");
        contenttitle.setText(eventTitle);
        add_content.setText(eventContent);
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        onBackPressed();
    }

    /**
     * Save does not finish this screen; it only starts the report screen anew. Surrounding spaces
     * are trimmed, so "  a  " becomes "a".
     */
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        title = contenttitle.getText().toString().trim();
        content = add_content.getText().toString().trim();
        Intent intent = new Intent(this, AddEvenActivity.class);
        intent.putExtra("mCurrentLat", mCurrentLat);
        intent.putExtra("mCurrentLon", mCurrentLon);
        intent.putExtra("address", address);
        intent.putExtra("street", street);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        startActivity(intent);
    }
}
