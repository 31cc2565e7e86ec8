/*
 * Draws a vertical picker of strings on top of ScrollPickerView. The setters map an offset, a list
 * and a selection onto the base class's fields and calls, and drawItem renders the text of each
 * visible row centred in its cell.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.List;

/**
 * Vertical wheel of strings showing offset items above and below the selected one.
 */
public class WheelView extends ScrollPickerView<String> {
    public Paint textPaint;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public void setOffset(int offset) {
        // An offset counts the rows on each side of the centre, so offset 2 gives 5 visible items.
        visibleItemCount = offset * 2 + 1;
        // Re-runs the size callback with the width and height unchanged, old equal to new, so that
        // size-dependent setup follows the new count.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    public void setItems(List<String> items) {
        setData(items);
    }

    public void setSelection(int position) {
        setSelectedPosition(position);
    }

    public int getSelectedIndex() {
        return selectedPosition;
    }

    @Override
    public void drawItem(Canvas canvas, List<String> data, int position, int half,
                         float itemMoveLength, float currentMoveLength) {
        textPaint.setColor(half == 0 ? Color.BLACK : Color.GRAY);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs in the cell, since ascent is negative and descent positive: with item
        // height 40, ascent -30 and descent 8, the baseline sits 20 + 11 = 31 below
        // currentMoveLength.
        float baseline = currentMoveLength + getItemHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(data.get(position), getItemWidth() / 2f, baseline, textPaint);
    }
}
