/*
 * Turns each incoming push message into a system notification and an immediate PushActivity
 * launch. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 * makeNotification parses the JSON in the msg extra into the shared data field. sendNotification
 * reads link_type and url from that field, so it must follow the parse. The wakeful receiver's
 * wake lock is released after each intent.
 */
package com.telnofen.plus.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.PushActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.broadcast.GcmBroadcastReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmService extends IntentService {

    public static final String TAG = BaseApplication.TAG;

    private Context ctx;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Every push uses this id, so each new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;

    private String ntimg = null;

    /**
     * Rebuilt for each message. sendNotification takes the link from this field rather than from
     * its arguments.
     */
    private GCMMessageData data;

    public class GCMMessageData {
        public String title;
        public int action;
        public String message;
        public String img;
        public String url;
        public String msg_seq;
        public String link_type;
    }

    public GcmService() {
        super("GcmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ctx = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras is skipped but still has its wake lock released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle

                makeNotification(extras);

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void makeNotification(Bundle extras)
    {
        data = new GCMMessageData();

        try {
            // Fields are read in order, and the first missing key or wrong type throws, leaving
            // that field and all later ones unset. For example, without a url key, title and
            // message are kept, url, img, link_type and msg_seq stay null, and action stays 0. A
            // missing msg extra fails the parse, leaving message null, so nothing is shown.
            JSONObject json = new JSONObject(extras.getString("msg"));
            data.title=json.getString("title");
            data.message=json.getString("msg");
            data.url=json.getString("url");
            data.img=json.getString("img");
            data.link_type=json.getString("link_type");
            data.action=json.getInt("action");
            data.msg_seq=json.getString("msg_seq");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the notification and the activity launch are skipped unless message text was
        // parsed.
        if( data.message != null && data.message.length() != 0 ) {
            // 정보를 처리하여 알림 메시지를 생성하는 메소드
            sendNotification(data.title, data.message);

            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            Intent mIntent = new Intent(ctx, PushActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e(TAG, "GCM 콜"+data.url);
            mIntent.putExtra("img", data.img);
            mIntent.putExtra("title", data.title);
            mIntent.putExtra("url", data.url);
            mIntent.putExtra("txt", data.message);
            mIntent.putExtra("link_type", data.link_type);
            ctx.startActivity(mIntent);

        }
    }

    // Notification을 생성하는 메소드
    private void sendNotification(String title, String message) {
        // Without a link_type, no notification is posted, though makeNotification still launches
        // PushActivity afterwards.
        if( data.link_type != null && data.link_type.length() != 0 ) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent targetIntent;
            PendingIntent contentIntent;
            // Noti바를 눌렀을때 넘겨질 Intent
            // 위에서 GCM으로 넘어온 text와 url의 정보로 무조건 새롭게 띄우기 위한 Intent

            if (data.link_type.equals("in")) {
                targetIntent = new Intent(this, WebviewActivity.class);
                targetIntent.putExtra("url", data.url);
                // With request code 0 a matching PendingIntent is reused; FLAG_UPDATE_CURRENT gives it
                // this push's extras.
                contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                // Any link_type other than in opens url in whatever app handles it. Request code 0
                // is shared, but a different data URI yields a separate PendingIntent.
                targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            // Runs on every push; an existing channel id is not duplicated.
            mNotificationManager.createNotificationChannel(new NotificationChannel("push_channel_01", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            NotificationCompat.Builder bBuilder = new NotificationCompat.Builder(this, "push_channel_01")
                    .setSmallIcon(R.mipmap.notification_icon)
                    .setContentTitle(title)

                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message)
                    )
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setContentText(message);

            bBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, bBuilder.build());

        }
    }



}
