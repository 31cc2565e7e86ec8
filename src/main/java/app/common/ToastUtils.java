/*
 * Only one toast is shown at a time, held in a shared static field.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static Toast currentToast;

    public static void showToast(Context context, String text) {
        // The previous toast is cancelled first so quick calls replace each other instead of
        // queueing up.
        if(currentToast != null){
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        currentToast.show();
    }

    public static void showToast(Context context, int resId) {
        String content = context.getString(resId);
        showToast(context, content);
    }
}
