/*
 * Adds up the sizes of a file tree, shows a byte count in B, KB, MB or GB steps of 1024 with two
 * decimals, and empties cache directories from the deepest level up. getCacheSize passes the total
 * from getFolderSize to formatSize. clearAllCache empties the internal cache directory, and the
 * external one only when external storage is mounted, but keeps both directories.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Measures, formats and clears the app's cache directories.
 */
public class CacheUtils {

    /**
     * 1536 gives "1.50KB", 1572864 gives "1.50MB".
     */
    public static String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is fixed to '.', so the output reads "1.50KB" even where the device locale
        // writes a decimal comma.
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);
        // The limits are exclusive: 512 gives "512B" with no decimals, and exactly 1024 already
        // gives "1.00KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return decimalFormat.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return decimalFormat.format(size / (1024d * 1024)) + "MB";
        } else {
            // From 1073741824 bytes ("1.00GB") upward the size stays in GB, with no larger unit.
            return decimalFormat.format(size / (1024d * 1024 * 1024)) + "GB";
        }
    }

    public static String getCacheSize(File dir) throws Exception {
        return formatSize(getFolderSize(dir));
    }

    public static long getFolderSize(File file) {
        // A null or missing path counts as 0 bytes rather than failing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a directory it cannot read, so that directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Empties the internal cache directory and, when storage is mounted, the external one.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes everything under dir but leaves dir itself in place. A null or non-directory
     * argument does nothing.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The contents go first because File.delete does not remove a directory that still
                // has entries. A failed delete is not reported.
                deleteContents(child);
            }
            child.delete();
        }
    }
}
