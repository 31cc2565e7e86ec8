/*
 * A round progress indicator: a circle filled from the bottom by a wavy shape whose height follows
 * progress/maxProgress, with the value and a percent sign drawn in the middle. Drawing goes to an
 * offscreen bitmap, where the wave paint's SRC_IN mode keeps only the parts of the wave over the
 * circle, and the bitmap is then copied to the view. onMeasure fixes the square size, inset and
 * radius that onDraw uses. setProgress rounds to one decimal, and the value is kept across state
 * saves through SavedState.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.alnovel.android.pocketpro.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class WaveProgressView extends View
{
    /**
     * The 55 dp default is replaced by the attribute and then again by onMeasure.
     */
    public int radius = dpToPx(55);
    public float maxProgress;
    public float progress;
    public int waveColor;
    public int circleColor;
    public int textSize;
    public int textColor;
    public Paint textPaint;
    public Paint wavePaint;
    public Paint circlePaint;
    public int measuredSize;
    public int viewSize;
    public Path wavePath = new Path();
    public Bitmap bitmap;
    public Canvas bitmapCanvas;
    public int paddingInset;
    /**
     * One-decimal format that setProgress uses to round values.
     */
    public DecimalFormat progressFormat = new DecimalFormat("0.0");

    public WaveProgressView(Context context)
    {
        this(context, null);
    }

    private int dpToPx(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public WaveProgressView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // A '.' separator keeps the formatted text readable by Float.valueOf in any locale.
        symbols.setDecimalSeparator('.');
        progressFormat.setDecimalFormatSymbols(symbols);
        //TypedArray来获取设置的属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WaveProgressView, defStyle, R.style.WaveProgressViewDefault);
        //半径
        radius = (int) ta.getDimension(6, radius);
        textColor = ta.getColor(3, 0);
        textSize = ta.getDimensionPixelSize(4, 0);
        //波浪的颜色
        waveColor = ta.getColor(2, 0);
        //圆的颜色
        circleColor = ta.getColor(5, 0);
        progress = ta.getFloat(1, 0f);
        // Without the attribute, progress starts at 0 and maxProgress at 100.
        maxProgress = ta.getFloat(0, 100f);

        ta.recycle();

        //文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setDither(true);

        //圆画笔
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        circlePaint.setDither(true);

        //波浪画笔
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(waveColor);
        wavePaint.setDither(true);
        // SRC_IN keeps wave pixels only where the bitmap already holds the circle drawn just
        // before.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public float getProgress()
    {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The bitmap is sized from the measured size and reused until that size changes.
        if (bitmap == null || bitmap.getWidth() != viewSize || bitmap.getHeight() != measuredSize)
        {
            // ARGB_8888 has an alpha channel, so the area around the circle stays transparent and
            // SRC_IN has something to clip against.
            bitmap = Bitmap.createBitmap(viewSize, measuredSize, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        }
        // The inset moves the circle's box off the padding; restore at the end undoes it for the
        // next draw.
        bitmapCanvas.save();
        bitmapCanvas.translate(paddingInset, paddingInset);
        bitmapCanvas.drawCircle(radius, radius, radius, circlePaint);

        // 画波浪
        wavePath.reset();

        // Empty fraction: progress 25 of 100 gives 0.75, and with radius 100 the wave line sits at
        // y = 150 in the 0..200 box.
        float heightOffset = 1.0f - progress * 1f / maxProgress;
        float heightOffset2;
        heightOffset2 = radius * heightOffset * 2;

        wavePath.moveTo(radius * 2, heightOffset2);
        wavePath.lineTo(radius * 2, radius * 2);
        wavePath.lineTo(0, radius * 2);
        // The wave begins to the left of the circle, at x = -2r times the empty fraction, and runs
        // right from there.
        wavePath.lineTo(-heightOffset * radius * 2, heightOffset2);

        // At progress 0 the points all lie on the bottom edge, so the closed path has no area and
        // nothing is filled.
        if (progress != 0)
        {
        	// Each wave is 60 px wide; radius 100 gives 6 waves, 360 px in all. The wave height
        	// shrinks as progress rises and is flat when full.
        	int waveNum = radius * 4 / 60;
            float waveOffset = heightOffset * 15;
        	for (int i = 0; i < waveNum; i++)
        	{
                wavePath.rQuadTo(15, -waveOffset, 30, 0);
                wavePath.rQuadTo(15, waveOffset, 30, 0);
            }
        }

        // Closing returns to the right-edge start point, which seals the filled shape.
        wavePath.close();
        bitmapCanvas.drawPath(wavePath, wavePaint);

        // Float concatenation always shows a decimal: 42 becomes "42.0%".
        String txt = progress + "%";
        float textWidth = textPaint.measureText(txt);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so this baseline puts the text's vertical
        // middle on the circle's centre.
        float textY = radius - (fontMetrics.ascent + fontMetrics.descent) / 2;
        bitmapCanvas.drawText(txt, radius - textWidth / 2, textY, textPaint);
        bitmapCanvas.restore();
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 最小布局大小
        int minWidth = getPaddingLeft() + getPaddingRight() + radius * 2;
        int minHeight = getPaddingTop() + getPaddingBottom() + radius * 2;

        int viewWidthSize = resolveSize(minWidth, widthMeasureSpec);
        int viewHeightSize = resolveSize(minHeight, heightMeasureSpec);

        // Both sizes become the smaller side, so the view is square.
        measuredSize = Math.min(viewWidthSize, viewHeightSize);
        viewSize = measuredSize;

        // The smallest padding on any side is used on all four sides.
        paddingInset = Math.min(Math.min(getPaddingLeft(), getPaddingRight()),
                Math.min(getPaddingTop(), getPaddingBottom()));
        // A 300 px square with a 10 px inset gives radius 140, overriding the earlier value.
        radius = (measuredSize - paddingInset * 2) / 2;

        setMeasuredDimension(measuredSize, measuredSize);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setProgress, so the value is rounded again and redrawn.
        setProgress(ss.progress);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.progress = progress;
        return ss;
    }

    public void setProgress(float progress)
    {
        // Rounded to one decimal and parsed back: 33.333 becomes "33.3", then 33.3. The value is
        // not limited to maxProgress.
        this.progress = Float.valueOf(progressFormat.format(progress));
        invalidate();
    }

    public static final class SavedState extends BaseSavedState
    {
        public float progress;

        public SavedState(Parcel source)
        {
            super(source);
            // Reads in the order writeToParcel writes: the superclass state first, then the float.
            progress = source.readFloat();
        }

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
        }

        /**
         * Parcelable uses this to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel parcel)
            {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
}
