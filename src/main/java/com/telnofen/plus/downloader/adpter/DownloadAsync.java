/*
 * Downloads one item's URL into an .mp4 file under the download directory as an AsyncTask,
 * resuming from the file's current length with an HTTP Range request. onPreExecute builds the save
 * path and starts the inner ticker thread, which raises sec about once a second. doInBackground
 * runs downloadUrl, which sets result (1 done, 2 stopped or exception, 3 not enough storage, 4
 * path or server failure) and state. Progress goes through publishProgress, onProgressUpdate and
 * setProgressUpdate to the bound list row and the notification. onPostExecute calls finish, which
 * stops the ticker, resets state and hands result to the completion listener.
 */
package com.telnofen.plus.downloader.adpter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.data.DownloaderData;
import com.telnofen.plus.downloader.holder.DownloadDataHolder;
import com.telnofen.plus.downloader.listener.Downloader;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.ErrorLog;
import com.telnofen.plus.hlper.StorageCheck;
import com.telnofen.plus.listener.OnNetworkErrorListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAsync extends AsyncTask<Boolean, Long, Boolean> {
    private final static String TAG = BaseApplication.TAG;
    private final static int DEFAULT_TIMEOUT = 8000;
    private final static String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;

    public DownloaderData downloadItem;
    public Context ctx;
    public DownloadDataHolder holder;
    public Downloader.OnDownloadFileCompletedListener completeListener;

    public String status_msg;

    public int progress_val = 0; //다운로드 퍼센트
    /**
     * Stays -1 until downloadUrl or an exception sets a code; the adapter reads 2 and 4 to offer a
     * restart on title click.
     */
    public int result = -1;

    public int state = 0; // 다운로드 상태(0: 대기, 1: 다운로딩 중, 3: 다운로드 완료)

    private Drawable img_icon;

    /**
     * Bytes already on disk plus the bytes this response will send; with no length header it
     * equals the bytes already on disk.
     */
    public long file_total_size = -1;

    /**
     * Bytes still to fetch in this request, which is also the figure checked against storagFree.
     */
    public long storage_size = -1;

    public String save_path;

    public boolean is_stop;

    /**
     * Ends the ticker loop; set by finish, onPostExecute and onCancelled.
     */
    public boolean thread_stop = false;

    private OnNetworkErrorListener onNetworkErrorListener;

    public NotificationManager nm;
    public Notification notification;

    /**
     * sec counts ticker seconds since onPreExecute; psec remembers the second of the last publish,
     * so -1 lets the first chunk publish.
     */
    public int psec = -1;
    public int sec = 0;
    public Thread thread = null;
    /**
     * Read once in onPreExecute and compared against the bytes still to fetch.
     */
    public long storagFree = 0;
    /**
     * Last HTTP response code, left 0 when the request threw before a code arrived.
     */
    public int rc = 0;

    public DownloadAsync(Context ctx,
                         DownloadDataHolder holder,
                         DownloaderData downloadItem,
                         Downloader.OnDownloadFileCompletedListener completeListener,
                         Notification notification) {

        this.ctx = ctx;
        this.holder = holder;
        this.downloadItem = downloadItem;
        this.completeListener = completeListener;
        this.notification = notification;
        // Every notify call in this class uses id 1, so all tasks share one notification.
        nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        status_msg = ctx.getString(R.string.download_msg_default);
        is_stop = false;
        state = 0;
        // 재생 아이콘 다운로드 상태에서 보이기
        img_icon = ctx.getResources().getDrawable(R.drawable.ic_baseline_play_circle_filled_24);
    }


    public void setOnNetworkErrorListener(OnNetworkErrorListener onNetworkErrorListener) {
        this.onNetworkErrorListener = onNetworkErrorListener;
    }

    /**
     * Lets the adapter rebind a running task to whichever recycled row now shows its item, so
     * later progress updates land on the visible row.
     */
    public void setHolder(Context ctx, DownloadDataHolder holder, DownloaderData downloadItem) {
        this.ctx = ctx;
        this.holder = holder;
        this.downloadItem = downloadItem;
    }

    @Override
    protected void onPreExecute() {
        // For down_save_name "clip" this gives DOWNLOAD_PATH/clip.mp4; a name such as "../x" is
        // rejected later by isInsideDownloadPath.
        save_path = DOWNLOAD_PATH+"/"+downloadItem.down_save_name+".mp4";
        // Started on the UI thread before background work, so sec is already counting when the
        // first chunk arrives.
        thread = new thread();
        thread.start();
        storagFree = StorageCheck.gi().getFree();
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // Any exception, such as a read timeout, interrupts the ticker, sets 2, notifies the
        // network error listener and returns true so onPostExecute still runs finish.
        try {
            return downloadUrl();
        } catch (Exception e) {
            if(thread!=null){thread.interrupt();}
            e.printStackTrace();
            result = 2;
            onNetworkErrorListener.onNetworkErrorListener(downloadItem);
            return true;
        }
    }

    private boolean downloadUrl() throws Exception {

        // State becomes 1 before any check, which is what lets the adapter's title click open the
        // partly written file.
        downLoading();
        String url_str = downloadItem.down_url;
        RandomAccessFile output = null;
        BufferedInputStream in =  null;
        BufferedOutputStream bufferedOutputStream = null;
        HttpURLConnection connection = null;
        long file_size = 0;
        URL url = null;
        // 파일 다운로드
        File file = new File(save_path);
        // Rejected paths end with 4 before anything is created or requested.
        if (!isInsideDownloadPath(file)) {
            result = 4;
            return false;
        }

        try {
            if (!file.exists()) {file.createNewFile();}
            output = new RandomAccessFile(file.getAbsolutePath(), "rw");
            // The RandomAccessFile reads the existing length, which becomes the resume offset, and
            // empties the file when the server sends the whole file instead. Bytes are appended
            // through the FileOutputStream opened in append mode.
            file_size = output.length();
            FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath(), true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            url = new URL(url_str);

            //기존 파일에 이어 받기 처리
            connection = (HttpURLConnection) url.openConnection();
            // A file holding 1000 bytes sends "bytes=1000-"; a new empty file sends "bytes=0-",
            // asking for the whole body.
            connection.setRequestProperty("Range", "bytes=" + String.valueOf(file_size) + "-");

            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            rc = 0;
            // A failed connect or a timeout while waiting for the status ends with 4 instead of
            // reaching doInBackground's catch.
            try {rc = connection.getResponseCode();
            } catch (Exception e){
                result = 4;
                return false;
            }


            if(rc == HttpURLConnection.HTTP_NOT_FOUND || rc == HttpURLConnection.HTTP_FORBIDDEN || rc == HttpURLConnection.HTTP_UNAUTHORIZED) { // 파일이 없거나 접속이 종료되면 작업 종료 및 실패 처리
                result = 4;
                return false;
            }else if(rc == 416){ // range 범위가 초과하면, 이미 다운로드한 파일로 판단(정상 작동)
                result = 1;
                state = 3; // 파일 다운로드 완료
                return true;
            }else if(rc == HttpURLConnection.HTTP_OK){ // range를 무시하고 파일 전체를 보내면 처음부터 다시 받기
                // HTTP_OK means the server ignored the Range and is sending the whole body, so the
                // file is truncated and restarted from 0; a 206 keeps the offset.
                output.setLength(0);
                file_size = 0;
            }

            // 다운로드 할 사이즈 계산 (chunked 응답처럼 길이 헤더가 없으면 -1: 끝까지 받는다)
            long real_size = connection.getContentLengthLong();
            boolean is_chunked = real_size < 0;
            if (real_size < 0) {
                real_size = 0;
            }
            file_total_size = real_size + file_size;
            storage_size = real_size;


            //파일 용량 체크 로직에서 파일 용량이 모자라면
            if(storagFree < real_size) {
                result = 3;
                return false;
            }

            // Skipped for length-less responses, since an unknown length can't prove nothing is
            // left.
            if(!is_chunked && (file_total_size <= 0 || file_total_size == file_size)) { // 남은 크기가 없으면 이미 다운로드한 파일로 판단(정상 작동)
                result = 1;
                state = 3; // 파일 다운로드 완료
                return true;
            }
            in = new BufferedInputStream(connection.getInputStream());
            long downloaded_size = file_size;

            byte[] data = new byte[4096];
            int byteCount = 0;
            if (is_chunked || file_size < file_total_size) {
                while ((byteCount = in.read(data)) != -1) {
                    // Checked between 4096-byte reads; stop() calls cancel(true), which also
                    // interrupts this worker thread.
                    if (isCancelled()) {
                        result = 2;
                        return false;
                    }
                    downloaded_size += byteCount;
                    bufferedOutputStream.write(data, 0, byteCount);
                    // sec advances about once a second, so progress is published at most once per
                    // tick. psec starts at -1, so the first chunk always publishes. Without a total
                    // there is no percent to publish.
                    if(!is_chunked && psec != sec){
                        psec = sec;
                        // Both values are passed so onProgressUpdate can compute the percent, e.g.
                        // 2500 of 5000 is 50.
                        publishProgress(downloaded_size, file_total_size);
                    }
                }
            }

            // Streams are closed here so the file is complete before result and state report
            // success.
            output.close();
            bufferedOutputStream.close();
            in.close();
            result = 1;
            state = 3; // 파일 다운로드 완료
            return true;

        }finally {
            // Runs on every return, including the early ones for 416, HTTP errors and storage.
            try {
                if (bufferedOutputStream != null) bufferedOutputStream.close();
                output.close();
                connection.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
     * as "DownloadsX" from matching a base of "Downloads".
     */
    private static boolean isInsideDownloadPath(File file) throws IOException {
        String base = new File(DOWNLOAD_PATH + "/").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private int getResponseCode(HttpURLConnection connection) {
        try {
            return connection.getResponseCode();
        } catch (Exception e) {
            return 0;
        }
    }

    //다운로드 중지 처리
    public void stop() {
        // After cancel(true) the task ends in onCancelled, not onPostExecute, so finish and the
        // completion listener are not reached through this path.
        cancel(true);
        is_stop = true;
        if(thread!=null){thread.interrupt();}
        ready();
        result = 2;
    }

    //다운로드 처리 완료
    public void finish() {
        // ready() sets state back to 0, so the listener and the adapter never see state 3 once
        // finish has run.
        thread_stop = true;
        if(thread!=null){thread.interrupt();}
        ready();
        completeListener.onDownloadFileCompleted(downloadItem, result);
    }

    public void downLoading(){
        state = 1;
    }

    public int getState(){
        return state;
    }

    public void ready() {
        state = 0;
    }

    @Override
    protected void onProgressUpdate(Long... progressParam){
        // Publishes come about one second apart, so the byte difference serves as bytes per
        // second: 2000 then 2500 gives 500.
        speed_down = progressParam[0] -  prev_length;
        prev_length = progressParam[0];
        // Multiplying before dividing keeps integer precision: 2500*100/5000 = 50.
        setProgressUpdate((int) (progressParam[0] * 100/ progressParam[1]),progressParam[0],progressParam[1]);
    }


    @Override
    protected void onPostExecute(Boolean result) {
        thread_stop = true;
        if(thread!=null){thread.interrupt();}
        finish();
    }

    @Override
    protected void onCancelled() {
        // Only the ticker is stopped here; no listener call follows a cancel.
        thread_stop = true;
        super.onCancelled();
    }

    public void setProgressUpdate(int progress_val, Long processed_val, Long total_val) {
        if (!this.isCancelled()) {

            // Remaining bytes times elapsed seconds over bytes so far: total 5000, processed 2500,
            // sec 10 gives 10 seconds. processed_val includes bytes kept from earlier sessions.
            long down_time = (total_val - processed_val)*sec/processed_val;


            this.progress_val = progress_val;
            status_msg = Common.readableFileSize(processed_val) + " / " +
                    Common.readableFileSize(total_val) + " (" +
                    progress_val + "%) " + Common.readableFileSize(speed_down) +"/sec";

            // The estimate is shown only after more than 3 seconds, when sec gives a steadier
            // rate.
            if(sec > 3){
                status_msg +=" 예상 "+Common.getDownTimeFromSeconds(down_time);
            }

            // Only the row whose holder.pos is 0 is updated from here.
            if (holder!=null && holder.pos == 0) {
                holder.progress.setProgress(this.progress_val);
                holder.status_msg_box.setText(status_msg);
            }
            String noti_txt = status_msg;
            // The map includes this task, so 3 tasks show "[2개 대기중]".
            if (Common.downloadTaskMap.size() > 1) {
                noti_txt = "[" + (Common.downloadTaskMap.size() - 1) + "개 대기중] " + status_msg;
            }
            try {
                notification.contentView.setProgressBar(R.id.noti_progress, 100, this.progress_val, false);
                notification.contentView.setTextViewText(R.id.noti_title, downloadItem.down_save_name);
                notification.contentView.setTextViewText(R.id.noti_status, noti_txt);
                nm.notify(1, notification);
            } catch (Exception e) {}
            // 2%이상 받아져야 표시 되게 함 (a task whose row was never on screen has no holder)
            if(holder != null && this.progress_val > 2) {
                holder.down_title_box.setCompoundDrawablesWithIntrinsicBounds(img_icon, null, null, null);
            }
        }
    }

    /**
     * Replaces only the status text on the shared notification id 1.
     */
    public void notifyMsg(String msg){
        try {
            notification.contentView.setTextViewText(R.id.noti_status, msg);
            nm.notify(1, notification);
        } catch (Exception e) {}
    }

    //다운로드 에러 정보 수집
    private void errorPost(){
        // The snapshot holds the HTTP code, result and state codes, sizes and ticker counters as
        // they stand when this is called.
        JSONObject data = new JSONObject();
        try {
            data.put("id", Common.meb_id);
            data.put("down_url", downloadItem.down_url);
            data.put("down_save_name", downloadItem.down_save_name);
            data.put("status", downloadItem.status);
            data.put("network_conn", rc);
            data.put("result", result);

            data.put("state", state);
            data.put("is_stop", is_stop);
            data.put("save_path", save_path);
            data.put("file_total_size", file_total_size);
            data.put("storage_size", storage_size);
            data.put("storagFree", storagFree);
            data.put("prev_length", prev_length);
            data.put("speed_down", speed_down);
            data.put("thread_stop", thread_stop);
            data.put("psec", psec);
            data.put("sec", sec);
            new ErrorLog(ctx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written only by onProgressUpdate on the UI thread.
     */
    public long prev_length;
    public long speed_down;

    /**
     * The loop ends when thread_stop is true or when an interrupt is seen at the top of the loop;
     * an interrupt during sleep is caught and cleared, so after that only thread_stop ends it.
     */
    public class thread extends Thread{
        public void run() {
            while(!thread_stop) {
                try {
                    if (Thread.interrupted()) {
                        break;
                    }
                    sec++;
                    Thread.sleep(1000);
                } catch (Exception e) { }
            }
        }
    }
}
