/*
 * Computes MD5 digests of files or streams and writes bytes as lowercase hex, two characters per
 * byte. hexDigestOfFile opens the file and hands the stream to hexDigestOfStream, which reads it
 * to the end, closes it and hex-encodes the result through toHex, toHexRange and appendHex. All
 * callers share one static MessageDigest.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要计算工具类，结果以十六进制字符串返回
 */
public class DigestUtil {
    public static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Stays null if getInstance throws NoSuchAlgorithmException, because the static block only
     * prints the error.
     */
    public static MessageDigest messagedigest;

    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String hexDigestOfFile(File f) throws IOException {
        // The stream is closed inside hexDigestOfStream.
        return hexDigestOfStream(new FileInputStream(f));
    }

    // Synchronized, as the one digest is shared. It is reset first, so data left by a read that
    // failed is not counted.
    public static synchronized String hexDigestOfStream(InputStream fis) throws IOException {
        byte buffer[] = new byte[1024];
        int numRead = 0;

        messagedigest.reset();
        try {
            // Reading stops at end of stream (-1) or on a read that returns 0.
            while ((numRead = fis.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, numRead);
            }
        } finally {
            // The stream is closed even when read throws, and the exception still propagates.
            fis.close();
        }

        // digest() also resets the shared digest for the next caller.
        return toHex(messagedigest.digest());
    }

    public static String toHex(byte[] bytes) {
        return toHexRange(bytes, 0, bytes.length);
    }

    /**
     * start + len must lie within bytes. For example, a 16-byte MD5 result gives a 32-character
     * string.
     */
    public static String toHexRange(byte[] bytes, int start, int len) {
        StringBuffer sb = new StringBuffer(len * 2);
        int end = start + len;
        for (int i = start; i < end; i++) {
            appendHex(bytes[i], sb);
        }

        return sb.toString();
    }

    public static void appendHex(byte b, StringBuffer sb) {
        // The masks index 0–15 even for negative bytes. For example, (byte) 0xA5 gives 'a' then
        // '5'.
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];

        sb.append(c0);
        sb.append(c1);
    }

}
