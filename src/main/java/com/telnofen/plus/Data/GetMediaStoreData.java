/*
 * Reads and updates the device's video media store for files under the app's download folder.
 * getList queries the rows whose path lies in that folder and turns each one into a VideoData.
 * setSoonTime writes a bookmark and then rebuilds the shared Common.videoList. videoDelete removes
 * a file and its row. scan and scanCallback ask the system scanner to index a path, and
 * scanCallback calls a listener when the scan ends. gi hands out one shared instance, but the
 * public constructor also lets callers make their own.
 */
package com.telnofen.plus.Data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.listener.OnDownloadCompletedListener;

import java.io.File;
import java.util.ArrayList;

public class GetMediaStoreData {
    private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;
    private static final String TAG = BaseApplication.TAG;
    /**
     * Created once and then reused, so it keeps the context from whichever call to gi came first.
     */
    private static GetMediaStoreData instance;
    public Context ctx;

    public static GetMediaStoreData gi(Context ctx) {
        // Later calls skip this branch, so the context they pass is ignored.
        if (instance == null) {
            instance = new GetMediaStoreData(ctx);
        }
        return instance;
    }

    public GetMediaStoreData(Context ctx) {
        this.ctx = ctx;
    }

    // Stores the resume position of a video in its MediaStore bookmark column
    public void setSoonTime(String _id, int time) {
        // The id is bound as a selection argument rather than written into the clause.
        String where = "_id = ?";
        ContentValues values = new ContentValues();
        values.put("bookmark", Integer.valueOf(time));
        this.ctx.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, new String[]{_id});
        // The cached list is rebuilt so it shows the new bookmark. Any exception from the reload
        // is swallowed, and the database update stands either way.
        try {
            Common.videoList.clear();
            Common.imageMap.clear();
            Common.videoList = getList();
        } catch (Exception e) {
        }
    }

    public void videoDelete(VideoData video) {
        // The file goes first, then the row matched by videoid, and then a scan broadcast for the
        // old path lets the scanner drop it.
        File file = new File(video.data);
        file.delete();
        String delete = "_id = ?";
        this.ctx.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, delete, new String[]{video.videoid});
        scan(video.data);
    }

    public void scan(String path) {
        this.ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    public void scanCallback(String path, OnDownloadCompletedListener listener) {
        File scanFile = new File(path);
        // The constructor starts connecting at once, and the listener is attached on the next
        // line, before any connection callback can come back on this thread.
        new MediaScanning(this.ctx, scanFile).setOnDownloadCompletedListener(listener);
    }

    public class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection mConnection;
        private File mTargetFile;
        private OnDownloadCompletedListener onDownloadCompletedListener = null;

        public MediaScanning(Context context, File f) {
            this.mTargetFile = f;
            this.mConnection = new MediaScannerConnection(context, this);
            // connect() leads to onMediaScannerConnected, which starts the scan, and then to
            // onScanCompleted.
            this.mConnection.connect();
        }

        public void setOnDownloadCompletedListener(OnDownloadCompletedListener listener) {
            this.onDownloadCompletedListener = listener;
        }

        @Override
        public void onMediaScannerConnected() {
            // The MIME type is null, so the scanner works it out from the file itself.
            this.mConnection.scanFile(this.mTargetFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed before the listener runs. With no listener set, the scan
            // just ends.
            this.mConnection.disconnect();
            OnDownloadCompletedListener onDownloadCompletedListener = this.onDownloadCompletedListener;
            if (onDownloadCompletedListener != null) {
                onDownloadCompletedListener.onDownloadCompletedListener();
            }
        }
    }

    // Lists the videos stored under the download folder, newest first
    public ArrayList<VideoData> getList() {
        ArrayList<VideoData> list = new ArrayList<>();
        // The path is put into the clause as text. The % wildcard also matches subfolders, so with
        // DOWNLOAD_PATH "/d" both "/d/a.mp4" and "/d/s/b.mp4" match.
        String where = "_data LIKE '" + DOWNLOAD_PATH + "/%'";
        // A null projection returns every column, and the sort puts the newest added first.
        Cursor cursor = this.ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, "date_added DESC");
        // When there are no rows, the loop is skipped and an empty list is returned. The cursor is
        // closed on both paths.
        if (cursor.moveToFirst()) {
            // Each column index is looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is missing.
            int index_id = cursor.getColumnIndexOrThrow("_id");
            int index_data = cursor.getColumnIndexOrThrow("_data");
            int index_size = cursor.getColumnIndexOrThrow("_size");
            int index_dispay_title = cursor.getColumnIndexOrThrow("_display_name");
            int index_mime_type = cursor.getColumnIndexOrThrow("mime_type");
            int index_title = cursor.getColumnIndexOrThrow("title");
            int index_add_date = cursor.getColumnIndexOrThrow("date_added");
            int index_modif_date = cursor.getColumnIndexOrThrow("date_modified");
            int index_bookmark = cursor.getColumnIndexOrThrow("bookmark");
            int index_duration = cursor.getColumnIndexOrThrow("duration");
            int index_language = cursor.getColumnIndexOrThrow("language");
            int index_resolution = cursor.getColumnIndexOrThrow("resolution");
            do {
                // Every column is read as a String, so numbers such as size, duration and dates
                // stay as text.
                VideoData video = new VideoData(cursor.getString(index_id), cursor.getString(index_data), cursor.getString(index_size), cursor.getString(index_dispay_title), cursor.getString(index_mime_type), cursor.getString(index_title), cursor.getString(index_add_date), cursor.getString(index_modif_date), cursor.getString(index_bookmark), cursor.getString(index_duration), cursor.getString(index_language), cursor.getString(index_resolution));
                list.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
}
