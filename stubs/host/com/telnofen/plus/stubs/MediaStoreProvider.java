package com.telnofen.plus.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's MediaStore (the `media` provider and its scanner), not served under
 * Robolectric. It keeps one small table of videos, filled the way the device fills it: by a scan
 * of a file, asked through MediaScannerConnection (the provider call "scan_file") or through the
 * ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. A scan of an existing file adds or refreshes its row
 * (size, dates, the duration read from the mp4's movie header, the title from the file name as the
 * scanner does for a file without a title tag); a scan of a missing file drops the row. It answers
 * the app's queries, updates and deletes. No thumbnails are made (no video decoder here).
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "video";
    private SQLiteDatabase db;

    /** The host's part: registers the provider for `media` and the scan broadcast's receiver. */
    public static MediaStoreProvider register(Context app) {
        final MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                store.scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _size INTEGER, _display_name TEXT, mime_type TEXT, title TEXT, date_added INTEGER,"
                + " date_modified INTEGER, bookmark INTEGER, duration INTEGER, language TEXT, resolution TEXT)");
        return true;
    }

    /** Scans one file as the device's scanner does; returns its row's uri, or null once it is gone. */
    public synchronized Uri scan(File file) {
        String path = file.getAbsolutePath();
        if (!file.isFile()) {
            db.delete(TABLE, "_data = ?", new String[]{path});
            return null;
        }
        String name = file.getName();
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_size", file.length());
        v.put("_display_name", name);
        v.put("mime_type", "video/mp4");
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("duration", durationMs(file));
        long id;
        Cursor c = db.query(TABLE, new String[]{"_id"}, "_data = ?", new String[]{path}, null, null, null);
        try {
            if (c.moveToFirst()) {
                id = c.getLong(0);
                db.update(TABLE, v, "_id = ?", new String[]{String.valueOf(id)});
            } else {
                v.put("date_added", System.currentTimeMillis() / 1000);
                id = db.insert(TABLE, null, v);
            }
        } finally {
            c.close();
        }
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Milliseconds from the mp4's movie header (moov/mvhd), or null when the file has none. */
    private static Long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) return null;
                if (type == 0x6d6f6f76) { // moov: look inside
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type == 0x6d766864) { // mvhd
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? null : duration * 1000 / scale;
                }
                pos += size;
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("scan_file".equals(method)) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
            return out;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("rows come from scans");
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    /** A uri ending in a row id (…/video/media/7) narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        String byId = "_id = " + Long.parseLong(last);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }
}
