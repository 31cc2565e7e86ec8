/*
 * Stand-in for the phone's MediaStore provider (authority "media"), which the host, Robolectric,
 * does not have: the host's part, registered by the tests and the start command. It indexes a
 * picture or video on the phone's storage when the app asks the media scanner
 * (ACTION_MEDIA_SCANNER_SCAN_FILE) or inserts one (a new file at <external storage>/RELATIVE_PATH/
 * DISPLAY_NAME, written through openFile), lists the indexed files of the images or video table
 * with their MediaStore columns, opens them, and deletes a file from the index and from the disk.
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps an in-memory SQLite table of files, filled by scan broadcasts and by insert, and serves
 * query, openFile and delete from it, filtered by the uri's images or video segment and an
 * optional id.
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    private final BroadcastReceiver scanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            File file = new File(intent.getData().getPath());
            String name = file.getName().toLowerCase();
            int type = name.endsWith(".jpg") || name.endsWith(".dng") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : name.endsWith(".mp4") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
            try (Cursor known = db.query("files", null, "_data=?", new String[]{file.getAbsolutePath()}, null, null, null)) {
                if (type == 0 || !file.isFile() || known.moveToFirst()) return;
            }
            index(file, type);
        }
    };

    private long index(File file, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        return db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, media_type INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(scanner, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** The rows of the uri's table (content://media/external/images/media or .../video/media[/id]). */
    private Cursor rows(Uri uri, String[] columns, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(type(uri)));
        String where = "media_type=?";
        if (uri.getPathSegments().size() > 3) {
            where += " AND _id=?";
            args.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        }
        return db.query("files", columns, where, args.toArray(new String[0]), null, null, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sortOrder is ignored, so rows come in table order, unlike MediaStore, which sorts by
        // it.
        return rows(uri, projection, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = rows(uri, null, selection, selectionArgs)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).delete();
                db.delete("files", "_id=?", new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id"))});
                count++;
            }
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = rows(uri, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** A new, empty file in the uri's table (content://media/external/images/media or .../video/media). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                + "/" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, index(file, type(uri)));
    }

    private static int type(Uri uri) {
        return "images".equals(uri.getPathSegments().get(1))
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, unlike MediaStore, which updates the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, unlike MediaStore, which returns a MIME type for its uris.
        return null;
    }
}
