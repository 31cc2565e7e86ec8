/*
 * A vertical wheel picker that draws a list of strings, each with a subtitle beneath it looked up
 * by the item's text in subTexts. Touch moves add to scrollOffset, and once that passes half the
 * item spacing the list is rotated by one place, so the centre slot selectedIndex shows a new
 * item. A fling runs a Scroller whose position computeScroll feeds into the same move handling. On
 * release a timer task posts messages to scrollHandler, which steps the offset back to zero and
 * then notifies the listener. Sizes get their defaults in onSizeChanged, and nothing is drawn
 * before that call sets ready.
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
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义滚动选择器
 *
 */

public class TwoStringPicker extends View {
    /**
     * Called with the centred item when a snap-back ends and on each setSelected call.
     */
    public OnItemSelectListener onSelectListener;
    // 选项
    public List<String> items = new ArrayList<String>();

    // 画笔
    public Paint textPaint, subTextPaint;

    /**
     * Runs ScrollTask; cancelled and set to null on detach, and recreated by startAutoScroll when
     * needed.
     */
    public Timer timer;
    public ScrollTask scrollTask;
    public Scroller scroller;
    public GestureDetector gestureDetector;
    /**
     * True from onFling until computeScroll sees the scroller finish.
     */
    public boolean flinging;

    // 最大的字体大小
    public float maxTextSize = -1;

    /**
     * Sub-text sizes keep -1 unless setTextSize sets them; onSizeChanged gives defaults only to
     * the main text sizes.
     */
    public float maxSubTextSize = -1;
    // 最小的字体大小
    public float minTextSize = -1;

    public float minSubTextSize = -1;
    // 间距
    public float textSpace = -1;
    // 选中项的偏移量
    public float scrollOffset = 0;

    /**
     * Set by onSizeChanged; onDraw skips drawing until then, because textSpace and the sizes are
     * not yet known.
     */
    public boolean ready = false;

    // 记录触点的位置 Y轴方向
    public float lastTouchY;

    /**
     * Keyed by item text, so two items with equal text share one subtitle; a null subtitle is
     * stored as the text "null".
     */
    public HashMap<String, String> subTexts = new HashMap<>();


    // 选项高亮文字颜色
    public int selectedColor = 0xFFFFFFFF;
    // 选项默认文字颜色
    public int normalColor = 0xFFAAAAAA;

    /**
     * Pixels the snap-back removes per timer tick, and the distance below which the offset snaps
     * to 0; an offset of 9 goes 7, 5, 3, 1, then 0.
     */
    public static final float SNAP_DISTANCE = 2;
    // 当前选中的位置，默认是数据的中间
    public int selectedIndex;

    /**
     * Cached by onSizeChanged and used as the drawing area by drawItems and drawItem.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * 自定义滚动选择器
     *
     * @param context
     */
    public TwoStringPicker(Context context) {
        this(context, null);
    }

    /**
     * 自定义滚动选择器
     *
     * @param context
     * @param attrs
     */
    public TwoStringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // This timer is cancelled on detach, and startAutoScroll builds a new one if it is null.
        timer = new Timer();

        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTextPaint.setStyle(Paint.Style.FILL);
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        // Only vertical velocity is used: the fling starts at the last touch point with x pinned
        // to 0 and y limited to -2000..2000, and computeScroll reads the resulting Y.
        gestureDetector = new GestureDetector(getContext(), new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                scroller.fling(
                        (int) e2.getX(),
                        (int) e2.getY(),
                        0,
                        (int) velocityY,
                        0, 0,
                        -2000, 2000);
                // The fling is only started here and not consumed; the result of the base listener
                // is returned.
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        scroller = new Scroller(getContext());
    }

    /**
     * 设置滚轮数据集
     *
     * @param data 滚轮数据集
     */
    private void setData(List<String> data) {
        // A null or empty list is ignored and the current items stay.
        if (data == null || data.size() == 0) {
            return;
        }

        // The list is kept by reference, so later rotations change the caller's list.
        items = data;
        selectedIndex = data.size() / 2;
        postInvalidate();
    }

    /**
     * 根据偏移量向前移动
     */
    private void shiftItemsForward() {
        // Rotation: the first item moves to the end, so every index drops by one and the item
        // after the centre moves into the centre.
        String value = items.remove(0);
        items.add(value);
    }

    /**
     * 根据偏移量向后移动
     */
    private void shiftItemsBackward() {
        // Reverse rotation: the last item moves to the front, bringing the item before the centre
        // into the centre.
        String value = items.remove(items.size() - 1);
        items.add(0, value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first so it can spot a fling; the same event is then
        // handled below.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll(event);
                break;
        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 处理触摸事件中的DOWN项
     *
     * @param event 触摸事件
     */
    private void handleDown(MotionEvent event) {
        // A new touch stops any running fling and any pending snap-back, so the finger takes over
        // at the current offset.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        flinging = false;

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        // 获取Y方向上的点的值
        lastTouchY = event.getY();
    }

    /**
     * 处理MOVE项
     *
     * @param event 触摸事件
     */
    private void handleMove(MotionEvent event) {
        // A null event means the call comes from computeScroll during a fling, and the scroller's
        // current Y is used as the finger position.
        float y;
        if (event == null) {
            y = scroller.getCurrY();
        } else {
            y = event.getY();
        }

        scrollOffset += y - lastTouchY;

        // Example with textSpace 60: an offset of 35 passes 30, the list is rotated backward, and
        // the offset becomes -25, so the picture does not jump. Only one rotation happens per
        // call, so a jump of more than 1.5 spacings is finished on later moves.
        if (scrollOffset > textSpace / 2) {
            shiftItemsBackward();
            scrollOffset -= textSpace;
        } else if (scrollOffset < -textSpace / 2) {
            shiftItemsForward();
            scrollOffset += textSpace;
        }
        // Stored so the next move adds only its own delta.
        lastTouchY = y;
        invalidate();
    }

    /**
     * 执行缓慢滚动
     */
    private void startAutoScroll(MotionEvent event) {
        // Already centred: nothing is scheduled and the listener is not notified.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }

        // Cancelling the old task keeps only one snap-back ticking.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        if (timer == null) {
            timer = new Timer();
        }
        scrollTask = new ScrollTask(scrollHandler);
        // Starts at once and repeats every 15 ms on the timer thread; the task only posts a
        // message, and scrollHandler changes the state.
        timer.schedule(scrollTask, 0, 15);

    }

    /**
     * 更新视图
     */
    public final Handler scrollHandler = new Handler() {
        // Runs on the looper this handler was created on. The offset's sign times SNAP_DISTANCE is
        // subtracted, moving it toward 0. Notifying only while scrollTask is non-null means
        // messages already queued after the cancel do not notify again.
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(scrollOffset) < SNAP_DISTANCE) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifyItemSelected();
                }
            } else {
                scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * SNAP_DISTANCE;
            }
            invalidate();
        }
    };

    /**
     * 滚动定时器
     */
    public class ScrollTask extends TimerTask {
        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // An empty message is enough, because handleMessage reads the shared offset.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * 添加一个选项,增添子标题
     */
    public void addItem(String text, String subTitle) {
        // Appends without a redraw; the subtitle map entry is replaced if the same text is added
        // again.
        items.add(text);
        if (subTitle == null) {
            subTitle = "null";
        }
        subTexts.put(text, subTitle);
    }

    public void clearItems() {
        items.clear();
        subTexts.clear();
    }

    public void setSubText(String title, String subText) {
        // put returns the previous subtitle. A null value is stored as "null" and always redraws;
        // any other value redraws only when it changed. A title not in items is stored but never
        // drawn.
        String oldSub = subTexts.put(title, subText);
        if (subText == null) {
            subTexts.put(title, "null");
            invalidate();
            return;
        }
        if (!subText.equals(oldSub)) {
            invalidate();
        }
    }

    /**
     * 滚动选择器
     *
     * @param canvas 画布
     */
    private void drawItems(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        // 处理selectedIndex == 0的情况
        if (selectedIndex == 0) {
            // Index 0 is treated as unset and replaced by the middle, so with 5 items the centre
            // slot becomes 2.
            selectedIndex = items.size() / 2;
        }

        // The scale falls off with distance from the centre over a radius of a quarter of the
        // height; at offset 0 it is 1, so the text gets maxTextSize.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;

        textPaint.setTextSize(size);

        // 绘制当前选中的项
        int color = selectedColor;

        textPaint.setColor(color);

        float x = viewWidth / 2f;
        float y = viewHeight / 2f + scrollOffset;
        // Subtracting the font's bottom puts the item text just above the centre line.
        float baseline = y - textPaint.getFontMetricsInt().bottom;

        String selectedString = items.get(selectedIndex);

        float x2, y2, baseline2;

        canvas.drawText(selectedString, x, baseline, textPaint);

        float scale2 = computeScale(viewHeight / 4.0f, scrollOffset);
        float size2 = (maxSubTextSize - minSubTextSize) * scale2 + minSubTextSize;
        subTextPaint.setTextSize(size2);
        int color2 = selectedColor;
        subTextPaint.setColor(color2);
        x2 = viewWidth / 2f;
        y2 = viewHeight / 2f + scrollOffset;
        // top is negative, so subtracting it puts the subtitle just below the centre line.
        baseline2 = y2 - subTextPaint.getFontMetricsInt().top;

        canvas.drawText(subTexts.get(selectedString), x2, baseline2, subTextPaint);


        // 绘制选中项前后的项目
        for (int i = 1; selectedIndex - i >= 0; i++) {
            // Items before the centre are drawn upward until index 0, then the items after it
            // downward to the end of the list.
            drawItem(canvas, i, -1);
        }

        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }

    }

    /**
     * 绘制一项，进行变换
     *
     * @param canvas     画布
     * @param position   将要绘制的表项的位置
     * @param direction  绘制的方向
     */
    private void drawItem(Canvas canvas, int position, int direction) {
        // Distance from the centre: with textSpace 60 and scrollOffset 10, the item below gets 70
        // and is drawn at centre+70, and the item above gets 50 and is drawn at centre-50, so both
        // move by +10.
        float offset = textSpace * position + scrollOffset * direction;

        // With height 400 the radius is 100, and an offset of 70 gives a scale of 1-0.49 = 0.51.
        // An item 100 px or more away gets the minimum size.
        float scale = computeScale(viewHeight / 4.0f, offset);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);

        // 绘制灰色文本
        int color = normalColor;
        textPaint.setColor(color);

        // 绘制文本
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + direction * offset);
        float baseline = y - textPaint.getFontMetricsInt().bottom;

        // direction picks the side: -1 reads before the centre index, 1 after it.
        String item = items.get(selectedIndex + direction * position);

        canvas.drawText(item, x, baseline, textPaint);

        //绘制灰色文本
        float scale2 = computeScale(viewHeight / 4.0f, offset);
        float size2 = (maxSubTextSize - minSubTextSize) * scale2 + minSubTextSize;

        subTextPaint.setTextSize(size2);
        int color2 = normalColor;
        subTextPaint.setColor(color2);
        // 绘制文本
        float y2 = (float) (viewHeight / 2.0 + direction * offset);
        float baseline2 = y2 - subTextPaint.getFontMetricsInt().top;


        // The subtitle uses the item's text as its key and the same x as the item.
        canvas.drawText(subTexts.get(item), x, baseline2, subTextPaint);

    }

    /**
     * 获取当前选中项的颜色
     *
     * @param scale [0-1]
     * @return 对应选中项的颜色
     */
    private int getItemColor(float scale) {
        // Blends each ARGB channel linearly from normalColor (scale 0) to selectedColor (scale 1);
        // for red, 0xAA→0xFF at 0.5 gives 170+42.5, which truncates to 212.
        int a = 0, r = 0, g = 0, b = 0;

        int normA, normR, normG, normB;
        int selectA, selectR, selectG, selectB;

        normA = (normalColor >> 24) & 0xff;
        normR = (normalColor >> 16) & 0xff;
        normG = (normalColor >> 8) & 0xff;
        normB = (normalColor) & 0xff;

        selectA = (selectedColor >> 24) & 0xff;
        selectR = (selectedColor >> 16) & 0xff;
        selectG = (selectedColor >> 8) & 0xff;
        selectB = (selectedColor) & 0xff;

        a = (int) (normA + (selectA - normA) * scale);
        r = (int) (normR + (selectR - normR) * scale);
        g = (int) (normG + (selectG - normG) * scale);
        b = (int) (normB + (selectB - normB) * scale);

        return Color.argb(a, r, g, b);
    }

    /**
     * 计算缩放比例
     *
     * @param r 半径
     * @param y 距离
     * @return 对应缩放比例
     */
    private float computeScale(float r, float y) {
        // Returns 1-(y/r)², clamped at 0; for example y = r/2 gives 0.75, and |y| ≥ r gives 0.
        float scale = (float) (1.0 - Math.pow(y / r, 2));
        return scale < 0 ? 0 : scale;
    }

    /**
     * 画布大小改变时回调此方法
     *
     * @param w    新的宽
     * @param h    新的高
     * @param oldw 旧的宽
     * @param oldh 旧的高
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = getHeight();
        viewWidth = getWidth();

        // 初始化最大最小字体
        if (maxTextSize == -1 || minTextSize == -1) {
            maxTextSize = viewHeight / 3f;
            minTextSize = maxTextSize / 2f;
        }
        if (textSpace == -1) {
            textSpace = minTextSize * 1.7f;
        }
        ready = true;
    }

    /**
     * No redraw is requested. A value of -1 would be replaced on the next size change.
     */
    public void setTextSpace(float space) {
        this.textSpace = space;
    }

    public void setTypeface(Typeface typeface) {
        // Only the main text paint changes; subtitles keep their own typeface.
        textPaint.setTypeface(typeface);
        postInvalidate();
    }

    /**
     * 设置文字颜色
     *
     * @param selected 选中项颜色
     * @param normal   未选中项颜色
     */
    public void setTextColor(int selected, int normal) {
        selectedColor = selected;
        normalColor = normal;
        postInvalidate();
    }

    /**
     * 设置字体大小
     *
     * @param maxTextSize 最大的字体
     * @param minTextSize 最小的字体
     */
    public void setTextSize(float maxTextSize, float minTextSize, float maxsubTextSize, float minsubTextSize) {
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
        this.maxSubTextSize = maxsubTextSize;
        this.minSubTextSize = minsubTextSize;
        postInvalidate();
    }

    /**
     * 计算位置，开始滚动
     */
    @Override
    public void computeScroll() {
        // The framework calls this while drawing. During a fling handleMove invalidates, which
        // brings the next call, so the loop continues until the scroller ends; then one snap-back
        // starts and flinging is cleared.
        if (scroller.computeScrollOffset()) {
            if (flinging)
                handleMove(null);
        } else {
            if (flinging) {
                startAutoScroll(null);
                flinging = false;
            }
        }
    }

    /**
     * The item in the centre slot.
     */
    public String getCurrentItem() {
        return items.get(selectedIndex);
    }

    private void notifyItemSelected() {
        if (onSelectListener != null)
            onSelectListener.onItemSelected(items.get(selectedIndex));
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * The loop does not stop early, so with duplicate texts the last match wins. With no match
     * selectedIndex stays and the rotation below centres that item. The listener is notified
     * either way.
     */
    public void setSelected(String s) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(s))
                selectedIndex = i;
        }

        // Rotates so the match lands at size/2; with 5 items and a match at 4, diff is -2, giving
        // two forward shifts and selectedIndex 2.
        int diff = (items.size() / 2) - selectedIndex;
        if (diff < 0) {
            diff = -diff;
            for (int i = 0; i < diff; i++) {
                shiftItemsForward();
                selectedIndex--;
            }
        } else if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                shiftItemsBackward();
                selectedIndex++;
            }
        }

        notifyItemSelected();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready)
            drawItems(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll left off-centre, for example by a detach in the middle of a scroll, is snapped
        // back on reattach.
        if (scrollOffset != 0 && !flinging) {
            startAutoScroll(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A cancelled Timer cannot take new tasks, so it is set to null so that startAutoScroll
        // can build a fresh one.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Receives the item text now centred.
     */
    public interface OnItemSelectListener {
        void onItemSelected(String text);
    }
}
