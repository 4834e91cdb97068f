/*
 * Wraps each screen's own layout in a shared title bar. setContentView inflates the bar, puts the
 * screen's layout into its content frame and wires both buttons. onClick then routes clicks to the
 * onBackward and onForward hooks that screens override. The bar's text follows the activity title,
 * both at setup and on later title changes.
 */
package com.belrevan.sw.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrevan.sw.R;

/**
 * Base of most screens: a title bar with a title, a backward and a forward button above the
 * screen's own layout. Both buttons show until a screen hides them.
 */
public class TitleActivity extends Activity implements View.OnClickListener {

    private TextView mTitleTextView;
    private Button mBackwardButton;
    private Button mForwardButton;

    /**
     * Must run before showBackwardView or showForwardView, because the button fields stay null
     * until then.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.layout_titlebar);
        mTitleTextView = findViewById(R.id.text_title);
        mBackwardButton = findViewById(R.id.button_backward);
        mForwardButton = findViewById(R.id.button_forward);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        FrameLayout content = findViewById(R.id.layout_content);
        getLayoutInflater().inflate(layoutResID, content);
        mTitleTextView.setText(getTitle());
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The title can change before setContentView has built the bar, so the view may still be
        // null.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    protected void showBackwardView(int backwardResid, boolean show) {
        mBackwardButton.setText(backwardResid);
        // INVISIBLE rather than GONE keeps the button's space in the bar, so hiding it does not
        // shift the other views.
        mBackwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showForwardView(int forwardResId, boolean show) {
        mForwardButton.setText(forwardResId);
        mForwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void onBackward(View backwardView) {
    }

    protected void onForward(View forwardView) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_backward) {
            onBackward(v);
        } else if (v.getId() == R.id.button_forward) {
            onForward(v);
        }
    }
}
