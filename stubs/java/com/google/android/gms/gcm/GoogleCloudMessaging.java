/*
 * Stand-in for the GCM client (com.google.android.gms:play-services-gcm), not served: it has only
 * the members service/GcmService calls, written from that caller.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the message type of a received GCM intent.
 */
public class GoogleCloudMessaging {

    // The type of a normal downstream message; the intent carries it in the "message_type" extra.
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    /**
     * The one client of the process; the context is not needed to read an intent.
     */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * The message type of the intent received by the broadcast receiver, or null for no intent.
     */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
