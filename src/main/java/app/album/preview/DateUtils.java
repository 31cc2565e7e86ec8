/*
 * Converts between Date and the colon-separated yyyy:MM:dd text used for EXIF-style dates, and
 * formats epoch millis as yyyy/MM/dd HH:mm:ss. Each call builds a new SimpleDateFormat in the
 * default locale and time zone.
 */
package app.album.preview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
        return format.format(date);
    }

    public static Date parseDate(String s) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd");
        // Throws ParseException when the start of the text does not match yyyy:MM:dd.
        return format.parse(s);
    }

    public static String formatTimeMillis(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(millis);
    }

}
