/*
 * Formats a duration as zero-padded hh:mm:ss, from milliseconds or from whole seconds. Both
 * methods use the same arithmetic.
 */
package app.util;

public class TimeFormatter {
    /**
     * millis -> hh:mm:ss
     *
     * @param millis millis
     * @return format result
     */
    public static String formatMillis(long millis) {
        // Milliseconds are truncated to whole seconds before splitting. For example, 3723999 ms
        // becomes 3723 s, which splits into 1 h, 123 s, then 2 min and 3 s, giving "01:02:03".
        int temp = (int) (millis / 1000);
        int hh = 0;
        int mm = 0;
        if (3600 <= temp) {
            hh = temp / 3600;
            temp = temp - hh * 3600;
        }
        if (60 <= temp) {
            mm = temp / 60;
            temp = temp - mm * 60;
        }
        // A negative input skips both branches and clamps the seconds to 0, so -5000 ms gives
        // "00:00:00".
        int ss = temp < 0 ? 0 : temp;
        StringBuilder sb = new StringBuilder();
        // Hours are not capped at 24 or at two digits, so 100 hours prints as "100:00:00".
        if (hh < 10) {
            sb.append("0").append(hh).append(":");
        } else {
            sb.append(hh).append(":");
        }
        if (mm < 10) {
            sb.append("0").append(mm).append(":");
        } else {
            sb.append(mm).append(":");
        }
        if (ss < 10) {
            sb.append("0").append(ss);
        } else {
            sb.append(ss);
        }
        return sb.toString();
    }

    /**
     * seconds -> hh:mm:ss
     *
     * @param seconds seconds
     * @return format result
     */
    public static String formatSeconds(int seconds) {
        // Same splitting without the millisecond step. For example, 59 gives "00:00:59" and 3600
        // gives "01:00:00".
        int temp = seconds;
        int hh = 0;
        int mm = 0;
        if (3600 <= temp) {
            hh = temp / 3600;
            temp = temp - hh * 3600;
        }
        if (60 <= temp) {
            mm = temp / 60;
            temp = temp - mm * 60;
        }
        int ss = temp < 0 ? 0 : temp;
        StringBuilder sb = new StringBuilder();
        if (hh < 10) {
            sb.append("0").append(hh).append(":");
        } else {
            sb.append(hh).append(":");
        }
        if (mm < 10) {
            sb.append("0").append(mm).append(":");
        } else {
            sb.append(mm).append(":");
        }
        if (ss < 10) {
            sb.append("0").append(ss);
        } else {
            sb.append(ss);
        }
        return sb.toString();
    }
}
