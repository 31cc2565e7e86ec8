/*
 * Holds one CameraSettings object and fills four of its fields from the default SharedPreferences,
 * using fixed fallbacks for absent keys.
 */
package app.camera.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import camera.settings.CameraSettings;

public class SettingsLoader {
    public CameraSettings settings;

    public SettingsLoader() {
        settings = new CameraSettings();
    }

    /**
     * Until this is called, settings holds only what the CameraSettings constructor set.
     */
    public void loadPreferences(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        settings.photoResolution = pref.getString("photo_resolution", "1080P");
        settings.photoQuality = pref.getString("download_video", "Small");
        settings.videoQuality = pref.getString("preview_video", "Small");
        settings.enabled = pref.getBoolean("sound_prompt", true);
    }
}
