/*
 * Maps one downloaded panorama file to a row of the OrmLite table panoramaInfo, holding the
 * camera's MAC address, the remote file name, the local save path, a save timestamp kept as text,
 * the file size and a proportion string. No field is marked as the id, so OrmLite's id-based
 * operations such as queryForId do not apply, and rows are found by querying column values.
 */
package com.alnovel.android.pocketpro.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "panoramaInfo")
public class PanoramaInfoBean {
    /**
     * 相机MAC地址
     */
    @DatabaseField
    public String camMacAddress  ;

    /**
     * 远程文件路径
     */
    @DatabaseField
    public String remoteFileName ;

    /**
     * 下载后的保存路径
     */
    @DatabaseField
    public String localPath ;

    /**
     * 下载后保存时的时间戳
     */
    @DatabaseField
    public String dataTime ;

    /**
     * 文件大小
     */
    @DatabaseField
    public long  size ;

    /**
     * Stored as free text; no format is enforced here.
     */
    @DatabaseField
    public String proportion ;


    public String getCamMacAddress() {
        return camMacAddress;
    }

    public String getDataTime() {
        return dataTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getProportion() {
        return proportion;
    }

    public String getRemoteFileName() {
        return remoteFileName;
    }

    /**
     * A long, so sizes beyond the int range fit.
     */
    public long getSize() {
        return size;
    }

    public void setCamMacAddress(String camMacAddress) {
        this.camMacAddress = camMacAddress;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public void setRemoteFileName(String remoteFileName) {
        this.remoteFileName = remoteFileName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "PanoramaInfoBean{" +
                ", camMacAddress='" + camMacAddress + '\'' +
                ", remoteFileName='" + remoteFileName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", dataTime='" + dataTime + '\'' +
                ", size=" + size +
                ", proportion='" + proportion + '\'' +
                '}';
    }
}
