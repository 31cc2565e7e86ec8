/*
 * Static toast helpers. Most methods build a new toast and show it only while enabled is true.
 * showCentered and its two wrappers instead reuse one cached toast at screen centre and ignore the
 * flag. The formatting variants run String.format over a string resource or a literal format
 * string first.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    public ToastUtil() {
        // Throwing here keeps the class usable only through its static methods.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Created lazily by getToast and kept for the rest of the process. Each centered message
     * reuses this one object and replaces its text.
     */
    public static Toast toast;
    /**
     * Global switch. When false, every helper except the centered ones shows nothing.
     */
    public static boolean enabled = true;

    /**
     * One shared toast, built with the application context and placeholder text. showCentered
     * replaces that text before showing.
     */
    public static Toast getToast(Context context) {
        if(toast == null) {
            // Built from the application context, so the cached toast holds no reference to the
            // caller's activity.
            toast = Toast.makeText(context.getApplicationContext(), "我是Toast", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    public static void showLong(Context context, CharSequence text) {
        if(enabled) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void showCenteredMessage(Context context, CharSequence text) {
        showCentered(context, text);
    }

    public static void showCentered(Context context, CharSequence text) {
        Toast toast = getToast(context);
        toast.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortRes(Context context, int stringRes){
        if(enabled) {
            Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongRes(Context context, int stringRes){
        if(enabled) {
            Toast.makeText(context, stringRes, Toast.LENGTH_LONG).show();
        }
    }

// duration -> Toast.LENGTH_SHORT or Toast.LENGTH_LONG
    public static void showWithDuration(Context context, CharSequence text, int duration) {
        if(enabled) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showResWithDuration(Context context, int stringRes, int duration){
        if(enabled) {
            Toast.makeText(context, stringRes, duration).show();
        }
    }

    public static void showRes(Context context, int stringRes){
        // The resource is turned into text before the enabled check, so the lookup runs even when
        // toasts are off.
        ToastUtil.showWithDuration(context, context.getResources().getText(stringRes), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence message) {
        ToastUtil.showCentered(context, message);
    }

    /**
     * The arguments are filled into the resource's format string, for example "%d files" with 3
     * gives "3 files".
     */
    public static void showFormattedRes(Context context, int formatRes, Object ... args) {
        ToastUtil.showWithDuration(context, String.format(context.getResources().getString(formatRes), args), Toast.LENGTH_SHORT);
    }

    public static void showFormatted(Context context, String format, Object ... args) {
        ToastUtil.showWithDuration(context, String.format(format, args), Toast.LENGTH_SHORT);
    }

    public static void showFormattedResWithDuration(Context context, int formatRes, int duration, Object ... args) {
        ToastUtil.showWithDuration(context, String.format(context.getResources().getString(formatRes), args), duration);
    }

    public static void showFormattedWithDuration(Context context, String format, int duration, Object ... args) {
        ToastUtil.showWithDuration(context, String.format(format, args), duration);
    }

}
