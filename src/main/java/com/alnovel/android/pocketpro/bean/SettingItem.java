/*
 * Describes one row of a settings list: its mode, name, type, a switch state and an info text.
 * Name and info start as empty strings rather than null, so display code can use them without a
 * null check, while mode and type start at 0.
 */
package com.alnovel.android.pocketpro.bean;

public class SettingItem {

    /**
     * Setting模式
     */
    public int itemMode ;

    /**
     * 设置选项名称
     */
    public String itemName = "";
    /**
     * 设置选项类型
     */
    public int itemType;
    /**
     * 一些开关选项的状态
     */
    public boolean isSwitch = false;
    /**
     * 用于一些提示选项
     */
    public String itemInfo = "";
    public int getItemMode() {
        return itemMode;
    }

    public void setItemMode(int itemMode) {
        this.itemMode = itemMode;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemType() {
        return itemType;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}
