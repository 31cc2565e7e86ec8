/*
 * Draws links in the R.color.blue_02A7F0 color without an underline. Its static helper swaps a
 * TextView's existing URL spans for this type, so the style takes effect and the links respond to
 * taps.
 */
package com.alnovel.android.pocketpro.utils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.alnovel.android.pocketpro.R;

public class ClickUrlSpanUtil extends URLSpan {
    /**
     * Set by applyClickableLinks and read in updateDrawState, so a span of this type must not be
     * drawn before that helper has run once.
     */
    public static Context applicationContext;
    public ClickUrlSpanUtil(String url) {
        super(url);
    }



    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(applicationContext, R.color.blue_02A7F0));
        ds.setUnderlineText(false);
    }

    // Replaces every URLSpan in the text with a ClickUrlSpanUtil so links use the custom style.
    public static void applyClickableLinks(Context context, TextView textView) {
        applicationContext = context.getApplicationContext();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Text that is not Spannable is left unchanged; only the movement method is set.
        if(textView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urls = spannable.getSpans(0, spannable.length(), URLSpan.class);
            for(URLSpan uspan: urls) {
                int start = spannable.getSpanStart(uspan);
                int end = spannable.getSpanEnd(uspan);
                spannable.removeSpan(uspan);
                spannable.setSpan(new ClickUrlSpanUtil(uspan.getURL()), start, end, 0);
            }
            // Clearing the auto-link mask stops setText from running link detection again and
            // adding plain URLSpans over the new ones.
            textView.setAutoLinkMask(0);
            textView.setText(spannable);
        }
    }
}
