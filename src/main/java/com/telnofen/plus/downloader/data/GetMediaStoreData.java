/*
 * Reads and changes the media-store rows for videos under the download folder and keeps the shared
 * Common.videoList and Common.imageMap in step with them. getList queries the external video table
 * and turns matching rows into VideoData. setSoonTime writes a bookmark and then rebuilds the
 * shared list. videoDelete removes the file, then its media-store row, then broadcasts a rescan.
 * MediaScanning and scanCallback scan a finished file and report completion to a listener.
 */
package com.telnofen.plus.downloader.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.listener.OnDownloadCompletedListener;
import com.telnofen.plus.hlper.Common;

import java.io.File;
import java.util.ArrayList;

/**
 * helper methods.
 */
public class GetMediaStoreData {

    public Context ctx;
    private static final String TAG  = BaseApplication.TAG;
    private static final String DOWNLOAD_PATH  = BaseApplication.DOWNLOAD_PATH;

    /**
     * Shared instance created on the first gi call. The context given then is kept, and contexts
     * passed to later calls are ignored.
     */
    private static GetMediaStoreData instance = null;

    public GetMediaStoreData(Context context) {
        this.ctx = context;
    }

    public static GetMediaStoreData gi(Context context)
    {
        if (instance == null) {
            instance = new GetMediaStoreData(context);
        }
        return instance;
    }

    /**
     * 보는중에 멈춘시간 값을 저장한다.
     * @param videoid
     * @param second
     */
    public void setSoonTime(String videoid, int second)
    {
        // Updates only the row whose _ID equals videoid, setting BOOKMARK to second. After that,
        // the position-keyed thumbnail cache is cleared along with the list, because reloading can
        // move items to other positions.
        String              where    = MediaStore.Video.Media._ID + " = ?";
        ContentValues       value    = new ContentValues();
        value.put(MediaStore.Video.Media.BOOKMARK, second);

        ContentResolver     resolver = ctx.getContentResolver();
        Uri                 media;

        media    = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        resolver.update(media, value, where, new String[]{ videoid });

        // Errors while reloading are swallowed. If getList throws after the clear,
        // Common.videoList stays empty.
        try {
            Common.videoList.clear();
            Common.imageMap.clear();
            Common.videoList = getList();
        } catch (Exception e){
        }
    }

    /**
     *
     * @param video
     */
    public void videoDelete(final VideoData video)
    {
        Log.e(TAG, "파일삭제 시도 " + video.data);
        // The file is deleted first and the media-store row afterwards. A delete that fails
        // without throwing is not logged here.
        try {
            File file = new File(video.data);
            file.delete();

        } catch (Exception e) {
            Log.e(TAG, "파일삭제 file.delete() error " + video.data);
        }

        String where = MediaStore.Video.Media._ID + " = ?";
        Uri videoMedia = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Deleting the row can fail with a SecurityException on the media store. That case is only
        // logged, and the scan below still runs.
        try {
            ctx.getContentResolver().delete(videoMedia, where, new String[]{ video.videoid });
        } catch (SecurityException e) {
            Log.e(TAG, "파일삭제 권한오류 " + video.data);
        }

        scan(video.data);
    }


    /**
     *
     * @param scanUrl
     */
    public void scan(final String scanUrl)
    {
        // Sends a scan broadcast for the path as a file URI so the media store picks up the change
        // to that path.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+scanUrl)));
    }


    /**
     * Scans one file through a MediaScannerConnection and reports to an optional listener when the
     * scan finishes.
     */
    public class MediaScanning implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection mConnection;
        private File mTargetFile;

        private OnDownloadCompletedListener onDownloadCompletedListener = null;

        public MediaScanning(Context context, File targetFile)
        {
            mTargetFile = targetFile;
            // Connecting starts the chain: onMediaScannerConnected scans the target file, and
            // onScanCompleted disconnects and calls the listener.
            mConnection = new MediaScannerConnection(context, this);
            mConnection.connect();
        }

        public void setOnDownloadCompletedListener(OnDownloadCompletedListener listener) {
            this.onDownloadCompletedListener = listener;
        }

        @Override
        public void onMediaScannerConnected()
        {
            mConnection.scanFile(mTargetFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            // Disconnects before notifying, so each MediaScanning instance does one scan. With no
            // listener set, completion is silent.
            mConnection.disconnect();

            // listener
            if(onDownloadCompletedListener != null) {
                onDownloadCompletedListener.onDownloadCompletedListener();
            }
        }
    }

    /**
     * 완료된 파일 화면에 적용
     * @param filepath
     */
    public void scanCallback(String filepath, OnDownloadCompletedListener listener)
    {
        // The listener is set right after the connection is started, on the object that will
        // receive the scan callbacks.
        File targetFile = new File(filepath);
        new MediaScanning(ctx, targetFile)
                .setOnDownloadCompletedListener(listener);
    }

    /**
     *  동영상 데이터 조회 하기
     * @return mData
     */
    public ArrayList<VideoData> getList()
    {
        ArrayList<VideoData> mData = new ArrayList<VideoData>();
        Uri videoMedia = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // Matches rows whose DATA path starts with DOWNLOAD_PATH followed by a slash, at any depth
        // below it, and the query sorts them newest-added first.
        String where    = MediaStore.Video.Media.DATA + " LIKE '" + DOWNLOAD_PATH + "/%'";
        Cursor mCursor  = ctx.getContentResolver().query(videoMedia, null, where,
                                                         null, MediaStore.Video.Media.DATE_ADDED +" DESC");
        // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws if any
        // column is missing from the result.
        if (mCursor.moveToFirst())
        {
            int _id           = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int _data         = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int _size         = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int _disp_title   = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int _mime_type    = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);

            int _title        = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int _date_added   = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int _date_modified= mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int _bookmark     = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.BOOKMARK);
            int _duration     = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int _language     = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.LANGUAGE);
            int _resolution   = mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);

            // Every column is read as a string, so numeric values such as size, duration and
            // bookmark reach VideoData as text.
            do {
                VideoData video = new VideoData(
                        mCursor.getString(_id),
                        mCursor.getString(_data), mCursor.getString(_size), mCursor.getString(_disp_title),
                        mCursor.getString(_mime_type),
                        mCursor.getString(_title), mCursor.getString(_date_added), mCursor.getString(_date_modified),
                        mCursor.getString(_bookmark), mCursor.getString(_duration),
                        mCursor.getString(_language), mCursor.getString(_resolution)
                );

                // Only rows whose title contains "[" and whose size is not null are kept. Others
                // are skipped, so the list can be shorter than the cursor.
                if( mCursor.getString(_title).indexOf("[") != -1 && mCursor.getString(_size) != null )
                    mData.add(video);

            } while (mCursor.moveToNext());
        }
        // The cursor is closed before returning.
        mCursor.close();

        return mData;
    }

}
