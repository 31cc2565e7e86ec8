/*
 * An image view implementing Checkable that swaps its image between a checked and an unchecked
 * look and reports each applied state to a CheckListener. The images come from resource ids passed
 * to the setters, or else from two drawables read from attributes. setChecked, toggle and both
 * image setters all go through applyState, which picks the image for the current state and calls
 * the listener. A press on a clickable view performs the click and, only when no checked drawable
 * attribute was supplied, flips the state.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.alnovel.android.pocketpro.R;

/**
 * 可以设置背景的图片
 */

public class CheckableImageView extends AppCompatImageView implements Checkable {
    public static final String TAG = "CheckableImageView";
    //未点击时的背景
    public Drawable uncheckedDrawable;
    //点击后的背景
    public Drawable checkedDrawable;

    //点击状态
    public boolean checked = false;

    public int checkedImageRes = 0;//点击后的图片

    public int uncheckedImageRes = 0;//点击前的图片

    public boolean clickToggle = false;//点击时是否动态切换背景

    /**
     * 点击监听
     */
    public CheckListener checkListener;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is the checked drawable and index 1 the unchecked one, by their position in
        // R.styleable.CheckableImageView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageView);
        //获取background的两种状态
        checkedDrawable = typedArray.getDrawable(0);
        uncheckedDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN acts, so the click fires on press rather than on release; returning
        // true for every event consumes the whole gesture, bypassing the base class's own click
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isClickable()) {
                performClick();
                // With a checked drawable set from XML, a touch does not change the state; it then
                // changes only through setChecked or toggle.
                if (checkedDrawable == null) {
                    setChecked(!checked);
                }
            }
        }
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        // applyState does not invert the state. It applies the image for the current state and
        // notifies the listener, so the listener fires even when the value is unchanged.
        this.checked = checked;
        applyState();
    }

    public void setCheckedImageResource(int checkedImageRes) {
        // Re-applies the current state at once, so the listener fires even though only the image
        // changed.
        this.checkedImageRes = checkedImageRes;
        applyState();
    }

    /**
     * 设置点击监听
     */
    public void setOnCheckChange(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * 设置未点击时的背景
     */
    public void setUncheckImageResource(int uncheckedImageRes) {
        this.uncheckedImageRes = uncheckedImageRes;
        applyState();
    }

    @Override
    public void toggle() {
        checked = !checked;
        applyState();
    }

    private void applyState() {
        if (isChecked()) {//已选中
            // A resource id of 0 means none was set, so the attribute drawable is used; if that is
            // also null the view shows no image.
            if (checkedImageRes != 0) {
                setImageResource(checkedImageRes);
            } else {
                setImageDrawable(checkedDrawable);
            }
            if (checkListener != null) {
                checkListener.onChecked(this);
            }
        } else {
            if (uncheckedImageRes != 0) {
                setImageResource(uncheckedImageRes);
            } else {
                setImageDrawable(uncheckedDrawable);
            }
            if (checkListener != null) {
                checkListener.onUnchecked(this);
            }
        }
    }

    /**
     * Called from applyState with the view itself, once per applied state, including repeats of
     * the same state.
     */
    public interface CheckListener {
        void onChecked(CheckableImageView imageView);

        void onUnchecked(CheckableImageView imageView);
    }
}
