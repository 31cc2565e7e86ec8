package com.alnovel.android.pocketpro.utils.updateVersion;

import java.util.ArrayList;

/**
 * The firmware config read with Gson (raw config, or the config file from the server):
 * {"content":[{"type":..,"file_name":..,"version":..,"update":[..]}, ..]} with entry 0 camera,
 * 1 pocket, 2 motor.
 */
public class FirmVersionInfoBean {
    public ArrayList<VersionInfo> content;

    public ArrayList<VersionInfo> getContent() {
        return content;
    }

    public static class VersionInfo {
        public String type;
        public String file_name;
        public String version;
        public ArrayList<String> update;

        public String getType() {
            return type;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getVersion() {
            return version;
        }

        public ArrayList<String> getUpdate() {
            return update;
        }
    }
}
