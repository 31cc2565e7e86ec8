/*
 * Two text helpers: one reads a whole byte stream as UTF-8 lines, and one pulls the last run of
 * digits out of a character sequence.
 */
package app.util;

import app.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static  final String TAG = "StringUtil";
    public static String readStreamToString(InputStream inStream) {
        StringBuffer buffer = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            buffer = new StringBuffer();
            String line = "";

            // readLine drops each line ending and a "\n" is appended in its place. So "a\r\nb"
            // becomes "a\nb\n", and an empty stream gives an empty string.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.error(TAG, "getString: ", e);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * Returns the last run of digits in the given text, or null if there is none.
     */
    public static String extractLastNumber(CharSequence cs) {
        String number = null;
        Pattern p = Pattern.compile("[0-9]\\d*");// One or more digits
        Matcher m = p.matcher(cs);

        // Each find() resumes after the previous match, so only the last run survives. For
        // example, "v1.20 build 7" gives "7", and "abc123" gives "123".
        while (m.find()) {
            number = m.group();
        }
        return number;
    }
}
