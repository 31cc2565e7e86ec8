/*
 * Static helpers for the camera app: turning a second count into clock text, playing a bundled
 * sound off the caller's thread, and picking the storage folder. isCameraFile and the folder
 * choice both switch on DeviceType.getDevice(), so the same call can give different results for
 * different device kinds. isCameraFile strips quotes first, so quoted and unquoted names match
 * alike. toThumbnailPath and toOriginalPath are inverse rewrites between full-size and small-copy
 * paths.
 */
package app.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.selnelor.cameralib.R;
import com.selnelor.cameralib.utils.DeviceType;

import java.io.File;
import java.io.IOException;

public class CameraUtils {

    public static final String TAG = "Utility";
    public static final int SOUND_CAMERA_CLICK = R.raw.sound_camera_click;
    public static final int SOUND_VIDEO_RECORD = R.raw.sound_video_record;

    /**
     * Splits a count of seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2, 5 and
     * "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
     */
    public static String formatDuration(int duration) {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Runs on a new thread because prepare() is synchronous and would block the caller; the player
     * is released on completion, or at once if loading fails.
     */
    public static void playSound(final Context context, final int soundId) {
        new Thread() {
            @Override
            public void run() {
                MediaPlayer player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // An android.resource URI built from the package name and a raw resource id such
                // as SOUND_CAMERA_CLICK lets setDataSource load the bundled file.
                String uri = String.format("android.resource://%s/%d", context.getPackageName(), soundId);
                try {
                    player.setDataSource(context, Uri.parse(uri));
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    player.release();
                }
            }
        }.start();
    }

    /**
     * With external storage mounted, returns a folder under the storage root named by device kind,
     * with unknown kinds using the sport-camera folder; otherwise it falls back to the app's
     * internal files directory.
     */
    public static File getDataDirectory(Context context) {
        File dataPath;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            switch(DeviceType.getDevice()) {
                case SPORT_CAMERA:
                    dataPath = new File(sdCardDir, "ActionCam");
                    break;
                case DRIVING_RECORD:
                    dataPath = new File(sdCardDir, "DashCam");
                    break;
                case VR_CAMERA:
                    dataPath = new File(sdCardDir, "VRCam");
                    break;
                default:
                    dataPath = new File(sdCardDir, "ActionCam");
                    break;
            }

            // mkdir() creates only this last level, and a failure is just logged, so the returned
            // folder may not exist.
            if (!dataPath.exists() && !dataPath.mkdir()) {
                Logger.info(TAG, dataPath.getAbsolutePath() + " mkdir() failed");
            }

        } else {
            dataPath = context.getFilesDir();
        }
        Logger.info(TAG, "dataPath = " + dataPath.getAbsolutePath());
        return dataPath;
    }

    /**
     * Null gives false; sport cameras accept two prefixes, the other two kinds one, and any device
     * kind not listed leaves the result false.
     */
    public static boolean isCameraFile(String path) {
        if (path == null) {
            return false;
        }
        path = stripQuotes(path);
        boolean result = false;
        switch(DeviceType.getDevice()) {
            case SPORT_CAMERA:
                if (path.startsWith("3516A") || path.startsWith("himc"))
                result = true;
                break;
            case DRIVING_RECORD:
                if (path.startsWith("himc"))
                result = true;
                break;
            case VR_CAMERA:
                if (path.startsWith("himc"))
                result = true;
                break;
        }
        return result;
    }

    /**
     * Removes one pair of quotes only when both ends have one, e.g. "\"cam1\"" gives cam1, while a
     * string quoted on one side only is returned unchanged.
     */
    public static String stripQuotes(String str) {
        if (str == null) {
            return null;
        }
        return (str.startsWith("\"") && str.endsWith("\"")) ? str.substring(1, str.length() - 1) : str;
    }

    /**
     * Leaves already-quoted text alone, so calling it twice never doubles the quotes.
     */
    public static String addQuotes(String str) {
        if (str == null) {
            return null;
        }
        return (str.startsWith("\"") && str.endsWith("\"")) ? str : String.format("\"%s\"", str);
    }

    /**
     * Asks WifiManager afresh on every call and logs the answer.
     */
    public static boolean isWifiEnabled2(Context context) {
        WifiManager wMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean result = wMan.isWifiEnabled();
        Logger.info(TAG, "isWifiEnabled = " + result);
        return result;
    }

    /**
     * Every occurrence is replaced, e.g. "/d/Movie/A.MP4" becomes "/d/Movie_s/A_s.MP4"; only the
     * upper-case ".MP4" extension is renamed, and paths outside both folders pass through.
     */
    public static String toThumbnailPath(String path) {
        if (path.contains("EMR/") || path.contains("Movie/"))
            return path.replace("EMR/", "EMR_s/")
                       .replace("Movie/", "Movie_s/")
                       .replace(".MP4", "_s.MP4");
        else
            return path;
    }

    /**
     * Undoes toThumbnailPath, e.g. "/d/EMR_s/B_s.MP4" becomes "/d/EMR/B.MP4".
     */
    public static String toOriginalPath(String path) {
        if (path.contains("EMR_s/") || path.contains("Movie_s/"))
            return path.replace("EMR_s/", "EMR/")
                       .replace("Movie_s/", "Movie/")
                       .replace("_s.MP4", ".MP4");
        else
            return path;
    }
}
