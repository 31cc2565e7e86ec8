/*
 * A plain mutable holder for one firmware entry. Every field is public and also has a matching
 * getter and setter. There are no checks, copies or defaults beyond Java's null and zero.
 */
package com.alnovel.android.pocketpro.utils.updateVersion;

import app.config.AppConstants;

import java.util.ArrayList;

/**
 * One firmware to download or install: the server entry (name, path, version, update notes) and
 * its type id (0 camera, 1 pocket, 2 motor). The size is the formatted text shown to the user.
 */
public class FirmInfoBean {
    public String firmName;
    /**
     * The setter below is not annotated, so it accepts any int value.
     */
    @AppConstants.FirmwareConfig.UpgradeStatus
    public int firmTypeId;
    public String firmPath;
    public String firmSize;
    public String version;
    public ArrayList<String> updateContent;

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public int getFirmTypeId() {
        return firmTypeId;
    }

    public void setFirmTypeId(int firmTypeId) {
        this.firmTypeId = firmTypeId;
    }

    public String getFirmPath() {
        return firmPath;
    }

    public void setFirmPath(String firmPath) {
        this.firmPath = firmPath;
    }

    public String getFirmSize() {
        return firmSize;
    }

    public void setFirmSize(String firmSize) {
        this.firmSize = firmSize;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ArrayList<String> getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(ArrayList<String> updateContent) {
        this.updateContent = updateContent;
    }

    @Override
    public String toString() {
        // The update notes list is left out of this text, so logging an entry does not print the
        // notes. Null fields show as the word null through string concatenation.
        return "FirmInfoBean{firmName='" + firmName + "', firmTypeId=" + firmTypeId + ", firmPath='" + firmPath
                + "', firmSize='" + firmSize + "', version='" + version + "'}";
    }
}
