/*
 * Builds a column of key and value text rows, followed by an empty spacer, with sizes given in dp.
 * The view never adds these children itself: each new view is passed to the ChildViewListener.
 * That listener must be set before setKeyAndCode and decides where the views go.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class HiwifiInfoScrollView extends ScrollView {
    public static final int KEY_HEIGHT_DP = 20;
    public static final int KEY_TOP_MARGIN_DP = 20;
    public static final int VALUE_HEIGHT_DP = 25;
    public static final int LEFT_MARGIN_DP = 30;

    public DisplayMetrics displayMetrics;
    public ChildViewListener childViewListener;

    public HiwifiInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null == displayMetrics) {
            displayMetrics = new DisplayMetrics();
        }

        // Replaces the object created above with the resources' DisplayMetrics; its density scales
        // each dp size in addInfoRow.
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Each row is two TextViews passed to the listener in order, key first. Sizes are dp times
     * density, truncated to int. At density 2.0 the key is 40 px high with a 60 px left and a 40
     * px top margin, and the value is 50 px high with the same left margin.
     */
    private void addInfoRow(String key, String value) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (VALUE_HEIGHT_DP * displayMetrics.density));

        layoutParams.height = (int) (KEY_HEIGHT_DP * displayMetrics.density);
        layoutParams.leftMargin = (int) (LEFT_MARGIN_DP * displayMetrics.density);
        layoutParams.topMargin = (int) (KEY_TOP_MARGIN_DP * displayMetrics.density);

        TextView tv = new TextView(getContext());
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(16);
        tv.setText(key);
        childViewListener.onViewAdded(tv);

        tv = new TextView(getContext());
        valueLayoutParams.leftMargin = (int) (LEFT_MARGIN_DP * displayMetrics.density);
        tv.setLayoutParams(valueLayoutParams);
        tv.setTextSize(18);
        tv.setText(value);
        childViewListener.onViewAdded(tv);
    }

    public void setChildViewListener(ChildViewListener listener) {
        childViewListener = listener;
    }

    public interface ChildViewListener {
        void onViewAdded(View view);
    }

    /**
     * The two lists are read as parallel by index, and the loop runs over key's size, so value
     * needs at least as many items. If either list is null, nothing is added, not even the spacer.
     */
    public void setKeyAndCode(ArrayList<String> key, ArrayList<String> value) {
        if (key != null && value != null) {
            for (int i = 0; i < key.size(); i++) {
                addInfoRow(key.get(i), value.get(i));
            }
            addDivider();
        }
    }

    private void addDivider() {
        // The spacer height of 40 is in raw pixels and is not scaled by density like the rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 40);

        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        childViewListener.onViewAdded(imageView);
    }
}
