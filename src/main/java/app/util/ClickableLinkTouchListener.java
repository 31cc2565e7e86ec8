/*
 * Abstract touch listener for a TextView. It maps the touch point to a character offset in the
 * text layout. When a ClickableSpan sits at that offset, it consumes the touch and, on release,
 * passes the URL of the URLSpan there to onLinkClick, which subclasses supply.
 */
package app.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class ClickableLinkTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener may only be attached to a TextView, or this cast throws.
        TextView touchTextView = (TextView) v;

        CharSequence text = touchTextView.getText();
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);

        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // The touch point is turned into layout coordinates by removing the padding and adding
            // the scroll. For example, y = 50 with top padding 10 and scroll 100 becomes 140.
            x -= touchTextView.getTotalPaddingLeft();
            y -= touchTextView.getTotalPaddingTop();

            x += touchTextView.getScrollX();
            y += touchTextView.getScrollY();

            Layout layout = touchTextView.getLayout();
            // The layout is null until the view has been laid out, and then the touch is not
            // consumed.
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = spanText.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // 只在抬起时回调一次，避免按下和抬起各触发一次
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A URLSpan is expected at every offset that holds a ClickableSpan, since
                        // element 0 is read without a check.
                        URLSpan urlSpan = spanText.getSpans(off, off, URLSpan.class)[0];
                        onLinkClick(urlSpan.getURL());

                        // This also runs the view's own click handling after the link callback.
                        v.performClick();
                    }
                    // ACTION_DOWN is consumed as well, so the matching ACTION_UP is delivered to
                    // this listener.
                    return true;
                }
            }
        }
        return false;
    }

    public abstract void onLinkClick(String url);
}
