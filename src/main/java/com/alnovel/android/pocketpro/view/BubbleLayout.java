/*
 * A FrameLayout that paints its own background as a rounded rectangle inset by its padding, plus a
 * small triangular arrow drawn into the padding on one chosen side. The constructor reads the fill
 * colour, shadow colour and size, corner radius, arrow side and arrow offset once from XML
 * attributes. onSizeChanged turns the view size and padding into the rectangle and the arrow's
 * base point. onDraw re-runs that computation on every frame, then builds one path holding both
 * shapes and fills it with a shadowed paint. The arrow reaches out half the padding of its side,
 * so zero padding on that side draws nothing.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.alnovel.android.pocketpro.R;

/**
 * 可以在角落绘制气泡小箭头的layout。
 */

public class BubbleLayout extends FrameLayout {

    /**
     * 角的位置
     */
    public @interface AngleDirection {
    }

    /**
     * Values for angleDirection, matched by the switches in onSizeChanged, applyTriangleOffset and
     * onDraw; any other value leaves the point as it was and draws nothing.
     */
    public static final int LEFT = 1;
    public static final int TOP = 2;
    public static final int RIGHT = 3;
    public static final int BOTTOM = 4;

    public Path trianglePath;//气泡三角形的path
    public RectF bubbleRect;//气泡边框矩形
    public Paint bubblePaint;//画气泡边框的paint
    
    public int radius;//气泡边框圆角
    @AngleDirection
    public int angleDirection;//气泡三角形的方向

    /**
     * Added to the centred point along the arrow's side, so a positive value moves the arrow right
     * (TOP/BOTTOM) or down (LEFT/RIGHT).
     */
    public int triangleOffset;//气泡三角形偏移量

    /**
     * Midpoint of the triangle's base, lying on the rectangle's edge; the arrow tip sits half the
     * side's padding beyond it.
     */
    public Point trianglePoint;//气泡三角形的最重要的点

    /**
     * 初始化
     *
     */
    public BubbleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * 读取自定义属性
     *
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // The numeric indexes below pick entries of R.styleable.BubbleLayout by position, so they
        // depend on the order in which that styleable declares its attributes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout);
        int backgroundColor = typedArray.getColor(0, Color.WHITE);//背景色
        int borderColor = typedArray.getColor(4, Color.parseColor("#999999"));//边框色
        // With COMPLEX_UNIT_PX the default of 4 stays 4 pixels, whatever the screen density.
        int shadowSize = typedArray.getDimensionPixelSize(5,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 4, getResources().getDisplayMetrics()));//阴影的大小
        radius = typedArray.getDimensionPixelSize(3, 0);//圆角的大小
        angleDirection = typedArray.getInt(1, TOP);//箭头位置
        //三角形偏移量，三角形默认水平居中，垂直方向的箭头就是垂直居中，水平方向的箭头就是水平居中。
        triangleOffset = typedArray.getDimensionPixelOffset(2, 0);
        // Every attribute value has been copied into locals or fields above, so the array can be
        // released here.
        typedArray.recycle();

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);//抗锯齿
        bubblePaint.setColor(backgroundColor);
        // Zero x/y offsets spread the border colour evenly around the filled path, giving a soft
        // outline whose blur radius is shadowSize.
        bubblePaint.setShadowLayer(shadowSize, 0, 0, borderColor);
        trianglePath = new Path();
        bubbleRect = new RectF();
        trianglePoint = new Point();

        // A ViewGroup skips onDraw by default; without this call the bubble is never painted.
        setWillNotDraw(false);
        // Software rendering is used so that the shadow layer on bubblePaint appears around the
        // path; hardware-accelerated drawing does not render shadow layers on shapes on older
        // platform versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle is the view minus its padding; the padding strip is where the arrow and
        // the shadow are drawn.
        bubbleRect.left = getPaddingLeft();
        bubbleRect.top = getPaddingTop();
        bubbleRect.right = w - getPaddingRight();
        bubbleRect.bottom = h - getPaddingBottom();
        // The point starts centred on the chosen side's inner edge; for example TOP with w = 200
        // and paddingTop = 20 gives (100, 20), with the tip later drawn at (100, 10).
        switch (angleDirection) {
            case LEFT:
                trianglePoint.x = getPaddingLeft();
                trianglePoint.y = h / 2;
                break;
            case TOP:
                trianglePoint.x = w / 2;
                trianglePoint.y = getPaddingTop();
                break;
            case RIGHT:
                trianglePoint.x = w - getPaddingRight();
                trianglePoint.y = h / 2;
                break;
            case BOTTOM:
                trianglePoint.x = w / 2;
                trianglePoint.y = h - getPaddingBottom();
                break;
        }
        // The offset is added after the point has just been reset from the centre, so each
        // recomputation applies it exactly once.
        if (triangleOffset != 0) {
            applyTriangleOffset();
        }
    }

    /**
     * 计算箭头偏移量
     */
    private void applyTriangleOffset() {
        // Moves the point along its side; for RIGHT with h = 100 and an offset of 15, y goes from
        // 50 to 65.
        switch (angleDirection) {
            case LEFT:
            case RIGHT:
                trianglePoint.y = trianglePoint.y + triangleOffset;
                break;
            case TOP:
            case BOTTOM:
                trianglePoint.x = trianglePoint.x + triangleOffset;
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds the geometry from the current size before each draw, which is how direction and
        // offset changes from the setters reach the screen.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // A negative x is mirrored: an offset of -150 on a centre of 100 gives -50, which becomes
        // 50.
        if (trianglePoint.x < 0) {
            trianglePoint.x = -trianglePoint.x;
        }
        // A point still at zero or below on either axis skips all drawing, the rectangle included.
        if (trianglePoint.x <= 0 || trianglePoint.y <= 0) {
            return;
        }
        switch (angleDirection) {
            case LEFT:
                drawLeftArrow(canvas);
                break;
            case TOP:
                drawTopArrow(canvas);
                break;
            case RIGHT:
                drawRightArrow(canvas);
                break;
            case BOTTOM:
                drawBottomArrow(canvas);
                break;
        }
    }
    /**
     * 绘制左边箭头
     */
    private void drawLeftArrow(Canvas canvas) {
        int paddingLeft = getPaddingLeft();
        if (paddingLeft == 0) return;
        trianglePath.reset();
        // The rectangle and triangle share one path, so a single drawPath fills both and the
        // shadow follows the joined outline.
        trianglePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        // With paddingLeft = 20 and point (20, 50), the base runs from (20, 40) to (20, 60) and
        // the tip is (0, 50); odd padding is halved by integer division, so 15 gives 7.
        trianglePath.moveTo(trianglePoint.x, trianglePoint.y - paddingLeft / 2);
        trianglePath.lineTo(trianglePoint.x - paddingLeft / 2, trianglePoint.y);
        trianglePath.lineTo(trianglePoint.x, trianglePoint.y + paddingLeft / 2);
        trianglePath.close();
        canvas.drawPath(trianglePath, bubblePaint);
    }

    /**
     * 绘制上边箭头
     */
    private void drawTopArrow(Canvas canvas) {
        int paddingTop = getPaddingTop();
        if (paddingTop == 0) return;
        trianglePath.reset();
        trianglePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        // With paddingTop = 20 and point (100, 20), the base runs from (110, 20) to (90, 20) and
        // the tip is (100, 10).
        trianglePath.moveTo(trianglePoint.x + paddingTop / 2, trianglePoint.y);
        trianglePath.lineTo(trianglePoint.x, trianglePoint.y - paddingTop / 2);
        trianglePath.lineTo(trianglePoint.x - paddingTop / 2, trianglePoint.y);
        trianglePath.close();
        canvas.drawPath(trianglePath, bubblePaint);
    }

    /**
     * 绘制右边箭头
     */
    private void drawRightArrow(Canvas canvas) {
        int paddingRight = getPaddingRight();
        if (paddingRight == 0) return;
        trianglePath.reset();
        trianglePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        // Mirror of the left arrow: the tip is half the right padding to the right of the
        // rectangle's edge.
        trianglePath.moveTo(trianglePoint.x, trianglePoint.y - paddingRight / 2);
        trianglePath.lineTo(trianglePoint.x + paddingRight / 2, trianglePoint.y);
        trianglePath.lineTo(trianglePoint.x, trianglePoint.y + paddingRight / 2);
        trianglePath.close();
        canvas.drawPath(trianglePath, bubblePaint);
    }

    /**
     * 绘制下边箭头
     */
    private void drawBottomArrow(Canvas canvas) {
        int paddingBottom = getPaddingBottom();
        if (paddingBottom == 0) return;
        trianglePath.reset();
        trianglePath.addRoundRect(bubbleRect, radius, radius, Path.Direction.CCW);
        // The tip is half the bottom padding below the rectangle's lower edge.
        trianglePath.moveTo(trianglePoint.x + paddingBottom / 2, trianglePoint.y);
        trianglePath.lineTo(trianglePoint.x, trianglePoint.y + paddingBottom / 2);
        trianglePath.lineTo(trianglePoint.x - paddingBottom / 2, trianglePoint.y);
        trianglePath.close();
        canvas.drawPath(trianglePath, bubblePaint);
    }


    /***************************************************Setter*******************************************************/

    /**
     * 设置方向
     */
    public void setAngleDirection(@AngleDirection int angle) {
        // invalidate is enough, because onDraw recomputes the arrow point for the new side.
        this.angleDirection = angle;
        invalidate();
    }

    /**
     * 设置背景框的颜色
     *
     */
    public void setBorderColor(int color) {
        // Changes the fill of the bubble only; the shadow keeps the border colour read from the
        // attributes, and the change shows at the next redraw.
        bubblePaint.setColor(color);
    }

    /**
     * 设置背景框的弧度
     *
     */
    public void setRadius(int radius) {
        // Read at the next draw, because this setter does not call invalidate.
        this.radius = radius;
    }

    /**
     * 设置气泡箭头的偏移
     */
    public void setTriangleOffset(int mTriangleOffset) {
        // The offset is added to the current point here, but the following onDraw rebuilds the
        // point from the centre and adds the new offset once.
        this.triangleOffset = mTriangleOffset;
        applyTriangleOffset();
        invalidate();
    }
}
