/*
 * Describes one settings menu entry: a title resource id, button text, a mark text, and flags for
 * the opened state, red tip visibility and clickability, with its kind given by type. The nested
 * itemType annotation lists the three kinds: switch (0), text button (1) and single button (2).
 */
package com.alnovel.android.pocketpro.bean;

public class SettingMenuBean {
    public int type ;
    public int mResMenuTitle;
    public boolean  isOpened ;
    public String  mMenuMark;
    public String mMenuButtonText ;
    public boolean mRedTipVisible;
    /**
     * Entries are clickable unless setClickable(false) is called; the other flags start false.
     */
    public boolean isClickable = true;
    public SettingMenuBean(int resMenuTitle,String menuButtonText ,@itemType int type){
        mResMenuTitle = resMenuTitle;
        mMenuButtonText = menuButtonText ;
        this.type = type;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public String getMenuButtonText() {
        return mMenuButtonText;
    }

    public String getMenuMarkText() {
        return mMenuMark;
    }

    public int getResMenuTitle() {
        return mResMenuTitle;
    }

    public int getType() {
        return type;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public boolean isRedTipVisible() {
        return mRedTipVisible;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setMenuButtonText(String menuButtonText) {
        mMenuButtonText = menuButtonText;
    }

    public void setMenuMark(String menuMark) {
        mMenuMark = menuMark;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public void setRedTipVisible(boolean redTipVisible) {
        mRedTipVisible = redTipVisible;
    }

    public void setResMenuTitle(int resMenuTitle) {
        mResMenuTitle = resMenuTitle;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out mRedTipVisible and isClickable.
        return "SettingMenuBean{" +
                "mResMenuTitle=" + mResMenuTitle +
                ", mMenuMark='" + mMenuMark + '\'' +
                ", mMenuButtonText='" + mMenuButtonText + '\'' +
                ", isOpened=" + isOpened +
                ", type=" + type +
                '}';
    }
    /**
     * Fields declared in an annotation interface are implicitly public static final, so callers
     * reach them as itemType.TYPE_SWITCH_MENU and so on.
     */
    public @interface itemType{
        /**
         * 单独型按钮
         */
        int TYPE_SINGLE_BUTTON_MENU = 2 ;
        /**
         * 开关型按钮
         */
        int TYPE_SWITCH_MENU = 0;
        /**
         * 文字型按钮
         */
        int TYPE_TEXT_BUTTON_MENU = 1 ;
    }
}
