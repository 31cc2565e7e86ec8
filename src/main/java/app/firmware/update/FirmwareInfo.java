/*
 * Extracts model, chip, version and build date from a device's software version string into one
 * shared FirmwareInfo object. parseFirmwareInfo clears that shared instance and then picks a
 * parser by the string's shape. HiCam-style strings go to parseHiCamName; any other string is
 * joined to the device name and handed to parseFirmwareName. Both parsers write into the object
 * they are given rather than returning a new one, so every caller sees the result of the last
 * parse.
 */
package app.firmware.update;

import app.camera.CameraConfig;
import app.common.Logger;

import android.text.TextUtils;

public class FirmwareInfo {
    public static final String TAG = "FirmwareInfo";

    public String model = "";
    public String chip = "";
    public String region = "";

    public String product = "";

    public String version = "";
    public String buildDate = "";

    /**
     * Splits at the last underscore: after it come version and build date, divided by the last
     * dot; before it come dash fields, with field 0 as model and field 2 as chip. Example:
     * "M-x-C_1.2.3.B.sw" gives model "M", chip "C", version "1.2.3" and buildDate "B".
     */
    public static void parseFirmwareName(String name, FirmwareInfo info) {
        name = name.replace(".sw", "");

        int pos = name.lastIndexOf('_');
        // With no underscore, or one at index 0, info is left as it was and only a log line is
        // written.
        if (pos <= 0) {
            Logger.info(TAG, "parseNewFirmwareInfo() packageName is wrong.");
            return;
        }
        String head = name.substring(0, pos);
        String foot = name.substring(pos + 1);

        pos = foot.lastIndexOf('.');
        // With no dot after index 0, version and buildDate keep whatever they held before.
        if (pos > 0) {
            info.version = foot.substring(0, pos);
            info.buildDate = foot.substring(pos + 1);
        }

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('-');
        splitter.setString(head);
        int i = 0;
        for (String str : splitter) {
            if (i != 0) {
                switch (i) {
                    case 1: {
                        break;
                    }

                    case 2: {
                        info.chip = str;
                        break;
                    }
                }
            } else {
                info.model = str;
            }
            ++i;
        }
    }

    public static void parseHiCamName(String name, FirmwareInfo info) {
        name = name.replace(".sw", "");
        name = name.replace("HiCam", "");

        int pos;
        // "V1" is tested first, so a name containing both markers gets the first chip value.
        if (name.contains("V1")) {
            info.chip = "mn34220";
        } else if (name.contains("V2")) {
            info.chip = "imx117";
        }

        pos = name.indexOf('V');
        if (pos > 0) {
            info.model = name.substring(0, pos);
        }

        // the build date follows the "_T" marker, the version sits between the 'V' marker and it
        int datePos = name.lastIndexOf("_T");
        info.buildDate = "20" + name.substring(datePos + 2);

        // The version starts three characters after the first 'V', skipping the marker and the two
        // characters after it: in "XV1.0.5_T..." it is "0.5".
        info.version = name.substring(pos + 3, datePos);
    }

    public static FirmwareInfo parseFirmwareInfo(CameraConfig.DeviceAttr deviceAttr) {
        FirmwareInfo info = InstanceHolder.getInstance();
        // The holder's single object is reset on every call, so a FirmwareInfo returned earlier
        // changes too; neither parser sets region or product, so they stay empty.
        info.model = info.chip = info.region = info.product = info.version = info.buildDate = "";
        if (deviceAttr == null || deviceAttr.softVersion == null) {
            Logger.info(TAG, "deviceAttr is null or deviceAttr.softVersion is null");
            return InstanceHolder.getInstance();
        }

        if (deviceAttr.softVersion.startsWith("HiCam")) {
            parseHiCamName(deviceAttr.softVersion, InstanceHolder.getInstance());
        } else if (deviceAttr.name.startsWith("himc")) {
            // Both non-HiCam branches build the same string; the joining underscore lets
            // parseFirmwareName take the device name as the dash-field head when softVersion has
            // no underscore of its own.
            parseFirmwareName(deviceAttr.name + "_" + deviceAttr.softVersion, InstanceHolder.getInstance());
        } else {
            parseFirmwareName(deviceAttr.name + "_" + deviceAttr.softVersion, InstanceHolder.getInstance());
        }
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        /**
         * Created once when the holder class is first loaded and shared by every caller of
         * parseFirmwareInfo.
         */
        public static final FirmwareInfo INSTANCE = new FirmwareInfo();

        public static FirmwareInfo getInstance() {
            return INSTANCE;
        }
    }
}
