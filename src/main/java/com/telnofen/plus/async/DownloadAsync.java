/*
 * Downloads one file over HTTP in a background task and reports its progress to a list row and a
 * status-bar notification. Downloads resume by appending to any partial file already at the save
 * path. onPreExecute builds the path, starts a one-second tick thread and reads free storage.
 * doInBackground then runs downloadUrl, which sets the result and state codes, and onPostExecute
 * calls finish, which stops the ticker and hands the result to the completion listener. The tick
 * count sec limits progress publishing to once per tick and drives the speed and remaining-time
 * figures.
 */
package com.telnofen.plus.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.telnofen.plus.Data.DownloaderData;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.ErrorLog;
import com.telnofen.plus.hlper.StorageCheck;
import com.telnofen.plus.holder.DownloadDataHolder;
import com.telnofen.plus.listener.Downloader;
import com.telnofen.plus.listener.OnNetworkErrorListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress values arrive as pairs of bytes written so far and total file size.
 */
public class DownloadAsync extends AsyncTask<Boolean, Long, Boolean> {
    private static final String TAG = BaseApplication.TAG;
    private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;
    private static final int DEFAULT_TIMEOUT = 8000;
    public Context ctx;
    public DownloadDataHolder holder;
    public Downloader.OnDownloadFileCompletedListener completeListener;
    public DownloaderData downloadItem;
    public String save_path;

    public int progress_val = 0;
    /**
     * Outcome code: -1 unset, 1 finished, 2 stopped or failed with an exception, 3 not enough free
     * space, 4 the URL could not be reached or was refused.
     */
    public int result = -1;
    public int state = 0;

    /**
     * file_total_size is the bytes already on disk plus Content-Length, while storage_size is only
     * the bytes still to fetch; both stay -1 until headers arrive.
     */
    public long file_total_size = -1, storage_size = -1;

    /**
     * Volatile because the UI thread sets it and the ticker thread reads it.
     */
    public volatile boolean thread_stop = false;
    /**
     * prev_length is the last published byte count. speed_down is the difference between two
     * publishes, which is about bytes per second because publishes happen once per tick.
     */
    public long prev_length, speed_down;
    public String status_msg;
    public boolean is_stop;

    /**
     * psec holds the tick at which progress was last published; starting at -1 makes the first
     * chunk always publish.
     */
    public volatile int psec = -1, sec = 0;

    public NotificationManager nm;
    public Notification notification;

    public Thread thread = null;
    public long storagFree = 0;

    /**
     * Last HTTP response code, or 0 if none was obtained; errorPost logs it.
     */
    public int rc = 0;

    // Counts elapsed seconds until interrupted or thread_stop is set
    public class thread extends Thread {
        /**
         * Adds one to sec each second and exits when thread_stop is set or the thread is
         * interrupted, since sleep then throws and the catch breaks the loop.
         */
        public void run() {
            while (true) {
                try {
                    if (Thread.interrupted() || thread_stop) {
                        break;
                    }

                    sec++;
                    Thread.sleep(1000);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

	/*

	    result
	    -1 미설정
	    1 정상다운로드 성공
	    2 정상다운로드 실패(사용자 중지)
	    3 정상다운로드 실패(저장 공간부족)
	    4 정상다운로드 실패(파일 다운로드 주소를 잘못 설정하였습니다.)

	    state
	    0 대기중
		1 다운로드 중
		3 다운로드 완료
    */

    private OnNetworkErrorListener onNetworkErrorListener;

    public void setOnNetworkErrorListener(OnNetworkErrorListener onNetworkErrorListener) {
        this.onNetworkErrorListener = onNetworkErrorListener;
    }

    private Drawable img_icon;

    public DownloadAsync(Context ctx, DownloadDataHolder holder, DownloaderData downloadItem, Downloader.OnDownloadFileCompletedListener completeListener, Notification notification) {
        this.ctx = ctx;
        this.holder = holder;
        this.downloadItem = downloadItem;
        this.completeListener = completeListener;
        this.notification = notification;

        nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        status_msg = ctx.getString(R.string.download_msg_default);

        is_stop = false;

        state = 0;
        img_icon = ctx.getResources().getDrawable(R.mipmap.ic_play_circle_outline_black_24dp);
    }

    /**
     * Rebinds context, row holder and item without touching download state, so later progress
     * updates go to the new holder.
     */
    public void setHolder(Context ctx, DownloadDataHolder holder, DownloaderData downloadItem) {
        this.ctx = ctx;
        this.holder = holder;
        this.downloadItem = downloadItem;
    }

    @Override
    protected void onPreExecute() {
        // For down_save_name "clip" the path is DOWNLOAD_PATH/clip.mp4; the same name gives the
        // same path, so an earlier partial file is resumed.
        save_path = DOWNLOAD_PATH + '/' + downloadItem.down_save_name + ".mp4";

        thread = new thread();
        thread.start();

        // Free space is read once here and compared with storage_size in downloadUrl.
        storagFree = StorageCheck.gi().getFree();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {

        // Any exception leaving downloadUrl is recorded as result 2, reported to the network error
        // listener and logged; true is returned either way.
        try {
            return downloadUrl();
        } catch (Exception e) {

            if (thread != null) {
                thread.interrupt();
            }

            e.printStackTrace();
            result = 2;
            onNetworkErrorListener.onNetworkErrorListener(downloadItem);

            errorPost();
            return true;
        }
    }

    /**
     * Sends a snapshot of the item and every counter to ErrorLog; a JSONException only prints its
     * trace.
     */
    private void errorPost() {
        JSONObject extra_json = new JSONObject();
        try {
            extra_json.put("id", Common.meb_id);
            extra_json.put("down_url", downloadItem.down_url);
            extra_json.put("down_save_name", downloadItem.down_save_name);
            extra_json.put("status", downloadItem.status);

            extra_json.put("network_conn", rc);
            extra_json.put("result", result);
            extra_json.put("state", state);
            extra_json.put("is_stop", is_stop);

            extra_json.put("save_path", save_path);
            extra_json.put("file_total_size", file_total_size);
            extra_json.put("storage_size", storage_size);
            extra_json.put("storagFree", storagFree);

            extra_json.put("prev_length", prev_length);
            extra_json.put("speed_down", speed_down);
            extra_json.put("thread_stop", thread_stop);
            extra_json.put("psec", psec);
            extra_json.put("sec", sec);

            ErrorLog log = new ErrorLog(ctx);
            log.setLog("error", "다운로드 DownloadAsync 오류", extra_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean downloadUrl() throws Exception {
        downLoading();

        String file_path = save_path;
        String file_url = downloadItem.down_url;

        HttpURLConnection con = null;
        File f = new File(file_path);
        RandomAccessFile raf = null;
        InputStream in = null;
        long already_read = 0;

        try {
            if (!f.exists()) {
                f.createNewFile();
            }

            // Opens the file read-write and seeks to its current length, so new bytes are appended
            // after what is already on disk.
            raf = new RandomAccessFile(f.getAbsolutePath(), "rw");
            already_read = raf.length();
            raf.seek(already_read);
            con = (HttpURLConnection) new URL(file_url).openConnection();
            // With 1000 bytes on disk this asks for "bytes=1000-".
            con.setRequestProperty("Range", "bytes=" + String.valueOf(already_read) + "-");
            con.setConnectTimeout(DEFAULT_TIMEOUT);
            con.setReadTimeout(DEFAULT_TIMEOUT);
            rc = 0;
            try {
                // If no response code can be obtained, for example because the host is
                // unreachable, the download is treated as a bad URL (result 4).
                rc = con.getResponseCode();
            } catch (Exception e) {
                result = 4;
                return false;
            }

            if (rc == HttpURLConnection.HTTP_NOT_FOUND || rc == HttpURLConnection.HTTP_FORBIDDEN || rc == HttpURLConnection.HTTP_UNAUTHORIZED) {
                result = 4;
                return false;
            } else if (rc == 416) {
                result = 1;
                state = 3;
                return true;
            } else if (rc == HttpURLConnection.HTTP_OK) {
                // The server ignored Range and sends the whole file, so it is written from the start.
                already_read = 0;
                raf.setLength(0);
            }

            // 파일 내용
            String content_length_str = con.getHeaderField("Content-Length");

            // On a partial reply Content-Length covers only the rest. With 1000 bytes on disk and
            // Content-Length 4000, file_total_size is 5000 and storage_size is 4000.
            long content_length = Long.parseLong(content_length_str);

            if (content_length < 0) {
                content_length = 0;
            }

            file_total_size = content_length + already_read;
            storage_size = content_length;

            // Only the bytes still to be fetched must fit in free space.
            if (storagFree < storage_size) {
                result = 3;
                return false;
            }

            long total_size = 0;

            // A zero total, or a total equal to what is already on disk, skips reading and counts
            // as success.
            if (file_total_size > 0 && file_total_size != already_read) {
                total_size = already_read;

                in = con.getInputStream();

                byte[] buf = new byte[2048];
                int readed = 0;
                if (total_size < file_total_size) {
                    // Copies 2048-byte chunks and checks isCancelled on each one, so stop() ends
                    // the loop with result 2 and leaves the partial file for a later resume.
                    while ((readed = in.read(buf)) != -1) {
                        if (isCancelled()) {
                            result = 2;
                            return false;
                        }

                        total_size += readed;
                        raf.write(buf, 0, readed);

                        //progress bar 작업
                        if (psec != sec) {
                            // sec moves once per second, so progress is published at most once per
                            // tick however many chunks arrive.
                            psec = sec;
                            publishProgress(total_size, file_total_size);
                        }
                    }
                }

                raf.close();
                in.close();
            } else {
                result = 1;
                state = 3;
                return true;
            }

        } finally {
            // Runs on every exit, including the early returns, to release the file and the
            // connection.
            try {
                raf.close();
                con.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        result = 1;
        state = 3;
        return true;
    }

    /**
     * Returns 0 in place of throwing when no response code can be obtained.
     */
    private int getResponseCode(HttpURLConnection conn) {
        try {
            return conn.getResponseCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so finish and the
     * completion listener are not reached on this path. The state goes back to waiting.
     */
    public void stop() {
        cancel(true);

        is_stop = true;
        if (thread != null) {
            thread.interrupt();
        }

        ready();

        result = 2;
    }

    /**
     * Stops the ticker, marks the task waiting and passes the int result field, not the Boolean
     * returned by doInBackground, to the listener.
     */
    public void finish() {
        thread_stop = true;

        if (thread != null) {
            thread.interrupt();
        }

        ready();

        completeListener.onDownloadFileCompleted(downloadItem, result);
    }

    public void downLoading() {
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void ready() {
        state = 0;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // With a previous 3000 bytes and 5000 now, speed_down is 2000. The percent passed on is
        // bytes*100/total, so 5000 of 20000 gives 25.
        speed_down = values[0] - prev_length;
        prev_length = values[0];
        // User interface here
        setProgressUpdate((int) ((values[0] * 100) / values[1]), values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // The Boolean argument is ignored; finish reads the result field instead.
        thread_stop = true;

        if (thread != null) {
            thread.interrupt();
        }

        finish();
    }

    @Override
    protected void onCancelled() {
        // Setting the flag lets the tick loop exit on its next check.
        thread_stop = true;
        super.onCancelled();
    }

    public void setProgressUpdate(int progress, Long already_read, Long content_length) {
        if (isCancelled()) {
            return;
        }

        // Scales the seconds used so far by the ratio of remaining bytes to bytes read. 5000 of
        // 20000 bytes after 10 s gives 15000*10/5000 = 30 s.
        long down_time = ((content_length - already_read) * sec) / already_read;

        progress_val = progress;
        status_msg = Common.readableFileSize(already_read) + " / " + Common.readableFileSize(content_length) + " (" + progress_val + "%) " + Common.readableFileSize(speed_down) + "/sec";

        // The time estimate is only shown after more than three ticks.
        if (sec > 3) {
            status_msg += " 예상 " + Common.getDownTimeFromSeconds(down_time);
        }

        if (this.holder != null) {
            // Only the holder at position 0 shows live progress.
            if (this.holder.pos == 0) {
                this.holder.progress.setProgress(progress_val);
                this.holder.status_msg_box.setText(status_msg);
            }
        }

        String noti_msg = status_msg;
        // The prefix shows the map size minus one; a size of 3 shows 2 waiting.
        if (Common.downloadTaskMap.size() > 1) {
            noti_msg = "[" + (Common.downloadTaskMap.size() - 1) + "개 대기중] " + status_msg;
        }

        notification.contentView.setProgressBar(R.id.noti_progress, 100, progress_val, false);
        notification.contentView.setTextViewText(R.id.noti_title, downloadItem.down_save_name);
        notification.contentView.setTextViewText(R.id.noti_status, noti_msg);

        // Id 1 is shared with notifyMsg, so each call replaces the same notification.
        nm.notify(1, notification);

        // The row icon switches once progress passes 2 percent.
        if (progress_val > 2 && this.holder != null) {
            this.holder.down_title_box.setCompoundDrawablesWithIntrinsicBounds(img_icon, null, null, null);
        }
    }

    /**
     * Replaces only the status text of the shared notification.
     */
    public void notifyMsg(String msg) {
        notification.contentView.setTextViewText(R.id.noti_status, msg);
        nm.notify(1, notification);
    }
}
