/*
 * Compares versions reported by the connected device with codes built into the app.
 * isFirmwareCompatible needs the device build code to be at least the app's, and the motor and
 * camera firmware values to be at least the built-in codes; the literal camera value "0x00000000"
 * also passes. isAppNewer only checks whether the device build code is greater than the app's.
 */
package app.util;

import app.common.AppGlobals;
import device.control.ProtocolCommander;

public class VersionChecker {
    public static final String APP_VERSION = "11.8.2.1.20200430";
    public static final String CAMERA_FIRMWARE_CODE = "0x01010116";
    public static final String MOTOR_FIRMWARE_CODE = "0x01000200";

    public static boolean isFirmwareCompatible() {
        // An empty software version or missing versionInfo returns false before any parsing.
        if (AppGlobals.client.deviceAttr.softVersion.equals("") || ProtocolCommander.versionInfo == null) return false;
        String localVersion = AppGlobals.client.deviceAttr.softVersion;
        String codeCameraVersion = CAMERA_FIRMWARE_CODE;
        String codeMotorVersion = MOTOR_FIRMWARE_CODE;
        // The app code is APP_VERSION from index 9 on. The device code is the text after the last
        // dot, so "1.2.345" gives "345". Both are parsed with Integer.parseInt, so a non-numeric
        // tail throws NumberFormatException.
        String appCode = APP_VERSION.substring(9);
        String localCode = localVersion.substring(localVersion.lastIndexOf(".") + 1);

        // Formatting as "0x" plus eight uppercase hex digits makes the equals checks against the
        // constants work, for example 255 becomes "0x000000FF".
        String localCameraVersion = String.format("0x%08X", ProtocolCommander.versionInfo.cameraVersion);
        String localMotorVersion = String.format("0x%08X", ProtocolCommander.versionInfo.motorVersion);

        boolean versionCompare = Integer.parseInt(localCode) >= Integer.parseInt(appCode);
        // Equality or isHexGreater together mean "at or above" the built-in code.
        boolean motorCompare = localMotorVersion.equals(codeMotorVersion) || VersionChecker.isHexGreater(localMotorVersion, codeMotorVersion);
        boolean cameraCompare = localCameraVersion.equals(codeCameraVersion) || VersionChecker.isHexGreater(localCameraVersion, codeCameraVersion)
                || localCameraVersion.equals("0x00000000");

        return versionCompare && motorCompare && cameraCompare;
    }

    /**
     * Whether the stored version's build code is greater than the one in APP_VERSION.
     */
    public static boolean isAppNewer() {
        // Same guard as isFirmwareCompatible, so a missing versionInfo returns false here too,
        // although it is not used below.
        if (AppGlobals.client.deviceAttr.softVersion.equals("") || ProtocolCommander.versionInfo == null) return false;
        String localAppVersion = AppGlobals.client.deviceAttr.softVersion;
        String appAppCode = APP_VERSION.substring(9);
        String localAppCode = localAppVersion.substring(localAppVersion.lastIndexOf(".") + 1);
        return Integer.parseInt(localAppCode) > Integer.parseInt(appAppCode);
    }

    public static boolean isHexGreater(String a, String b) {
        // The first two characters are dropped when "0x" appears anywhere, case-insensitively.
        // Parsing as long keeps eight-digit values above 0x7FFFFFFF positive, so "0x80000000"
        // compares greater than "0x00000001".
        if (a.toLowerCase().contains("0x")) a = a.substring(2);
        if (b.toLowerCase().contains("0x")) b = b.substring(2);
        long number1 = Long.parseLong(a, 16);
        long number2 = Long.parseLong(b, 16);
        return number1 > number2;
    }
}
