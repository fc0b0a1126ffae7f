/*
 * Application start-up that fills Common's shared values before any screen runs. It initialises
 * Common, creates the download folder, records the version code and status bar height, probes the
 * Cast framework, and keeps Common.is_network current with an event on each connectivity change.
 */
package com.telnofen.plus.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.google.android.gms.cast.framework.CastContext;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.listener.NetworkStateChanged;
import com.telnofen.plus.network.NetworkCheck;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * The application: start-up work every screen relies on (Common, the download folder, the header
 * values, whether Cast can be had, network change events).
 */
public class BaseApplication extends Application {
    public static final String TAG = "telnofen";
    public static final String DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/telnofen";

    @Override
    public void onCreate() {
        super.onCreate();
        Common.initalize(this);
        // mkdirs returns false when the folder already exists; the result is not checked.
        new File(DOWNLOAD_PATH).mkdirs();
        try {
            Common.ver_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimen, which leaves statusHeight as
        // it was.
        if (id > 0) Common.statusHeight = getResources().getDimensionPixelSize(id);
        try {
            // Getting the shared CastContext throws when the Cast framework cannot load, and that
            // turns Cast off for every BaseActivity.
            CastContext.getSharedInstance(this);
            Common.is_cast_api = true;
        } catch (Exception e) {
            Common.is_cast_api = false;
        }
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast rereads the status, stores it and posts it so that EventBus
                // subscribers can react.
                int type = NetworkCheck.gi(context).getConnectivityStatus();
                Common.is_network = type;
                EventBus.getDefault().post(new NetworkStateChanged(type));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
