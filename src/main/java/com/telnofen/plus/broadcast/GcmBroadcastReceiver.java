package com.telnofen.plus.broadcast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.telnofen.plus.hlper.Prefs;
import com.telnofen.plus.service.GcmService;

/**
 * Hands push intents to GcmService and holds a wake lock while the service starts. When config_gcm
 * is not "Y", the intent is dropped.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmService will handle the intent.
        if (Prefs.gi(context).getSetting().config_gcm.equals("Y")) {
            ComponentName comp = new ComponentName(context.getPackageName(), GcmService.class.getName());

            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            // Marks the broadcast as handled.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
