package com.telnofen.plus.hlper;

import android.content.Context;
import android.util.Log;

import com.telnofen.plus.base.BaseApplication;

import org.json.JSONObject;

/**
 * Error report of the player and the downloader: writes the type, the title and the data of an
 * error to the log under the app's tag.
 */
public class ErrorLog {

    public ErrorLog(Context ctx) {
    }

    public void setLog(String type, String title, JSONObject data) {
        Log.e(BaseApplication.TAG, "[" + type + "] " + title + " : " + data);
    }
}
