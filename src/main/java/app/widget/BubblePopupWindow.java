package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alnovel.android.pocketpro.view.BubbleLayout;

/**
 * Popup holding a BubbleLayout, placed beside an anchor view with its arrow pointing at it.
 * Vertical position codes: 0 centre, 1 above, 2 below. Horizontal: 0 centre, 1 left, 2 right.
 */
public class BubblePopupWindow extends PopupWindow {
    public static final int CENTER = 0;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    public BubbleLayout bubbleLayout;
    /**
     * Fill colour of the bubble, applied when the popup is shown.
     */
    public int backgroundColor = Color.WHITE;

    public BubblePopupWindow(Context context, BubbleLayout bubbleLayout) {
        super(context);
        this.bubbleLayout = bubbleLayout;
        setContentView(bubbleLayout);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the bubble relative to anchor. fitInScreen keeps the popup inside the screen.
     */
    public void showAt(View anchor, int verticalPosition, int horizontalPosition, boolean fitInScreen) {
        setClippingEnabled(fitInScreen);
        bubbleLayout.setBorderColor(backgroundColor);
        if (verticalPosition == ABOVE) {
            bubbleLayout.setAngleDirection(BubbleLayout.BOTTOM);
        } else if (verticalPosition == BELOW) {
            bubbleLayout.setAngleDirection(BubbleLayout.TOP);
        } else if (horizontalPosition == LEFT) {
            bubbleLayout.setAngleDirection(BubbleLayout.RIGHT);
        } else if (horizontalPosition == RIGHT) {
            bubbleLayout.setAngleDirection(BubbleLayout.LEFT);
        }

        View content = getContentView();
        content.measure(measureSpec(getWidth()), measureSpec(getHeight()));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        // Offsets are relative to the anchor's bottom-left corner, as showAsDropDown takes them.
        int y;
        if (verticalPosition == ABOVE) {
            y = -anchorHeight - height;
        } else if (verticalPosition == BELOW) {
            y = 0;
        } else {
            y = -anchorHeight / 2 - height / 2;
        }
        int x;
        if (horizontalPosition == LEFT) {
            x = -width;
        } else if (horizontalPosition == RIGHT) {
            x = anchorWidth;
        } else {
            x = anchorWidth / 2 - width / 2;
        }
        showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    private static int measureSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
