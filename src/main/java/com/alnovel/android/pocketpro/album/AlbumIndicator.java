/*
 * MagicIndicator that can ignore touches: with touchable false both touch methods return true, so
 * it takes every event from its children and consumes it without further handling; with touchable
 * true both defer to MagicIndicator.
 */
package com.alnovel.android.pocketpro.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AlbumIndicator extends MagicIndicator {

    public boolean touchable = true;

    public AlbumIndicator(Context context) {
        super(context);
    }

    public AlbumIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !touchable || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !touchable || super.onTouchEvent(event);
    }
}
