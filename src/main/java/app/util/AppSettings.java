package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppConstants;

import com.alnovel.android.pocketpro.view.JoystickView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes app preferences in the "language_setting" file. Firmware data is kept in a
 * separate "firmware_version_info" file.
 */
public class AppSettings {
    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile AppSettings instance;

    /**
     * Renaming the file or any key loses values already saved under the old name.
     */
    public final String PREFS_NAME = "language_setting";

    // To store the user-selected language preference, default value follows the system language.
    public final String KEY_LANGUAGE = "language_select";

    public final String KEY_DOWNLOAD_PATH = "download path";

    // To store the value of camera grid preference.
    public final String KEY_CAMERA_GRID = "camera_grid";

    // To store the value of joystick mode preference.
    public final String KEY_JOYSTICK_MODE = "joystick mode";

    public AppSettings(Context context) {
        // The application context is kept, so an Activity passed in is not retained.
        this.context = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * Saves the device name.
     */
    public void setDeviceName(String deviceName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DeviceNameKey.KEY_DEVICE_NAME, deviceName);
        editor.apply();
    }

    /**
     * Used only as a constant holder. These names are the keys in the firmware preference file.
     */
    public @interface FirmwareKeys {
        String FIRMWARE_PREFS_NAME = "firmware_version_info";
        String KEY_LOCAL_CAMERA_VERSION = "local_camera_version";
        String KEY_LOCAL_POCKET_VERSION = "local_pocket_version";
        String KEY_LOCAL_PROTOCOL_BOOT_VER = "local_protocol_boot_ver";
        String KEY_LOCAL_MOTOR_VERSION = "local_motor_version";
        String KEY_LOCAL_MOTOR_BOOT_VER = "local_motor_boot_ver";
        String KEY_SERVER_FIRM_INFO = "server_firm_info_json";
    }

    public @interface DeviceNameKey {
        String KEY_DEVICE_NAME = "device_name";
    }

    public Context context;
    public final SharedPreferences prefs;

    /**
     * Get locally stored firmware version info
     */
    public HashMap<String, String> getFirmwareVersions() {
        // The returned map always holds all five keys; a version never saved maps to null.
        SharedPreferences versionPref = context.getSharedPreferences(
                FirmwareKeys.FIRMWARE_PREFS_NAME, Context.MODE_PRIVATE);
        String localCameraVersion = versionPref.getString(FirmwareKeys.KEY_LOCAL_CAMERA_VERSION,
                null);
        String localPocketVersion = versionPref.getString(FirmwareKeys.KEY_LOCAL_POCKET_VERSION,
                null);
        String localBootVersion = versionPref.getString(FirmwareKeys.KEY_LOCAL_PROTOCOL_BOOT_VER,
                null);
        String localMotorVersion = versionPref.getString(FirmwareKeys.KEY_LOCAL_MOTOR_VERSION,
                null);
        String localMotorBootVersion = versionPref.getString(FirmwareKeys.KEY_LOCAL_MOTOR_BOOT_VER,
                null);
        HashMap<String, String> localVersionMap = new HashMap<>();
        localVersionMap.put(FirmwareKeys.KEY_LOCAL_CAMERA_VERSION, localCameraVersion);
        localVersionMap.put(FirmwareKeys.KEY_LOCAL_POCKET_VERSION, localPocketVersion);
        localVersionMap.put(FirmwareKeys.KEY_LOCAL_PROTOCOL_BOOT_VER, localBootVersion);
        localVersionMap.put(FirmwareKeys.KEY_LOCAL_MOTOR_VERSION, localMotorVersion);
        localVersionMap.put(FirmwareKeys.KEY_LOCAL_MOTOR_BOOT_VER, localMotorBootVersion);
        return localVersionMap;
    }

    public Locale locale = Locale.ENGLISH;

    /**
     * Retrieves the saved download path.
     */
    public int getDownloadPath() {
        // 0 when nothing has been saved.
        return prefs.getInt(KEY_DOWNLOAD_PATH, 0);
    }

    /**
     * Whether the connection tutorial has been dismissed ("don't show again").
     */
    public boolean isConnectTutorialDismissed() {
        return prefs.getBoolean("IS_NOT_SHOW_CONNECT_TUTORIAL_AGAIN", false);
    }

    /**
     * Retrieves the current joystick control mode.
     */
    public @JoystickView.ControlMode int getJoystickMode() {
        return prefs.getInt(KEY_JOYSTICK_MODE, 0);
    }

    /**
     * Retrieves the saved device name.
     */
    public String getDeviceName() {
        return prefs.getString(DeviceNameKey.KEY_DEVICE_NAME, null);
    }

    /**
     * Retrieves the saved language preference.
     */
    public String getLanguage() {
        // Returns the escaped literal when no language has been chosen, so that same string marks
        // the default.
        return prefs.getString(KEY_LANGUAGE, "\u8ddf\u968f\u7cfb\u7edf");
    }

    /**
     * Get the stored server firmware info
     */
    public String getServerFirmInfo() {
        SharedPreferences versionPref = context.getSharedPreferences(
                FirmwareKeys.FIRMWARE_PREFS_NAME, Context.MODE_PRIVATE);
        // null until setServerFirmInfo has stored a value.
        String serverVersion = versionPref.getString(FirmwareKeys.KEY_SERVER_FIRM_INFO,
                null);
        return serverVersion;
    }

    /**
     * Checks if this is first use of the app.
     */
    public boolean isFirstUse() {
        // true until markFirstUseDone() runs.
        return prefs.getBoolean("IS_FIRST_USE_APP", true);
    }

    /**
     * Marks the app as no longer in first use state.
     */
    public void markFirstUseDone() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_FIRST_USE_APP", false);
        editor.apply();
    }

    /**
     * Checks whether the camera grid is enabled.
     */
    public boolean isCameraGridEnabled() {
        return prefs.getBoolean(KEY_CAMERA_GRID, false);
    }

    /**
     * Saves the selected download path.
     */
    public void setDownloadPath(int path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_DOWNLOAD_PATH, path);
        editor.apply();
    }

    /**
     * Sets the camera grid display preference.
     */
    public void setCameraGridEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_CAMERA_GRID, enabled);
        editor.apply();
    }

    /**
     * Sets whether the connection tutorial dialog should be dismissed.
     */
    public void setConnectTutorialDismissed(boolean dismissed) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_NOT_SHOW_CONNECT_TUTORIAL_AGAIN", dismissed);
        editor.apply();
    }

    @SuppressLint("ApplySharedPref")
    public void setLanguage(String language) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_LANGUAGE, language);
        // commit() writes synchronously and returns only after the value is stored, unlike the
        // apply() calls elsewhere in this class.
        editor.commit();
    }

    /**
     * Switches the joystick between mode 0 and mode 1.
     */
    public void toggleJoystickMode() {
        // Any stored value other than 0 becomes 0, and 0 becomes 1.
        int currentMode = getJoystickMode();
        SharedPreferences.Editor editor = prefs.edit();

        // Toggle joystick mode.
        int newMode = (currentMode == 0)
                ? 1
                : 0;

        editor.putInt(KEY_JOYSTICK_MODE, newMode);
        editor.apply();
    }

    /**
     * Saves the latest firmware version info from the server.
     */
    public void setServerFirmInfo(String info) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                FirmwareKeys.FIRMWARE_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(FirmwareKeys.KEY_SERVER_FIRM_INFO, info);
        editor.apply();
    }

    /**
     * Save the local firmware version info
     */
    public void saveFirmwareVersions(HashMap<String, String> firmwareInfo) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                FirmwareKeys.FIRMWARE_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Keys are written as given; getFirmwareVersions reads back only the FirmwareKeys names. A
        // null value removes its key.
        for (Map.Entry<String, String> item : firmwareInfo.entrySet()) {
            editor.putString(item.getKey(), item.getValue());
        }
        editor.apply();
    }

    /**
     * Clear locally saved version info
     */
    public void clearLocalVersion(@AppConstants.FirmwareConfig.UpgradeStatus int status) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                FirmwareKeys.FIRMWARE_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Status 1 removes the pocket version and status 2 the motor version. Any other status
        // removes nothing, and apply() still runs.
        if (status == 0) {
            editor.remove(FirmwareKeys.KEY_LOCAL_CAMERA_VERSION);
        } else if (status == 1) {
            editor.remove(FirmwareKeys.KEY_LOCAL_POCKET_VERSION);
        } else if (status == 2) {
            editor.remove(FirmwareKeys.KEY_LOCAL_MOTOR_VERSION);
        }
        editor.apply();
    }
}
