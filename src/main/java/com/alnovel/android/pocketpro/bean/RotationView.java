/*
 * Pairs an Android View with a rotation angle, x and y offsets and an animate flag for callers
 * that move or rotate that view; it applies nothing to the view itself.
 */
package com.alnovel.android.pocketpro.bean;

import android.view.View;

public class RotationView {
    public View view;
    public int rotation;
    public int xMove;
    public int yMove;
    public boolean isAnimate;

    /**
     * Sets the view and rotation; xMove and yMove keep their default of 0 and isAnimate stays
     * false.
     */
    public RotationView(View view, int rotation) {
        this.view = view;
        this.rotation = rotation;
        this.isAnimate = isAnimate;
    }

    /**
     * Sets the offsets and rotation; isAnimate stays false until setAnimate is called.
     */
    public RotationView(View view, int xMove, int yMove, int rotation) {
        this.view = view;
        this.xMove = xMove;
        this.yMove = yMove;
        this.rotation = rotation;
    }

    /**
     * Only the view is set; rotation and offsets are 0 and the flag is false until setters run.
     */
    public RotationView(View view) {
        this.view = view;
    }

    public int getRotation() {
        return rotation;
    }

    public View getView() {
        return view;
    }

    public int getxMove() {
        return xMove;
    }

    public int getyMove() {
        return yMove;
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setxMove(int xMove) {
        this.xMove = xMove;
    }

    public void setyMove(int yMove) {
        this.yMove = yMove;
    }
}
