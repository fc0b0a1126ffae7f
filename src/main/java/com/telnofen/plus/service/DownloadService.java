/*
 * Runs queued video downloads from a bound service and starts a new one only when no task is
 * running. Each DownloadAsync task is kept in Common.downloadTaskMap under its save name, while
 * Common.downloadList holds the queue order, loaded from the database when the service is created.
 * A background thread ticks every 1.5 s while tasks exist and posts to a Handler, which acts on
 * two shared flags. When network_change is set, it stops the current download and re-checks
 * connectivity. When is_manger_check is set, mangerCheck starts the head of the queue. Task
 * callbacks and EventBus network events only set these flags, so their effects happen on a later
 * tick.
 */
package com.telnofen.plus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telnofen.plus.Data.DownloaderData;
import com.telnofen.plus.Data.GetMediaStoreData;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.DownloadMainActivity;
import com.telnofen.plus.async.DownloadAsync;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.db.DBControl;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.StorageCheck;
import com.telnofen.plus.holder.DownloadDataHolder;
import com.telnofen.plus.listener.Downloader;
import com.telnofen.plus.listener.NetworkStateChanged;
import com.telnofen.plus.listener.OnDownloadChangedListener;
import com.telnofen.plus.listener.OnNetworkErrorListener;
import com.telnofen.plus.network.NetworkCheck;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.Iterator;

/**
 * Registers itself as each task's completion and network-error listener, so task outcomes arrive
 * in onDownloadFileCompleted and onNetworkErrorListener.
 */
public class DownloadService extends Service implements Downloader.OnDownloadFileCompletedListener, OnNetworkErrorListener
{

    private static final String TAG = BaseApplication.TAG;
    private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;

    /**
     * Taken from the most recent setDownloadTask call. setText, downloadStop and the toast in
     * startDownload read it, so it stays null until a task has been set.
     */
    private Context ctx;
    private String networke_error;
    private String networke_is_wifi;
    private String storage_error;
    private String server_error;
    /**
     * Save name of the download that mangerCheck last chose. downloadStop and downloadCancel
     * compare against it to tell the current download from the others.
     */
    private String start_down_save_name;


    /**
     * Set only by the setDownloadTask overload that takes a holder, and drawn only when the task
     * has a holder.
     */
    private Drawable down_img_icon;


    private UIHandler handler;
    private UIThread thread = null;


    /**
     * Returned from onBind, so in-process clients reach this instance through getService.
     */
    private final IBinder oBinder = new DownloadBinder();

    public class DownloadBinder extends Binder
    {
        public DownloadService getService()
        {
            return DownloadService.this;
        }
    }


    public DBControl oDBControl;


    /**
     * Called by setDownloadChangedListener only while no poller exists. The Handler binds to the
     * looper of the calling thread, so handleMessage and everything it triggers run on that
     * thread.
     */
    public void startManger()
    {
        handler=new UIHandler();
        thread=new UIThread();
        thread.start();
    }

    private class UIThread extends Thread
    {
        boolean loop=true;
        Message msg;

        public void run()
        {
            try{
                while(loop)
                {
                    // An interrupt during the sleep ends the loop through the catch. The
                    // interrupted() check catches an interrupt set after sleep returned, and it
                    // also clears that interrupt.
                    Thread.sleep(1500);
                    if(Thread.interrupted())
                    {
                        loop=false;
                        return;

                    }

                    // Nothing is posted while the map is empty, so neither flag is acted on until
                    // a task is registered.
                    if(Common.downloadTaskMap.size()>0)
                    {
                        msg=handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }

            }catch (InterruptedException e)
            {
                loop=false;
            }
        }
    }

    private class UIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            Log.e(TAG,"네트워크 변경"+Common.network_change);
            // The flag is cleared before networeEvent runs. A new change raised during the
            // handling, such as a failed start in startDownload, is therefore kept for a later
            // tick.
            if(Common.network_change)
            {
                Common.network_change=false;
                networeEvent();
            }
            // Both checks run in the same tick, so a network event can be followed at once by a
            // queue check.
            if(Common.is_manger_check)
            {
                mangerCheck();
            }

        }
    }

    /**
     * Stopping first swaps the current task for a fresh, unstarted one (see downloadStop), which
     * can be run again once connectivity allows. If downloadStop throws, for instance because no
     * download has been chosen yet and start_down_save_name is null, it falls back to a plain
     * queue check.
     */
    public void networeEvent()
    {
        // 다운로드 중이었다면 멈춤
        try
        {
            downloadStop(start_down_save_name);
        }catch (Exception e)
        {
            //  다운로드가 없었다면 mangerCheck
            mangerCheck();
            return;
        }
        // 네트워크 상태 변경 이벤트

        Common.is_network= NetworkCheck.gi(ctx).getConnectivityStatus();
        Log.e(TAG,"네트워크 변경 startNetworkCheck"+Common.is_network);
        // With is_network refreshed, startNetworkCheck either re-arms is_manger_check or posts the
        // blocking message on the stopped task.
        startNetworkCheck(start_down_save_name);
    }

    // mangerCheck 다운로드지속 관리

    public void mangerCheck()
    {
        // 실행 중인 다운로드가 있다면 벗어남
        if(!runningCheck()) return;

        // 다운로드 리스트가 없다면 벗어남
        if(!(Common.downloadList.size()>0)) return;

        // Cleared so that later ticks stop re-entering. It is set again by the refusal paths in
        // startDownload, by onDownloadFileCompleted, or by runningCheck once no task is running.
        Common.is_manger_check=false;

        // 목록의 1번의 아이템을 가져와서 다운로드 할것인지 , 중지 시킬것인지 판단

        start_down_save_name=Common.downloadList.get(0).down_save_name;
        // State 1 always starts the download, and state 2 starts it only without the wifi-only
        // setting. Any other state, including 2 with that setting, goes to startNetworkCheck for
        // the status message and keeps the flag armed, so the check and its message repeat on
        // every tick.
        if(Common.is_network==1)
        {
            startDownload(start_down_save_name);
        }else if(Common.is_network==2 && Common.config_wifi_only != true){
            // 다운로드 시작
            startDownload(start_down_save_name);
        }else {
            // 네트워크 상태 체크
            startNetworkCheck(start_down_save_name);
            // 얻어온 상태 값을 기반으로 다운로드 실행 할지 결정
            Common.is_manger_check=true;
        }

    }

    // startNetworkCheck
    private void startNetworkCheck(final String save_name)
    {
        // For state 0 and the wifi-only case, the name must map to a task. A task reloaded from the
        // database has no holder, so only the notification shows the message. Values other than 0,
        // 1 and 2 do nothing.
        final DownloadAsync downLoadAsync = (DownloadAsync) Common.downloadTaskMap.get(save_name);

        Log.e(TAG,"네트워크 변경 startNetworkCheck : "+Common.is_network);

        // Cases 1 and 2 without wifi-only only re-arm the flag; the actual start happens on the
        // next tick through mangerCheck.
        switch (Common.is_network)
        {
            case 0 :
                if(downLoadAsync.holder != null) downLoadAsync.holder.status_msg_box.setText(networke_error);
                downLoadAsync.notifyMsg(networke_error);
                break;
            case 1 :
                Common.is_manger_check=true;
                break;
            case 2 :
                if(Common.config_wifi_only != true)
                {
                    Common.is_manger_check=true;
                }else {
                    //와이파이 다운로드 설정 모드
                    if(downLoadAsync.holder != null) downLoadAsync.holder.status_msg_box.setText(networke_is_wifi);
                    downLoadAsync.notifyMsg(networke_is_wifi);
                }
                break;
        }

    }

    /**
     * Registers a task for downItem under its save name and replaces any existing entry. Each task
     * gets its own new notification and this service as its network-error listener. The holder
     * lets the task and this service write status text into a visible row.
     */
    public void setDownloadTask(Context act_ctx,DownloadDataHolder holder_data,DownloaderData downItem)
    {
        ctx=act_ctx;
        DownloadAsync downLoadAsync =new DownloadAsync(act_ctx,holder_data,downItem,this,makeNotification());
        downLoadAsync.setOnNetworkErrorListener(this);
        Common.downloadTaskMap.put(downItem.down_save_name,downLoadAsync);
        // setText runs here because ctx is only known at this point. startNetworkCheck and
        // startDownload need the message strings it loads.
        setText();

        down_img_icon = act_ctx.getResources().getDrawable(R.mipmap.dic_file_download_black_48dp);
    }


    /**
     * Holder-less variant used by getDownloadList for tasks loaded from the database. Their status
     * reaches only the notification.
     */
    public void setDownloadTask(Context act_ctx,DownloaderData downItem)
    {
        ctx=act_ctx;
        DownloadAsync downLoadAsync =new DownloadAsync(act_ctx,null,downItem,this,makeNotification());
        downLoadAsync.setOnNetworkErrorListener(this);
        Common.downloadTaskMap.put(downItem.down_save_name,downLoadAsync);
        setText();
    }

    private void setText()
    {
        networke_error=ctx.getString(R.string.networke_error);
        networke_is_wifi=ctx.getString(R.string.networke_is_wifi);
        storage_error=ctx.getString(R.string.storage_error);
        server_error=ctx.getString(R.string.server_error);
    }

    /**
     * Starts the task for save_name after two refusal checks. Each refusal posts a message and
     * re-arms is_manger_check, so the queue is revisited on the next tick.
     */
    public void startDownload(String save_name)
    {
        final DownloadAsync downLoadAsync =(DownloadAsync) Common.downloadTaskMap.get(save_name);

        if(downLoadAsync == null)
        {
            return;
        }

        // A task whose result is 4 is not run. It goes to the end of the list, the head that
        // mangerCheck starts, and the flag is re-armed so the scheduler moves on.
        if(downLoadAsync.result == 4)
        {
            // 서버어러
            if(downLoadAsync.holder != null) downLoadAsync.holder.status_msg_box.setText(server_error);
            downLoadAsync.notifyMsg(server_error);
            Common.downloadList.add(Common.downloadList.remove(0));
            Common.is_manger_check=true;

            if(downLoadAsync.holder != null) downLoadAsync.holder.down_title_box.setCompoundDrawablesWithIntrinsicBounds( down_img_icon, null, null, null);
            return;
        }

        Long current_storage = StorageCheck.gi().getFree();

        // A storage_size of -1 or less skips the check. For example, a storage_size of 500 MB with
        // 200 MB free is refused, and the message reports the 500 MB needed.
        if(downLoadAsync.storage_size > -1 && current_storage < downLoadAsync.storage_size)
        {
            // 스토리지 오버된 거

            String msg=storage_error+" "+Common.readableFileSize(downLoadAsync.storage_size)+" 공간이 필요합니다";
            if(downLoadAsync.holder != null) downLoadAsync.holder.status_msg_box.setText(msg);
            downLoadAsync.notifyMsg(msg);
            Common.is_manger_check=true;
            return;
        }

        // Puts the service in the foreground with id 1 and this task's notification before the
        // work starts. onDownloadFileCompleted and downloadCancel leave the foreground with
        // stopForeground.
        startForeground(1,downLoadAsync.notification);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Runs the task on the shared thread pool rather than the serial default executor.
                downLoadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                downLoadAsync.execute();
            }
        } catch (Exception e) {
            // An AsyncTask can be executed only once, so executing a task that already ran throws.
            // The catch raises network_change so that the next tick goes through networeEvent.
            Toast.makeText(ctx, "네트워크가 원활하지 않습니다 ", Toast.LENGTH_SHORT).show();
            Common.network_change=true;
        }

    }


    /**
     * Rebuilds the queue from the database in the order returned and creates a holder-less task
     * for each entry not yet in the map. Existing tasks, and their holders, are kept. Without a
     * DBControl, the queue is left empty.
     */
    public void getDownloadList()
    {
        Common.downloadList.clear();

        if(oDBControl != null)
        {
            oDBControl.open();
            Common.downloadList.addAll(oDBControl.getList());
            oDBControl.close();

            for(DownloaderData oDownloaderData : Common.downloadList)
            {
                if(!Common.downloadTaskMap.containsKey(oDownloaderData.down_save_name))
                {
                    setDownloadTask(getApplicationContext(),oDownloaderData);
                }
            }
        }

    }




    // downloadStop
    public boolean downloadStop(String save_name)
    {
        DownloadAsync oAsync=(DownloadAsync)Common.downloadTaskMap.get(save_name);
        String message =ctx.getString(R.string.download_status_stop);

        // When another name is given, the current download is stopped first by a recursive call
        // with its name. That call goes only one level deep, because its name matches.
        if(save_name.equals(start_down_save_name))
        {
            oAsync.notifyMsg(message);
        }else{
            downloadStop(start_down_save_name);
        }
        oAsync.stop();

        // 중지 처리

        Common.downloadTaskMap.remove(save_name);

        // The old task is dropped and a fresh one is built from the same context, holder and item,
        // because a started AsyncTask cannot run again. The new task stays pending until
        // startDownload executes it.
        if( oAsync.holder == null)
        {
            setDownloadTask(oAsync.ctx,oAsync.downloadItem);

        }else{
            oAsync.holder.status_msg_box.setText(message);
            oAsync.status_msg = message;
            setDownloadTask(oAsync.ctx,oAsync.holder,oAsync.downloadItem);
        }

        // This lookup returns the replacement just registered, so psec and sec carry over across
        // the stop.
        DownloadAsync downLoadAsync =(DownloadAsync) Common.downloadTaskMap.get(save_name);
        downLoadAsync.psec = oAsync.psec;
        downLoadAsync.sec = oAsync.sec;

        // Always returns true. Failures surface as exceptions, which networeEvent catches.
        return true;
    }

    /**
     * Cancels the task and leaves the foreground if it was the current download. It removes the
     * map entry and database row, deletes the .mp4 under DOWNLOAD_PATH, rescans that path so the
     * media index drops it, then tells the listener. File errors are ignored.
     */
    public void downloadCancel(String save_name)
    {
            // 캔슬시키고 db 지우고 파일 삭제 할것임
            DownloadAsync oAsync = (DownloadAsync) Common.downloadTaskMap.get(save_name);
            DownloaderData item = oAsync.downloadItem;


            oAsync.cancel(true);

            // 중지한게 현재 다운로든 것.
            if(save_name.equals(start_down_save_name))
            {
                stopForeground(true);
            }
            delDownloadData(item);
            try
            {
                String file_name = DOWNLOAD_PATH + "/" + item.down_save_name + ".mp4";
                new File(file_name).delete();
                GetMediaStoreData.gi(ctx).scan(file_name);
            }catch(Exception e)
            {}

            onDownloadChangedListener.onDownloadChanged(item);
    }

    /**
     * Used by both cancel and completion. Cancelling again has no further effect on a task that is
     * already cancelled or finished. The entry is then dropped from the map and the database row
     * deleted by seq. Common.downloadList is not changed here.
     */
    public void delDownloadData(DownloaderData item)
    {
        ((DownloadAsync) Common.downloadTaskMap.get(item.down_save_name)).cancel(true);
        Common.downloadTaskMap.remove(item.down_save_name);

        oDBControl.open();
        oDBControl.setDelete(item.seq);
        oDBControl.close();
        return;
    }

    /**
     * Builds the per-task notification: a custom layout with a title and progress bar that opens
     * DownloadMainActivity on tap. On O and later the channel is created first; creating a channel
     * that already exists does not add another.
     */
    private Notification makeNotification()
    {
        Intent notificationIntent = new Intent(this, DownloadMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String mtxt = getString(R.string.notification_title);

        RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.download_notification);
        remoteViews.setTextViewText(R.id.noti_title,mtxt);
        remoteViews.setProgressBar( R.id.noti_progress, 100, 0, false );
        Notification notification = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_01";
            NotificationChannel channel = new NotificationChannel(channelId, "씨네폭스 다운로드", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(this, channelId).setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this).setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .build();
        }

        notification.contentView = remoteViews;

        // Replaces the 0-of-100 bar set above with an indeterminate one, which is how the
        // notification starts out.
        notification.contentView.setProgressBar(R.id.noti_progress, 0, 0, true);

        return notification;
    }





    /**
     * Returns false when any task is RUNNING and true otherwise, so true means a new download may
     * start. When tasks exist and none is running, it also re-arms is_manger_check. With an empty
     * map, it returns true and leaves the flag alone.
     */
    public boolean runningCheck() // 다운로드 진행 체크
    {
        if(Common.downloadTaskMap.size()>0)
        {
            Iterator iter = Common.downloadTaskMap.values().iterator();
            while(iter.hasNext()) {
                DownloadAsync downLoadAsync = (DownloadAsync)iter.next();
                if ((downLoadAsync.getStatus() == AsyncTask.Status.RUNNING )){
                    return false;
                }
            }
            Common.is_manger_check=true;
        }
        return true;
    }

    /**
     * EventBus calls this on the main thread once the service has registered in onCreate. It only
     * records state; the next tick acts on it if a task is registered.
     */
    @Subscribe
    public void onEventMainThread(NetworkStateChanged networkStateChanged)
    {
        Common.is_network = networkStateChanged.getNetworkType();
        Common.network_change=true;
    }

    /**
     * The queue is loaded before registering for network events. The poller is not started here
     * but on the first setDownloadChangedListener call.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        oDBControl = new DBControl(getApplicationContext());

        getDownloadList();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        // The try also absorbs the case where no poller was started and thread is still null.
        try
        {
            EventBus.getDefault().unregister(this);
            thread.interrupt();
        }catch (Exception e)
        {

        }
        super.onDestroy();
    }





    @Override
    public IBinder onBind(Intent intent) {
        return oBinder;
    }

    /**
     * A task's network error raises the same flag as a connectivity change, so the next tick stops
     * and re-checks the current download.
     */
    @Override
    public void onNetworkErrorListener(DownloaderData item)
    {
        Common.network_change=true;
    }




    public OnDownloadChangedListener onDownloadChangedListener;


    /**
     * The first call starts the poller; later calls only replace the listener.
     */
    public void setDownloadChangedListener(OnDownloadChangedListener listener)
    {
        onDownloadChangedListener=listener;
        if(thread==null)
        {
            startManger();
        }
    }


    /**
     * Result 1 means a finished file: it is indexed, its task and database row are removed, the
     * foreground is dropped and the listener is told. Results 3 and 4 only re-arm the queue check,
     * and other values do nothing. With result 4, the task stays in the map, so when mangerCheck
     * next reaches it, startDownload moves it to the back of the list.
     */
    @Override
    public void onDownloadFileCompleted(DownloaderData item, int result)
    {
        if(result == 1)
        {
            String file_name = DOWNLOAD_PATH + "/" + item.down_save_name + ".mp4";
            GetMediaStoreData.gi(ctx).scan(file_name);
            Common.isVodLoad = true;
            // 다운로드 종료
            delDownloadData(item);
            stopForeground(true);

            // The size is that of the list as last loaded, since delDownloadData does not shrink
            // it. With one entry, the completion notification is posted under id 1, the id also
            // used for the foreground notification.
            if(Common.downloadList.size()==1)
            {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent(getApplicationContext(), DownloadMainActivity.class);
                notificationIntent.putExtra("tap_type","2");
                // FLAG_CANCEL_CURRENT discards any earlier pending intent, so the tap_type extra
                // comes from this intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT );

                RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),R.layout.download_ok_notification);
                String mtxt = getString(R.string.notification_ok_msg);
                remoteViews.setTextViewText(R.id.noti_title,getString(R.string.notification_ok_title));
                remoteViews.setTextViewText(R.id.noti_status,mtxt);

                NotificationCompat.Builder  builder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_01")
                        .setContent ( remoteViews )
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setTicker(mtxt);

                Notification notification = builder.build();

                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;


                notificationManager.notify(1, notification);

            }

            try{
                if(onDownloadChangedListener!=null)
                {
                    onDownloadChangedListener.onDownloadChanged(item);
                }
            }catch (Exception e)
            {
            }

            Common.is_manger_check=true;
            return;
        }else if(result == 4)
        {
            // 서버에러 다음 걸로 넘어감
            Common.is_manger_check=true;
            return;
        }else if(result == 3){
            Common.is_manger_check=true;
            return;
        }
    }

    @Override
    public void onDownloadCancel()
    {
    }


}
