/*
 * Runs queued video downloads one at a time as a bound foreground service. The queue lives in
 * Common.downloadList, with one DownloadAsync task per save name in Common.downloadTaskMap.
 * onCreate loads the queue from DBControl and builds a task per row. The first
 * setDownloadChangedListener call starts a thread that posts to a Handler every 1.5 seconds while
 * any task exists. Each tick first handles a pending network change by stopping and rebuilding the
 * current task; then, if is_manger_check is set and no task is running, it starts the head of the
 * queue according to the network type and the Wi-Fi-only setting.
 */
package com.telnofen.plus.downloader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.DownloadMainActivity;
import com.telnofen.plus.downloader.adpter.DownloadAsync;
import com.telnofen.plus.downloader.data.DownloaderData;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.downloader.db.DBControl;
import com.telnofen.plus.downloader.holder.DownloadDataHolder;
import com.telnofen.plus.downloader.listener.Downloader;
import com.telnofen.plus.downloader.listener.OnDownloadChangedListener;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.StorageCheck;
import com.telnofen.plus.listener.NetworkStateChanged;
import com.telnofen.plus.listener.OnNetworkErrorListener;
import com.telnofen.plus.network.NetworkCheck;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;

public class DownloadService extends Service implements Downloader.OnDownloadFileCompletedListener, OnNetworkErrorListener {
    private static final String TAG = BaseApplication.TAG;
    private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;
    private final IBinder oBinder = new DownloadBinder();

    public DBControl oDBControl;

    public OnDownloadChangedListener onDownloadChangedListener;

    private UIThread thread = null;

    private UIHandler handler;
    private Context ctx;
    private Drawable down_img_icon;

    /**
     * The progress notification and the completion notice share this id. The channel itself is
     * created only in makeNotification, on Android 8 and later.
     */
    private String CHANNEL_ID = "download_channel_01";
    public void startManger() {
        // The handler is created before the thread starts, because the thread posts through it on
        // every tick.
        handler = new UIHandler();
        thread = new UIThread();
        thread.start();
    }

    /**
     * Runs from the tick when network_change is set. It stops the current download and rebuilds
     * its task, refreshes Common.is_network, then shows the network status for that download. If
     * downloadStop throws, mangerCheck runs instead and is_network is not refreshed.
     */
    public void networeEvent() {
        try {
            downloadStop(start_down_save_name);
        } catch (Exception e) {
            mangerCheck();
            return;
        }
        Common.is_network = NetworkCheck.gi(ctx).getConnectivityStatus();
        startNetworkCheck(start_down_save_name);
    }

    /**
     * Starts the head of downloadList only when nothing is running. It starts directly on network
     * type 1, and on type 2 only when Wi-Fi-only is off. Otherwise it shows the network message
     * and sets is_manger_check so a later tick retries.
     */
    public void mangerCheck() {
        if (!runningCheck()) {
            return;
        }
        if(Common.downloadList.size() <1){
            return;
        }
        // The flag is cleared first, so each path that fails to start must set it again for
        // another attempt.
        Common.is_manger_check = false;
        // This records the head even when it isn't started, so networeEvent and downloadCancel act
        // on it.
        start_down_save_name = Common.downloadList.get(0).down_save_name;

        if (Common.is_network == 1) {
            startDownload(start_down_save_name);
        } else if (Common.is_network == 2) {
            if (Common.config_wifi_only == false) {
                startDownload(start_down_save_name);
            } else {
                startNetworkCheck(start_down_save_name);
                Common.is_manger_check = true;
            }
        } else {

            startNetworkCheck(start_down_save_name);
            Common.is_manger_check = true;
            return;

        }
    }

    private String start_down_save_name;

    /**
     * Shows why the named download waits. Type 0 shows the network error, and type 2 with
     * Wi-Fi-only shows the Wi-Fi message; both go to the row view, when one is bound, and to the
     * task's notification. Type 1, and type 2 without Wi-Fi-only, only set is_manger_check so the
     * next tick starts the download. Any other value does nothing.
     */
    private void startNetworkCheck(String down_save_name) {
        DownloadAsync oDownloadAsync = Common.downloadTaskMap.get(down_save_name);
        if (oDownloadAsync == null) {
            return;
        }
        switch (Common.is_network) {
            case 0://네트웍 없음
                if (oDownloadAsync.holder != null) oDownloadAsync.holder.status_msg_box.setText(networke_error);
                oDownloadAsync.notifyMsg(networke_error);
                break;
            case 2: {
                if (Common.config_wifi_only == true) {
                    if (oDownloadAsync.holder != null) oDownloadAsync.holder.status_msg_box.setText(networke_is_wifi);
                    oDownloadAsync.notifyMsg(networke_is_wifi);
                } else {
                    Common.is_manger_check = true;
                }
                break;
            }
            case 1:
                Common.is_manger_check = true;
                break;
        }
    }

    /**
     * setText fills these from resources each time a task is built; they stay null until the first
     * setDownloadTask.
     */
    private String networke_error, networke_is_wifi, storage_error, server_error;

    /**
     * Builds a task bound to a list row and replaces any task under the same save name in
     * downloadTaskMap. Each call builds its own notification. Only this overload loads
     * down_img_icon, which startDownload puts back on the row after a server error.
     */
    public void setDownloadTask(Context ctx, DownloadDataHolder holder, DownloaderData downloadItem) {
        this.ctx = ctx;
        DownloadAsync oDownloadAsync = new DownloadAsync(ctx, holder, downloadItem, this, makeNotification());

        oDownloadAsync.setOnNetworkErrorListener(this);
        Common.downloadTaskMap.put(downloadItem.down_save_name, oDownloadAsync);
        setText();
        down_img_icon = ctx.getResources().getDrawable(R.drawable.ic_baseline_get_app_24);
    }

    /**
     * Same as above for a task with no row view, as getDownloadList builds for each stored item.
     */
    public void setDownloadTask(Context ctx, DownloaderData downloadItem) {
        this.ctx = ctx;
        DownloadAsync oDownloadAsync = new DownloadAsync(ctx, null, downloadItem, this, makeNotification());

        oDownloadAsync.setOnNetworkErrorListener(this);
        Common.downloadTaskMap.put(downloadItem.down_save_name, oDownloadAsync);
        setText();

    }

    private void setText() {
        networke_error = ctx.getString(R.string.networke_error);
        networke_is_wifi = ctx.getString(R.string.networke_is_wifi);
        storage_error = ctx.getString(R.string.storage_error);
        server_error = ctx.getString(R.string.server_error);
    }

    /**
     * result 4 means the task earlier reported a server error, so it is not run again: it goes to
     * the end of downloadList, whose head mangerCheck starts, so the next file can run. A
     * storage_size of -1 skips the space check. For example, 500 MB needed with 300 MB free shows
     * the message with the needed size and retries on a later tick.
     */
    public void startDownload(String down_save_name) {

        DownloadAsync oDownloadAsync = Common.downloadTaskMap.get(down_save_name);

        if (oDownloadAsync == null) {
            return;
        }

        if (oDownloadAsync.result == 4) {
            if (oDownloadAsync.holder != null) oDownloadAsync.holder.status_msg_box.setText(server_error);
            oDownloadAsync.notifyMsg(server_error);
            Common.downloadList.add(Common.downloadList.remove(0));
            Common.is_manger_check = true;
            if (oDownloadAsync.holder != null) oDownloadAsync.holder.down_title_box.setCompoundDrawablesWithIntrinsicBounds(down_img_icon, null, null, null);

        } else {
            Long storage_free = StorageCheck.gi().getFree();

            if (oDownloadAsync.storage_size > -1) {
                if (storage_free < oDownloadAsync.storage_size) {
                    String msg = storage_error + " " + Common.readableFileSize(oDownloadAsync.storage_size) + " 공간이 필요합니다";
                    if (oDownloadAsync.holder != null) oDownloadAsync.holder.status_msg_box.setText(msg);
                    oDownloadAsync.notifyMsg(msg);
                    Common.is_manger_check = true;
                    return;
                }
            }
            Log.e(TAG, "다운로드 시작 " + oDownloadAsync);
            // Each start promotes the service to foreground with id 1 using this task's own
            // notification. From Android 12 on, the data-sync service type is passed.
            Notification notification = oDownloadAsync.notification;
            if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
                startForeground(1,notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            }else{
                startForeground(1, notification);
            }

            // An AsyncTask can execute only once, so starting the same object again throws. The
            // catch shows a toast and sets network_change, and the next tick's networeEvent
            // replaces the task with a fresh one.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The thread pool lets this task run beside other AsyncTasks instead of
                    // waiting on the serial executor.
                    oDownloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    oDownloadAsync.execute();
                }
            } catch (Exception ignored) {
                Toast.makeText(ctx, "네트워크가 원활하지 않습니다 ", Toast.LENGTH_SHORT).show();
                Common.network_change = true;
            }

        }

    }


    /**
     * Reloads the queue from the database in seq order. It builds tasks only for save names not
     * already in downloadTaskMap, so existing tasks and their progress are kept. When oDBControl
     * is null the list stays empty.
     */
    public void getDownloadList() {
        try {
            Common.downloadList.clear();
        } catch (Exception ignored) {

        }

        if (oDBControl != null) {

            oDBControl.open();
            Common.downloadList.addAll(oDBControl.getList());
            oDBControl.close();
            for (DownloaderData item : Common.downloadList) {
                if (!Common.downloadTaskMap.containsKey(item.down_save_name)) {
                    setDownloadTask(getApplicationContext(), item);
                }
            }
        }
    }

    /**
     * Stops the task for down_save_name and puts a fresh task in its place, keeping its row
     * binding and carrying over psec and sec. When the name isn't the current download, the
     * current one is stopped first by recursion. Returns false when that first step throws, for
     * example on a null name.
     */
    public boolean downloadStop(String down_save_name) {
        DownloadAsync oDownloadAsync = Common.downloadTaskMap.get(down_save_name);
        String stop_msg = ctx.getString(R.string.download_status_stop);
        try {
            if (down_save_name.equals(start_down_save_name)) {
                oDownloadAsync.notifyMsg(stop_msg);
            } else {
                downloadStop(start_down_save_name);
            }
        } catch (Exception e) {
            return false;
        }

        oDownloadAsync.stop();
        Common.downloadTaskMap.remove(down_save_name);
        if (oDownloadAsync.holder == null) {
            setDownloadTask(oDownloadAsync.ctx, oDownloadAsync.downloadItem);
        } else {

            oDownloadAsync.holder.status_msg_box.setText(stop_msg);
            oDownloadAsync.status_msg = stop_msg;
            setDownloadTask(oDownloadAsync.ctx, oDownloadAsync.holder, oDownloadAsync.downloadItem);

        }

        // Read back from the map because setDownloadTask has just replaced the stopped task under
        // the same key.
        DownloadAsync newTask = Common.downloadTaskMap.get(down_save_name);

        newTask.psec = oDownloadAsync.psec;
        newTask.sec = oDownloadAsync.sec;


        return true;
    }


    /**
     * Removes a download entirely. It cancels the task, leaves foreground if this is the current
     * download, deletes the row and map entry, deletes the partial .mp4 and rescans that path,
     * then tells the listener.
     */
    public void downloadCancel(String down_save_name) {
        DownloadAsync oDownloadAsync = Common.downloadTaskMap.get(down_save_name);
        DownloaderData downloaderData = oDownloadAsync.downloadItem;
        oDownloadAsync.cancel(true);
        if (down_save_name.equals(start_down_save_name)) {
            stopForeground(true);
        }

        delDownloadData(downloaderData);
        // Failures while deleting or rescanning are swallowed, so the listener call below still
        // runs.
        try {
            String downLoadPath = DOWNLOAD_PATH + "/" + downloaderData.down_save_name + ".mp4";
            File deletePath = new File(downLoadPath);
            deletePath.delete();
            GetMediaStoreData.gi(ctx).scan(downLoadPath);
        } catch (Exception e) {

        }
        onDownloadChangedListener.onDownloadChanged(downloaderData);
    }

    /**
     * Used after a successful download and on cancel. It cancels the task, drops it from
     * downloadTaskMap and deletes its row by seq, opening and closing DBControl around the delete.
     * It leaves downloadList unchanged.
     */
    public void delDownloadData(DownloaderData downloadItem) {
        DownloadAsync oDownloadAsync = Common.downloadTaskMap.get(downloadItem.down_save_name);
        oDownloadAsync.cancel(true);
        Common.downloadTaskMap.remove(downloadItem.down_save_name);
        oDBControl.open();
        oDBControl.setDelete(downloadItem.seq);
        oDBControl.close();
    }

    /**
     * Builds the progress notification, which opens DownloadMainActivity and uses the
     * download_notification layout with a title and a 0-of-100 bar. Android 12 and later use a
     * decorated custom view and add FLAG_IMMUTABLE to the PendingIntent. Android 8 and later
     * create the low-importance channel first.
     */
    private Notification makeNotification() {
        PendingIntent oPendingIntent=null;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
            oPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadMainActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            oPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Notification oNotification;


        String mytext = getString(R.string.notification_title);

        RemoteViews notification_view=null;
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
            notification_view = new RemoteViews(this.getPackageName(), R.layout.download_notification);
        }else{
            notification_view = new RemoteViews(this.getPackageName(), R.layout.download_notification);
        }
        notification_view.setTextViewText(R.id.noti_title, mytext);
        notification_view.setProgressBar(R.id.noti_progress, 100, 0, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "씨네폭스 다운로드", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            oNotification = new NotificationCompat.Builder(this, CHANNEL_ID).setAutoCancel(false).setShowWhen(false).setContentIntent(oPendingIntent)
                    .setCustomContentView(notification_view)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setSmallIcon(R.mipmap.notification_icon).build();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "씨네폭스 다운로드", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            oNotification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentIntent(oPendingIntent).setSmallIcon(R.mipmap.notification_icon).build();
        } else {
            oNotification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentIntent(oPendingIntent).setSmallIcon(R.mipmap.notification_icon).build();
        }
        // Before Android 12 the custom layout is attached directly to the notification
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            oNotification.contentView = notification_view;
            // On these older versions the bar is indeterminate instead of 0 of 100.
            oNotification.contentView.setProgressBar(R.id.noti_progress, 0, 0, true);
        }
        return oNotification;

    }

    /**
     * The result is true exactly when no task is RUNNING, and in that case is_manger_check is also
     * set. An empty map returns true without setting the flag.
     */
    public boolean runningCheck() {
        boolean is_task_running = true;
        if (Common.downloadTaskMap.size() > 0) {
            for (DownloadAsync oEach_AsyncTask : Common.downloadTaskMap.values()) {
                if (oEach_AsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    is_task_running = false;
                    break;
                }
            }
            if (is_task_running) {
                Common.is_manger_check = true;
            }
        }
        return is_task_running;
    }

    /**
     * EventBus delivers this on the main thread. Only the shared state changes here; the next tick
     * calls networeEvent.
     */
    @Subscribe
    public void onEventMainThread(NetworkStateChanged networkStateChanged) {
        Common.is_network = networkStateChanged.getNetworkType();
        Common.network_change = true;

    }


    /**
     * The queue loads before EventBus registration. The tick thread starts later, on the first
     * setDownloadChangedListener call.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        oDBControl = new DBControl(getApplicationContext());
        getDownloadList();
        EventBus.getDefault().register(this);
    }

    /**
     * If no listener was ever set, thread is null and the catch absorbs the failure after
     * unregistering.
     */
    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
            thread.interrupt();
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return oBinder;
    }

    /**
     * Only flags the change; the next tick stops and rebuilds the current task.
     */
    @Override
    public void onNetworkErrorListener(DownloaderData item) {
        Common.network_change = true;
    }

    /**
     * Posts an empty message every 1.5 s while downloadTaskMap has tasks. An interrupt from
     * onDestroy ends the loop either during sleep or at the interrupted check.
     */
    private class UIThread extends Thread {
        boolean loop = true;
        Message msg;

        public void run() {
            try {
                while (loop) {
                    sleep(1500);
                    if (Thread.interrupted()) {
                        loop = false;
                        return;
                    }

                    if (Common.downloadTaskMap.size() > 0) {
                        msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }

                }
            } catch (InterruptedException e) {
                loop = false;
            }

        }
    }

    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The network change is handled before the queue check, so mangerCheck can restart a
            // stopped and rebuilt task in the same tick.
            if (Common.network_change) {
                Common.network_change = false;
                networeEvent();
            }
            if (Common.is_manger_check) {
                mangerCheck();
            }
        }
    }


    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public void setDownloadChangedListener(OnDownloadChangedListener oOnDownloadChangedListener) {
        this.onDownloadChangedListener = oOnDownloadChangedListener;

        // Only the first call starts the tick thread; later calls just replace the listener.
        if (thread == null) {
            startManger();
        }

    }

    @Override
    public void onDownloadFileCompleted(DownloaderData item, int result) {
        // Result 1 rescans the file, removes the task and row, and leaves foreground. Results 1, 3
        // and 4 all set is_manger_check so the next tick starts another item; other results change
        // nothing.
        if (result == 1) {
            String filepath = DOWNLOAD_PATH + "/" + item.down_save_name + ".mp4";
            GetMediaStoreData.gi(ctx).scan(filepath);
            Common.isVodLoad = true;
            delDownloadData(item);
            stopForeground(true);
            // delDownloadData leaves downloadList alone, so the finished item is still counted
            // here. A size of 1 therefore means no other download is queued.
            if (Common.downloadList.size() == 1) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


                Intent notificationIntent = new Intent(getApplicationContext(), DownloadMainActivity.class);
                notificationIntent.putExtra("tap_type", "2");

                PendingIntent pendingIntent = null;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }else{
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }


                RemoteViews notification_view = null;
                if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
                    notification_view = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_ok_notification);
                }else{
                    notification_view = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_ok_notification);
                }

                String msg = getString(R.string.notification_ok_msg);
                notification_view.setTextViewText(R.id.noti_title, getString(R.string.notification_ok_title));
                notification_view.setTextViewText(R.id.noti_status, msg);
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContent(notification_view)
                        .setContentIntent(pendingIntent)
                        .setTicker(msg)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .build();
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Id 1 is the foreground notification id, so this notice takes the place of the
                // progress notification removed above.
                notificationManager.notify(1, notification);
            }
            try {
                if (onDownloadChangedListener != null) {
                    onDownloadChangedListener.onDownloadChanged(item);
                }
            } catch (Exception ignored) {
            }
            Common.is_manger_check = true;
        } else if (result == 4) {
            Common.is_manger_check = true;
        } else if (result == 3) {
            Common.is_manger_check = true;
        }

    }

    @Override
    public void onDownloadCancel() {

    }


}
