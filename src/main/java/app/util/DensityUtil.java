package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp sizes to pixels with the screen's density.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    /**
     * A size in dp as the sp value for TextView.setTextSize, so the text keeps that size whatever
     * the user's font scale.
     */
    public static float toTextSize(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density / metrics.scaledDensity;
    }

    /**
     * Callers pass sizes in dp (e.g. a 280 x 174 dialog).
     */
    public static int dimenToPx(Context context, int dp) {
        return dp2px(context, dp);
    }
}
