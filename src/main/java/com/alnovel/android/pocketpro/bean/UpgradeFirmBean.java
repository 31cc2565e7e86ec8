/*
 * Maps one firmware upgrade entry to the OrmLite table UpgradeFirmBean: a database-generated id, a
 * type number, and the name, server path, version, size and device name as text. Getters and
 * setters are plain field access, and callers persist the object through OrmLite.
 */
package com.alnovel.android.pocketpro.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.config.AppConstants;

@DatabaseTable(tableName = "UpgradeFirmBean")
public class UpgradeFirmBean {
    /**
     * With generatedId the database assigns the key when the row is created and OrmLite writes it
     * back into this field.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * 固件类型
     */
    @DatabaseField
    @AppConstants.FirmwareConfig.UpgradeStatus
    public int firmTypeId;

    /**
     * Display name of the firmware, stored as given.
     */
    @DatabaseField
    public String firmName;

    /**
     * 服务器上的固件文件路径
     */
    @DatabaseField
    public String serverFirmPath ;

    /**
     * 固件版本
     */
    @DatabaseField
    public String firmVersion;
    /**
     * Kept as a String, so comparing or adding sizes needs parsing by the caller.
     */
    @DatabaseField
    public String firmSize ;

    /**
     * Name of the target device, stored as text and included in toString.
     */
    @DatabaseField
    public String deviceName ;
    public String getFirmName() {
        return firmName;
    }

    public String getFirmSize() {
        return firmSize;
    }

    public int getFirmTypeId() {
        return firmTypeId;
    }

    public String getFirmVersion() {
        return firmVersion;
    }

    public int getId() {
        return id;
    }

    public String getServerFirmPath() {
        return serverFirmPath;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public void setFirmSize(String firmSize) {
        this.firmSize = firmSize;
    }

    public void setFirmTypeId(int firmTypeId) {
        this.firmTypeId = firmTypeId;
    }

    public void setFirmVersion(String firmVersion) {
        this.firmVersion = firmVersion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServerFirmPath(String serverFirmPath) {
        this.serverFirmPath = serverFirmPath;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        // Lists every column, including the generated id, for logging.
        return "UpgradeFirmBean{" +
                "id=" + id +
                ", firmTypeId=" + firmTypeId +
                ", firmName='" + firmName + '\'' +
                ", serverFirmPath='" + serverFirmPath + '\'' +
                ", firmVersion='" + firmVersion + '\'' +
                ", firmSize='" + firmSize + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }
}
