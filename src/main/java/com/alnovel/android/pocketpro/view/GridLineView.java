/*
 * Draws `columns` vertical and `rows` horizontal translucent white lines that split a rectangle
 * into equal cells. setGridLinePosition centres that rectangle inside a given parent view and
 * triggers a redraw. The default 2 by 2 gives lines at one third and two thirds. Only the
 * (Context, AttributeSet) constructor stores the context and creates the paint.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnovel.android.pocketpro.R;

import app.util.DensityUtil;

public class GridLineView extends View {

    public int columns = 2;

    public int rows = 2;

    public Paint gridPaint;

    public int offsetY;

    public int offsetX;

    public int gridWidth;

    public int gridHeight;

    public Context context;

    private void initPaint() {

        gridPaint = new Paint();

        gridPaint.setAntiAlias(true);//画笔为抗锯齿

        gridPaint.setColor(getResources().getColor(R.color.wight_ffffff));

        // Alpha 100 out of 255 keeps the lines semi-transparent.
        gridPaint.setAlpha(100);

        gridPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0F));
    }

    public GridLineView(Context context) {

        super(context);
    }

    /**
     * 重写onDraw方法
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // n lines make n + 1 cells; with gridWidth 900 and 2 columns, itemWidth is 300 and lines
        // fall at offsetX + 300 and + 600, and any remainder from the integer division widens the
        // last cell.
        int itemWidth = gridWidth / (columns + 1);

        int itemHeight = gridHeight / (rows + 1);

        // Vertical lines are counted by columns and horizontal lines by rows.
        for (int i = 1; i <= columns; i++) {

            //垂直分割线
            canvas.drawLine(offsetX + itemWidth * i, offsetY, offsetX + itemWidth * i, offsetY + gridHeight, gridPaint);
        }

        for (int i = 1; i <= rows; i++) {

            //水平分割线
            canvas.drawLine(offsetX, offsetY + itemHeight * i, offsetX + gridWidth, offsetY + itemHeight * i, gridPaint);
        }
    }

    /**
     * 设置gv的位置
     *
     * @param gridLayout gv所在父view
     * @param width      g的width
     * @param height     g的height
     */
    public void setGridLinePosition(View gridLayout, int width, int height) {

        // Centres the grid inside gridLayout; with a parent width of 1080 and a grid width of 900,
        // offsetX is 90. The parent must already be laid out, or its size of 0 gives a negative
        // offset.
        this.offsetY = (gridLayout.getHeight() - height) / 2;

        this.offsetX = (gridLayout.getWidth() - width) / 2;

        gridWidth = width;

        gridHeight = height;

        // Redraws with the new position.
        invalidate();
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public GridLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

}
