/*
 * Lets the user edit the title and body of the event passed in as "eventInfo", and appends the
 * current time to the time label. Saving writes the trimmed text back into that object and starts
 * a new EventDetailActivity with it.
 */
package com.belrevan.sw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevan.sw.model.EventInfo;
import com.belrevan.sw.ui.TitleActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventContentActivity extends TitleActivity {
    TextView time;
    EventInfo eventInfo;
    EditText contenttitle, add_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_content);
        setTitle("内容");
        showBackwardView(R.string.text_back,true);
        showForwardView(R.string.text_save,true);
        contenttitle =findViewById(R.id.contenttitle);
        add_content =findViewById(R.id.add_content);
        Bundle bundle = getIntent().getExtras();
        eventInfo = (EventInfo) bundle.getSerializable("eventInfo");
        // When no event was passed, both fields stay empty.
        if(eventInfo!=null) {
            contenttitle.setText(eventInfo.getTitle());
            add_content.setText(eventInfo.getContent());
        }
        // The pattern yields minute precision in 24-hour form. The result is appended to the
        // label's text from the layout instead of replacing it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        time = findViewById(R.id.time);
        time.setText(time.getText()+formatter.format(curDate));
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        onBackPressed();
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
        // The edits go into the deserialized copy held here. They reach the detail screen only
        // through the new EventDetailActivity started below, not through a result returned to the
        // caller.
        eventInfo.setTitle(contenttitle.getText().toString().trim());
        eventInfo.setContent(add_content.getText().toString().trim());
        Intent intent = new Intent(EventContentActivity.this, EventDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventInfo",eventInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
