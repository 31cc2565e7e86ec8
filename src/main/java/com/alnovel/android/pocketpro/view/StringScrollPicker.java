/*
 * A text picker built on ScrollPickerView that lays out each CharSequence item with a StaticLayout
 * and draws it translated into its item cell. Sizes, colors, wrap width and alignment come from
 * styled attributes or setters. In drawItem, the half argument chooses the styling: the half-0
 * item is bold and its size and color track the absolute move length. Items at half -1 or 1 grow
 * only for one sign of the move, and all others use minTextSize and endColor.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import app.util.ColorUtil;

import com.alnovel.android.pocketpro.R;

import java.util.List;

public class StringScrollPicker extends ScrollPickerView<CharSequence> {
    public int viewWidth, viewHeight;
    public TextPaint textPaint;
    /**
     * Pixel sizes that stay at these defaults unless attributes or setTextSize replace them.
     */
    public int minTextSize = 24;
    public int maxTextSize = 32;
    public int startColor = Color.parseColor("#02B9FF");
    public int endColor = 0xFFFFFFFF;
    /**
     * -1 means unset; onSizeChanged replaces any negative value with the item width.
     */
    public int maxLineWidth = -1;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public Typeface boldTypeface;
    public Typeface normalTypeface;
    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.StringScrollPicker);

            // Indices into the StringScrollPicker styleable; each read keeps the field's current
            // value when the attribute is absent.
            minTextSize = mTypedArray.getDimensionPixelSize(4, minTextSize);
            maxTextSize = mTypedArray.getDimensionPixelSize(3, maxTextSize);
            startColor = mTypedArray.getColor(5, startColor);
            endColor = mTypedArray.getColor(1, endColor);
            maxLineWidth = mTypedArray.getDimensionPixelSize(2, maxLineWidth);
            // Defaults to 1. A value of 2 chooses NORMAL, 3 chooses OPPOSITE, and any other value
            // chooses CENTER.
            int anInt = mTypedArray.getInt(0, 1);
            if (anInt == 2) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            } else if (anInt == 3) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
            mTypedArray.recycle();
        }
        // Built once, so drawItem only swaps typefaces per item instead of creating new ones each
        // frame.
        boldTypeface = Typeface.create("", Typeface.BOLD);
        normalTypeface = Typeface.create("", Typeface.NORMAL);
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public int getStartColor() {
        return startColor;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Only a still-negative width is replaced, so a width from an attribute or setMaxLineWidth
        // survives resizing.
        if (maxLineWidth < 0) {
            maxLineWidth = getItemWidth();
        }
    }

    /**
     * 设置对齐方式
     */
    public void setAlignment(Layout.Alignment alignment) {
        // There is no invalidate here; the new alignment shows on the next draw.
        this.alignment = alignment;
    }

    /**
     * 设置颜色渐变
     */
    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * 单行最大宽度
     */
    public void setMaxLineWidth(int maxLineWidth) {
        // Like setAlignment, this does not redraw; the width applies to layouts built on later
        // draws.
        this.maxLineWidth = maxLineWidth;
    }

    public void setSelectString(String selectString) {
        if (getData() != null) {
            // indexOf compares using String.equals, so only String entries equal to selectString
            // match. With no match, -1 is passed on unchanged.
            int index = getData().indexOf(selectString);
            setSelectedPosition(index);
        }
    }

    public void setTextSize(int minTextSize, int maxTextSize) {
        this.minTextSize = minTextSize;
        this.maxTextSize = maxTextSize;
        invalidate();
    }

    @Override
    public void drawItem(Canvas canvas, List<CharSequence> data, int position, int half,
                     float itemMoveLength, float currentMoveLength) {
        CharSequence current = data.get(position);
        // One item's size: the move length over which sizes and colors are interpolated.
        final int maxMoveLength = getItemSize();
        if (half == -1) {
            textPaint.setTypeface(normalTypeface);
            if (itemMoveLength >= 0) {
                // Grows with a positive move. With sizes 24–32 and an item size of 100, a move of
                // 50 gives 28; a negative move keeps minTextSize.
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * itemMoveLength / maxMoveLength);
            } else {
                textPaint.setTextSize(minTextSize);
            }


        } else if (half == 0) {
            textPaint.setTypeface(boldTypeface);
            // Shrinks from maxTextSize at move 0 to minTextSize one item away. With min 24, max
            // 32, item size 100 and a move of 25, the size is 24 + 8·75/100 = 30.
            textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * (maxMoveLength - Math.abs(itemMoveLength)) / maxMoveLength);
        } else if (half == 1) {
            textPaint.setTypeface(normalTypeface);
            if (itemMoveLength <= 0) {
                // Mirrors the half -1 case: it grows only as the move becomes more negative.
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * -itemMoveLength / maxMoveLength);
            } else {
                textPaint.setTextSize(minTextSize);
            }

        } else {
            textPaint.setTypeface(normalTypeface);
            textPaint.setTextSize(minTextSize);
        }

        // Wraps the text to maxLineWidth with the chosen alignment, single line spacing and font
        // padding; a new layout is built on every draw.
        StaticLayout staticLayout = new StaticLayout(current,
                0,
                current.length(),
                textPaint,
                maxLineWidth,
                alignment,
                1.0f,
                0.0f,
                true,
                null,
                0);

        float width = staticLayout.getWidth();

        float startX;
        float startY;
        if (isHorizontal()) {
            // Offsets along the scroll axis by currentMoveLength and centers the laid-out text
            // inside the item cell on both axes.
            startX = currentMoveLength + (getItemWidth() - width) / 2f;
            startY = (getItemHeight() - staticLayout.getHeight()) / 2;
        } else {
            startX = (getItemWidth() - width) / 2f;
            startY = currentMoveLength + (getItemHeight() - staticLayout.getHeight()) / 2;
        }

        updateItemColor(half, maxMoveLength, itemMoveLength);
        // save and restore keep this translation from leaking into the next item's drawing.
        canvas.save();
        canvas.translate(startX, startY);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void updateItemColor(int half, int maxMoveLength, float itemMoveLength) {
        int color = endColor;
        if (half == -1 || half == 1) {
            // Neighbors at half ±1 get a fixed 0.5 blend whatever the move length.
            color = ColorUtil.blendColors(startColor, endColor, 0.5f);
        } else if (half == 0) {
            // The fraction runs from 0 at the center to 1 one item away.
            float fraction = Math.abs(itemMoveLength) / maxMoveLength;
            color = ColorUtil.blendColors(startColor, endColor, fraction);
        }
        textPaint.setColor(color);
    }
}
