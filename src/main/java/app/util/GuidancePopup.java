/*
 * Inflates a bubble-shaped popup holding a guidance layout with the given text. It shows the popup
 * at an anchor view with the given offsets and returns the window so the caller can keep or
 * dismiss it.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnovel.android.pocketpro.R;
import com.alnovel.android.pocketpro.view.BubbleLayout;

import app.widget.BubblePopupWindow;

public class GuidancePopup {

    public static BubblePopupWindow showGuidancePopup(Context context, String text, View anchor,
                                                      int offsetX, int offsetY) {
        // A null context returns before anything is inflated, so callers must accept a null
        // window.
        if (context == null) return null;

        BubbleLayout bubble = (BubbleLayout) LayoutInflater.from(context)
                .inflate(R.layout.popup_window, null);
        // The corner radius is given in dp and converted to pixels for the current screen density.
        bubble.setRadius(DensityUtil.dpToPx(context, 2.5f));

        ViewGroup guidanceView = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.preview_guidance_entrance, null);
        ((TextView) guidanceView.findViewById(R.id.tv)).setText(text);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // MATCH_PARENT with centre gravity makes the guidance view fill the bubble. The bubble,
        // not the guidance layout, becomes the popup's content.
        bubble.addView(guidanceView, params);

        BubblePopupWindow popup = new BubblePopupWindow(context, bubble);
        // WRAP_CONTENT lets the popup size itself to the inflated text instead of a fixed size.
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.backgroundColor = Color.parseColor("#99000000");
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.showAt(anchor, offsetX, offsetY, true);
        return popup;
    }
}
