/*
 * Describes one selectable picture option: an id, a drawable for its chosen state, small and large
 * drawable resources, and a text description. All five values are set at construction and can be
 * changed through setters.
 */
package com.alnovel.android.pocketpro.bean;

public class HeadItem {
    /**
     * ID
     */
    public int chooseId;
    public int chooseDrawable;
    /**
     * 小图片资源
     */
    public int drawable;
    /**
     * 大图片资源
     */
    public int bigDrawable;
    /**
     * 描述信息
     */
    public String drawableMsg;

    /**
     * Stores the five values as given, in parameter order; no field is checked or given a default.
     */
    public HeadItem(int chooseId, int chooseDrawable, int drawable, int bigDrawable, String drawableMsg) {
        this.chooseId = chooseId;
        this.chooseDrawable = chooseDrawable;
        this.drawable = drawable;
        this.bigDrawable = bigDrawable;
        this.drawableMsg = drawableMsg;

    }

    public int getBigDrawable() {
        return bigDrawable;
    }

    public void setBigDrawable(int bigDrawable) {
        this.bigDrawable = bigDrawable;
    }

    public int getChooseDrawable() {
        return chooseDrawable;
    }

    public void setChooseDrawable(int chooseDrawable) {
        this.chooseDrawable = chooseDrawable;
    }

    public int getChooseId() {
        return chooseId;
    }

    public void setChooseId(int chooseId) {
        this.chooseId = chooseId;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getDrawableMsg() {
        return drawableMsg;
    }

    public void setDrawableMsg(String drawableMsg) {
        this.drawableMsg = drawableMsg;
    }
}
