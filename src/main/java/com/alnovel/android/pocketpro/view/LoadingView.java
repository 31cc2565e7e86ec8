/*
 * Builds its whole layout in code: a vertical, centred LinearLayout holding an indeterminate
 * ProgressBar above a TextView, both sized to fit their content.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

/**
 * A spinning progress indicator above a loading text.
 */
public class LoadingView extends LinearLayout {
    public ProgressBar progressBar;
    public TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // The default text comes from a string resource and can be replaced through the public
        // textView field.
        textView.setText(R.string.list_header_loading);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes a colour resource id.
     */
    public void setTvColor(int colorRes) {
        // The id is looked up through Resources, which throws Resources.NotFoundException if no
        // such colour exists.
        textView.setTextColor(getResources().getColor(colorRes));
    }
}
