/*
 * Manages MediaStore entries for images and videos. The file name picks the collection: a name
 * ending in "jpg" or "JPG" is an image, and every other name is treated as a video. insertMedia
 * creates an entry. queryMediaUri scans a collection for a display name and builds the entry's
 * content Uri, which getMediaSize and deleteMedia rely on from Android Q on. Before Q,
 * getMediaSize reads the path as a plain file.
 */
package app.util;

import androidx.annotation.RequiresApi;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.common.Logger;

import java.io.File;
import java.io.IOException;

/**
 * App 文件 Util 类
 */
public class FileUtil {

    public static final String TAG = "FileUtil";

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static Uri insertMedia(String relativePath, ContentResolver mContentResolver, String name) {
        Uri insertUri;
        ContentValues values = new ContentValues();
        // The suffix test is case-exact, so "a.Jpg" falls into the video branch.
        if (name.endsWith("jpg") || name.endsWith("JPG")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            insertUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else { // video
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.TITLE, name);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
            insertUri = mContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return insertUri;
    }

    /**
     * 获取媒体文件大小，找不到时返回 -1
     */
    public static long getMediaSize(Context context, String url) {
        // Stays -1 when no entry is found, the descriptor cannot be opened, or the file is
        // missing.
        long len = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the last path segment is looked up. For example, "/sdcard/DCIM/a.mp4" is
            // searched as display name "a.mp4".
            int lastIndex = url.lastIndexOf("/");
            String name = url.substring(lastIndex + 1);
            Uri uri = queryMediaUri(context, name);
            if (uri != null) {
                ContentResolver resolver = context.getContentResolver();
                // try-with-resources closes the descriptor. An IOException keeps len at -1.
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r")) {
                    len = fd.getStatSize();
                } catch (IOException ignored) {

                }
            }
        } else {
            File file = new File(url);
            if (file.exists()) {
                len = file.length();
            }
        }
        return len;
    }


    /**
     * 根据媒体库的文件名查询该媒体文件的 uri
     */
    public static Uri queryMediaUri(Context context, String name) {
        Uri baseUri;
        Uri detailUri = null;
        if (name.endsWith("jpg") || name.endsWith("JPG")) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else  { // video
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        ContentResolver mContentResolver = context.getContentResolver();
        // Every row and column of the collection is fetched and scanned one by one.
        Cursor cursor = mContentResolver.query(baseUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        while (cursor.moveToNext()) {
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            String tempName = cursor.getString(nameIndex);
            // The comparison ignores case, and the first matching row ends the scan.
            if (tempName.equalsIgnoreCase(name)) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(idIndex);
                // A Uri is built only for jpg or mp4 suffixes. A video named "b.mov" can match a
                // row, yet detailUri stays null and the scan still stops.
                if (name.endsWith("jpg") || name.endsWith("JPG")) {
                    detailUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                } else if (name.endsWith("mp4") || name.endsWith("MP4")) {
                    detailUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
                break;
            }
        }
        cursor.close();
        return detailUri;
    }

    /**
     * 根据媒体库的原名删除该媒体文件
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean deleteMedia(Context context, String name) {
        Uri deleteUri = queryMediaUri(context, name);
        if (deleteUri != null) {
            // parseId takes the trailing id of the Uri, which is then passed as the only
            // where-argument.
            final String id = String.valueOf(ContentUris.parseId(deleteUri));
            String[] whereArgs = new String[]{id};
            if (name.endsWith("jpg") || name.endsWith("JPG")) {
                context.getContentResolver()
                        .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media._ID + " LIKE ?", whereArgs);
            } else { // video
                context
                        .getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media._ID + " LIKE ?", whereArgs);
            }
            // The number of deleted rows is not checked. true only means a matching entry was
            // found.
            return true;
        } else {
            Logger.warn(TAG, "deleteMedia: uri is null");
        }
        return false;
    }
}
