/*
 * Static helpers for single runtime permissions: hasPermission checks one permission against a
 * context, and requestPermission asks for it through PermissionHelper. The callback runs only when
 * the permission is granted, so a denial leads to no call at all.
 */
package app.pocket.android.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.camera.client.core.permission.PermissionHelper;

/**
 * Checks single runtime permissions and asks for them through PermissionHelper, reporting only a
 * grant.
 */
public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, final PermissionCallback callback) {
        // The activity has to be a FragmentActivity, otherwise the cast throws ClassCastException;
        // when the permission is already held, the callback runs synchronously during subscribe.
        new PermissionHelper((FragmentActivity) activity).request(permission).subscribe(granted -> {
            if (granted) {
                callback.onGranted();
            }
        });
    }
}
