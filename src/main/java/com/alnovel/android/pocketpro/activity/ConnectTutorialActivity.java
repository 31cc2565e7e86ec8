/*
 * Builds the tutorial screen in code as a vertical stack of hint text, checkbox and button. A
 * button press saves the checkbox state and then returns RESULT_CONTINUE. Leaving with Back sets
 * no result and does not save the checkbox.
 */
package com.alnovel.android.pocketpro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

import app.util.AppSettings;

/**
 * Explains how to join the camera's Wi-Fi. Continuing returns result 2 to the device tab (request
 * 1), which then starts the Wi-Fi scan; "don't show again" skips this screen from then on.
 */
public class ConnectTutorialActivity extends BaseActivity {

    public static final int RESULT_CONTINUE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is turned into pixels and the int cast cuts off the fraction, so density 2.75
        // gives 44 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView hint = new TextView(this);
        hint.setText(R.string.connect_hint);
        root.addView(hint);

        final CheckBox dontShowAgain = new CheckBox(this);
        dontShowAgain.setText(R.string.dont_show_again);
        root.addView(dontShowAgain);

        Button next = new Button(this);
        next.setText(R.string.connect_device);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This writes the box's state at the moment of the click, so an unchecked box also
                // stores false.
                AppSettings.getInstance(ConnectTutorialActivity.this).setConnectTutorialDismissed(dontShowAgain.isChecked());
                setResult(RESULT_CONTINUE);
                finish();
            }
        });
        root.addView(next);
        setContentView(root);
    }
}
