/*
 * Draws a grid of small rectangles that shows panorama shot progress: the first highlightCount
 * cells in snake order are blue and the rest white. setPanoramicMode picks the grid shape,
 * setHighlightCount sets how many cells are lit and redraws, and a pre-draw listener works out
 * where the grid sits before each frame. onDraw then walks the rows, counting cells as it draws
 * them so it can color them.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alnovel.android.pocketpro.R;

import app.download.net.PanoramaManager;
import app.util.DensityUtil;

public class PanoramicModeView extends View {

    public Paint paint;
    public int startX;
    public int startY;
    public int viewWidth;
    public int viewHeight;
    public int rowCount;
    public int columnCount;
    public int gap;
    public int itemWidth;
    public int itemHeight;
    /**
     * -1 lights no cell, because drawnCount starts at 0 and is never below -1.
     */
    public int highlightCount = -1;
    /**
     * Cells drawn so far in the current onDraw pass; compared with highlightCount to choose each
     * cell's color.
     */
    public int drawnCount;


    public PanoramicModeView(Context context) {
        super(context);
    }

    public PanoramicModeView(final Context context, @Nullable AttributeSet attrs) {
        // This constructor, which layout inflation uses, creates the paint, sets 21x12 dp cells
        // with 5 dp gaps and registers the pre-draw listener.
        super(context, attrs);
        initPaint();
        itemWidth = DensityUtil.dp2px(context, 21.0F);
        itemHeight = DensityUtil.dp2px(context, 12.0F);
        gap = DensityUtil.dp2px(context, 5.0F);
        getRootViewSize();
    }

    public PanoramicModeView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPanoramicMode(@PanoramaManager.ShotMode int shotMode){
        // Mode 0 gives one row of four cells, mode 1 a 3x3 grid; any other value leaves the counts
        // as they were, at first 0, which draws nothing.
        if(shotMode == 0){
            rowCount = 1;
            columnCount = 4;
        }
        if(shotMode == 1){
            rowCount = 3;
            columnCount = 3;
        }
    }
    public void setHighlightCount(int count){
        highlightCount = count;
        // invalidate triggers onDraw, which repaints the cells with the new count.
        drawnCount = 0;
        invalidate();
    }

    /**
     * Reads this view's size before drawing and computes where the grid starts:
     * centered horizontally, aligned to the bottom.
     */
    private void getRootViewSize() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener stays registered and runs before every frame, so the grid follows
                // size changes; returning true lets the frame draw.
                viewWidth = getWidth();
                viewHeight = getHeight();
                // At density 1 with 4 columns the grid is 4*21 + 3*5 = 99 px wide, so startX =
                // viewWidth/2 - 49; with 3 rows it is 3*12 + 2*5 = 46 px tall, so startY =
                // viewHeight - 46 puts it at the bottom.
                startX = (viewWidth / 2 - (itemWidth * columnCount + gap * (columnCount - 1)) / 2);
                startY = (viewHeight - (itemHeight * rowCount + gap * (rowCount - 1)));
                return true;
            }
        });
    }

    /**
     * Draws the rows in a snake order: even rows left to right, odd rows right to left.
     */
    @Override
    @SuppressLint({"ResourceAsColor", "DrawAllocation"})
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every pass so the count of lit cells starts from the first cell again.
        drawnCount = 0;
        int startX = this.startX;
        int startY = this.startY;
        for(int rowInd = 0; rowInd < rowCount; rowInd++){
            int left = 0;
            if(rowInd%2 == 0){
                left = startX;
                for(int columnInd = 0; columnInd < columnCount;columnInd++){
                    Rect rect = new Rect(left, startY, left+itemWidth, startY + itemHeight);
                    // With highlightCount 4 on the 3x3 grid, all of row 0 is blue and only the
                    // first cell drawn in row 1, its rightmost, is blue.
                    if(drawnCount<highlightCount){
                        paint.setColor(getResources().getColor(R.color.blue_02A7F0));
                    }else{
                        paint.setColor(getResources().getColor(R.color.wight_ffffff));
                    }
                    canvas.drawRect(rect, paint);
                    left += itemWidth+gap;
                    drawnCount++;
                }
            }else{
                // On the 3x3 grid this starts odd rows at the rightmost column and steps left.
                left = startX+(itemWidth+gap)*(rowCount-1);
                for(int columnInd = 0; columnInd < columnCount;columnInd++){
                    Rect rect = new Rect(left, startY, left+itemWidth, startY + itemHeight);
                    if(drawnCount<highlightCount){
                        paint.setColor(getResources().getColor(R.color.blue_02A7F0));
                    }else{
                        paint.setColor(getResources().getColor(R.color.wight_ffffff));
                    }
                    canvas.drawRect(rect, paint);
                    left -= (itemWidth+gap);
                    drawnCount++;
                }
            }
            // Moves down one cell height plus the gap for the next row.
            startY = startY+(itemHeight+gap);
        }
    }
}
