package com.belrevan.sw;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * A menu at the bottom of the screen offering two status labels. Their views are R.id.untreated
 * and R.id.completed; a click goes to the listener and closes the menu.
 */
public class BottomStatusMenu extends PopupWindow implements View.OnClickListener {

    private Activity mContext;
    private View.OnClickListener mListener;

    public BottomStatusMenu(Activity context, View.OnClickListener listener, String untreated, String completed) {
        super(context.getLayoutInflater().inflate(R.layout.bottom_status_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        mListener = listener;
        Button untreatedButton = getContentView().findViewById(R.id.untreated);
        Button completedButton = getContentView().findViewById(R.id.completed);
        untreatedButton.setText(untreated);
        completedButton.setText(completed);
        untreatedButton.setOnClickListener(this);
        completedButton.setOnClickListener(this);
    }

    public void show() {
        showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mListener.onClick(v);
    }
}
