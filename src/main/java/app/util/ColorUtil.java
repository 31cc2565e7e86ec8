/*
 * Blends two ARGB colors by straight linear interpolation of each channel.
 */
package app.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 混合两种颜色，ratio 为颜色 2 的占比
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // The ratio is clamped to 0–1, so each channel stays within 0–255.
        if (ratio < 0) {
            ratio = 0;
        }
        if (ratio > 1) {
            ratio = 1;
        }
        final int a = Color.alpha(color2) - Color.alpha(color1);
        final int r = Color.red(color2) - Color.red(color1);
        final int g = Color.green(color2) - Color.green(color1);
        final int b = Color.blue(color2) - Color.blue(color1);

        // For example, black blended with white at 0.5 gives 0 + 255 × 0.5 = 127.5 per color
        // channel, which rounds to 128, so the result is 0xFF808080.
        final int alpha = Math.round(Color.alpha(color1) + a * ratio);
        final int red = Math.round(Color.red(color1) + r * ratio);
        final int green = Math.round(Color.green(color1) + g * ratio);
        final int blue = Math.round(Color.blue(color1) + b * ratio);

        return Color.argb(alpha, red, green, blue);
    }
}
