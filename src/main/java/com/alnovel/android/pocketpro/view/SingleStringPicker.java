/*
 * Draws a vertical wheel of strings around a fixed center slot and lets the user drag or fling it.
 * Finger moves and fling steps add to offset, and whenever offset passes half of textSpace the
 * list itself is rotated by one and offset wraps, so selectedIndex stays put while items move
 * under it. On release, a Timer task posts a message every 10 ms to handler, which walks offset
 * back to 0 and then reports the centered item through OnSelectListener. drawItems rescales each
 * item's size and color by its distance from the center line.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SingleStringPicker extends View {

    /**
     * Pixels that offset moves toward 0 on each snap tick, and also the distance under which it
     * jumps straight to 0.
     */
    public static final float MIN_SCROLL_SPEED = 2;

    public int viewWidth;
    public int viewHeight;

    /**
     * The list is rotated in place while scrolling, so the list given to setData is itself
     * reordered and must support add and remove.
     */
    public List<String> items = new ArrayList<String>();//要显示的数据
    public int startColor = 0xFF00839A;//Item渐变开始色值
    public int endColor = 0x66666666;//Item渐变结束色值
    /**
     * onTouchMove keeps this within about half of textSpace either way; a positive value moves the
     * items down.
     */
    public float offset = 0;//当前滚动偏移量

    /**
     * -1 means unset; onSizeChanged then derives these three values from the view height.
     */
    public float textSpace = -1;
    public float minTextSize = -1;
    public float maxTextSize = -1;

    /**
     * The slot drawn at the center; scrolling rotates the items rather than changing this index.
     */
    public int selectedIndex;
    public float lastTouchY;
    public GestureDetector gestureDetector;
    public Timer timer;
    public ScrollTask scrollTask;
    public Paint paint;
    public Scroller scroller;
    public OnSelectListener onSelectListener;

    /**
     * Stays false until onSizeChanged has derived the sizes, so onDraw draws nothing before the
     * first layout.
     */
    public boolean isReady = false;
    /**
     * True from onFling until computeScroll sees the scroller finish and starts the snap.
     */
    public boolean isFlinging;

    public SingleStringPicker(Context context) {
        this(context, null);
    }

    public SingleStringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        timer = new Timer();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                isFlinging = true;
                // Only the vertical axis is flung, starting at the release y and clamped to y
                // between -2000 and 2000; computeScroll turns the scroller's y into moves.
                scroller.fling((int) e2.getX(), (int) e2.getY(), 0, (int) velocityY, 0, 0, -2000, 2000);
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        scroller = new Scroller(getContext());
    }


    @Override
    public void computeScroll() {
        // Called during drawing. While a fling runs, each frame feeds scroller.getCurrY into
        // onTouchMove as if it were a finger, and that method's invalidate keeps frames coming.
        // Once the fling is finished, the snap starts and the flag is cleared, so the snap starts
        // only once per fling.
        if (scroller.computeScrollOffset()) {
            if (isFlinging) {
                onTouchMove(null);
            }
        } else {
            if (isFlinging) {
                onTouchUp(null);
                isFlinging = false;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so a view reattached after onDetachedFromWindow
        // needs a new one before onTouchUp schedules on it.
        if (timer == null) {
            timer = new Timer();
        }
        // Resumes snapping if the view was detached while partly between items.
        if (offset != 0 && !isFlinging) {
            onTouchUp(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks and the timer thread while the view is off screen.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady) {
            //绘制滚动值列表
            drawItems(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = getHeight();
        viewWidth = getWidth();

        //Item的最小和最大字体大小默认的字号大小
        if (maxTextSize == -1 || minTextSize == -1) {
            maxTextSize = viewHeight / 3f;
            minTextSize = maxTextSize / 2f;
        }

        //Item的项间距
        if (textSpace == -1) {
            textSpace = minTextSize * 1.7f;
        }

        isReady = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onFling fires on ACTION_UP; returning true keeps
        // the rest of the gesture coming to this view.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    public void setData(List<String> items) {
        // Null or empty lists are ignored and the old data is kept. Selection starts in the
        // middle: index 2 for both 4 and 5 items.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;

        this.selectedIndex = items.size() / 2;
        postInvalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setSelected(String selectedItem) {
        // There is no break, so with duplicates the last match wins; with no match, selectedIndex
        // keeps its old value.
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(selectedItem)) {
                selectedIndex = i;
            }
        }
        // Rotates the list until the chosen item sits at size/2, and selectedIndex follows it
        // there. For example, with 5 items and the match at 4, delta is -2, and two rotateUp calls
        // move the item 4 → 3 → 2.
        int delta = items.size() / 2 - selectedIndex;
        if (delta < 0) {
            for (int i = 0; i < -delta; i++) {
                rotateUp();
                selectedIndex--;
            }
        } else if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                rotateDown();
                selectedIndex++;
            }
        }
        notifySelected();
        postInvalidate();
    }

    public void setTextColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        postInvalidate();
    }

    public void setTextSize(float maxSize, float minSize) {
        this.maxTextSize = maxSize;
        this.minTextSize = minSize;
        postInvalidate();
    }

    public void setTextSpace(float textSpace) {
        this.textSpace = textSpace;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        postInvalidate();
    }

    private void drawItems(Canvas canvas) {
        // viewHeight/4 is the distance at which text has shrunk to minTextSize; at a height of 300
        // that is 75 px.
        float scale = computeScale(viewHeight / 4f, offset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setColor(blendColor(scale));

        float x = viewWidth / 2.0f;
        float y = viewHeight / 2.0f + offset;
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Moves from the center line to a baseline that centers the glyph box on y, since top is
        // negative and bottom positive.
        float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);

        // Stops before drawing when the index is past the list, as with the initial empty list and
        // index 0.
        if (selectedIndex >= items.size()) {
            return;
        }
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        // Items above the center are drawn with direct -1 and those below with 1, out to each end
        // of the list.
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int stage, int direct) {
        // The item's distance from the center line. With stage 1, textSpace 85 and offset 10, the
        // item above is 75 px away and the item below 95 px, so the one moving toward the center
        // grows.
        float v = textSpace * stage + offset * direct;
        float radio = computeScale(viewHeight / 4f, v);
        float size = (maxTextSize - minTextSize) * radio + minTextSize;
        paint.setTextSize(size);
        paint.setColor(blendColor(radio));

        float y = (float) (viewHeight / 2.0 + direct * v);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        int index = selectedIndex + direct * stage;
        canvas.drawText(items.get(index), (float) (viewWidth / 2.0), baseline, paint);
    }

    private float computeScale(float max, float x) {
        // Computes 1 - (x/max)², floored at 0. With max 75: x 0 gives 1 (full size), x 37.5 gives
        // 0.75, and x of 75 or more gives 0, so default neighbors 85 px away draw at minTextSize.
        float scale = (float) (1 - Math.pow(x / max, 2));
        return scale < 0 ? 0 : scale;
    }

    private int blendColor(float scale) {
        // Interpolates each ARGB channel from endColor at scale 0 to startColor at scale 1; the &
        // 0xff masks drop the sign bits that >> carries in.
        float a = (endColor >> 24) & 0xff, aStep = (((startColor >> 24) & 0xff) - a) * scale;
        float r = (endColor >> 16) & 0xff, rStep = (((startColor >> 16) & 0xff) - r) * scale;
        float g = (endColor >> 8) & 0xff, gStep = (((startColor >> 8) & 0xff) - g) * scale;
        float b = endColor & 0xff, bStep = ((startColor & 0xff) - b) * scale;
        return Color.argb((int) (a + aStep), (int) (r + rStep), (int) (g + gStep), (int) (b + bStep));
    }

    private void rotateUp() {
        if (items.size() < 2) {
            return;
        }
        // Moves the first item to the end: [a,b,c] becomes [b,c,a], so the item after the center
        // slides into it.
        items.add(items.remove(0));
    }

    private void rotateDown() {
        if (items.size() < 2) {
            return;
        }
        // Moves the last item to the front: [a,b,c] becomes [c,a,b], bringing the item before the
        // center into it.
        items.add(0, items.remove(items.size() - 1));
    }

    private void notifySelected() {
        if (onSelectListener == null)
            return;
        if (items.size() < 1)
            return;
        // Reports whatever sits at selectedIndex; nothing is reported without a listener or with
        // an empty list.
        onSelectListener.onSelect(items.get(selectedIndex));
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any running fling and any pending snap, so the finger takes over from
        // the current offset.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        // event is null for fling steps, which use the scroller's position instead of a finger
        // position.
        float y = event != null ? event.getY() : scroller.getCurrY();
        float moveStep = y - lastTouchY;
        offset += moveStep;
        // Wraps by one item once past half a spacing. With textSpace 85, an offset reaching 43
        // rotates down and leaves -42, so the previous item is now centered and the motion stays
        // continuous.
        if (offset > textSpace / 2.0f) {
            rotateDown();
            offset -= textSpace;
        } else if (offset < -textSpace / 2.0f) {
            rotateUp();
            offset += textSpace;
        }
        lastTouchY = y;
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // An offset already at 0 needs no snap, and in this case nothing is reported.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        // The first tick runs at once, then every 10 ms on the timer thread.
        timer.schedule(scrollTask, 0, 10);
    }

    public class ScrollTask extends TimerTask {
        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread; posting a message moves the change to offset onto the
            // handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    // 松手后逐步将偏移量回弹到0，结束时通知选中项
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves offset 2 px toward 0. From 7 it goes to 5, 3 and 1; then, being
            // under 2, it becomes 0, the task is cancelled and the selection is reported, about 40
            // ms in all.
            if (Math.abs(offset) < MIN_SCROLL_SPEED) {
                offset = 0;
                // Only the tick that finds the task still set reports the selection, so messages
                // already queued after the cancel do not report it again.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                offset -= offset / Math.abs(offset) * MIN_SCROLL_SPEED;
            }
            invalidate();
        }
    };

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
