/*
 * Answers connectivity questions against the Android ConnectivityManager, reached through a stored
 * Context. One shared instance keeps the Context from its first gi call, and each query fetches
 * the service anew, so results reflect the state at call time. isNetworkConnected checks Wi-Fi,
 * mobile and WiMAX one type at a time, while getConnectivityStatus looks only at the active
 * network and feeds getConnectivityStatusString.
 */
package com.telnofen.plus.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public Context ctx;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    private static NetworkCheck instance;

    public NetworkCheck(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Lazy, unsynchronized singleton: the Context passed on the first call is kept, and later
     * arguments are ignored.
     */
    public static NetworkCheck gi(Context ctx) {

        if (instance == null)
            instance = new NetworkCheck(ctx);
        return instance;
    }


    public boolean isNetworkConnected() {

        // 연결 상태 관리자 조회
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWimaxConnect = false;

        NetworkInfo infoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Any of these may be null where the device lacks that network type; null counts as not
        // connected.
        NetworkInfo infoWimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if (infoWimax != null) {
            isWimaxConnect = infoWimax.isConnected();
        }

        // Both branches return true when Wi-Fi or WiMAX is connected; mobile is consulted only
        // when its info exists.
        if (infoMobile != null) {
            if (infoMobile.isConnected() ||
                    (infoWifi != null && infoWifi.isConnected()) ||
                    isWimaxConnect) {

                return true;
            }
        } else {
            if ((infoWifi != null && infoWifi.isConnected()) ||
                    isWimaxConnect) {

                return true;
            }
        }

        return false;
    }

    public int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            // Only Wi-Fi and mobile map to a code; any other active type, such as WiMAX, falls
            // through to TYPE_NOT_CONNECTED.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public String getConnectivityStatusString() {
        int conn = getConnectivityStatus();
        String status = null;
        if (conn == NetworkCheck.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkCheck.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkCheck.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    @SuppressLint("MissingPermission")
    public String getNetInfo() {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getActiveNetworkInfo();

        String return_data = "";

        try {
            // With no active network the call yields null, the NullPointerException is swallowed,
            // and the empty string is returned.
            return_data = mobile.toString();
        } catch (Exception e) {
        }

        return return_data;
    }

    @SuppressLint("MissingPermission")
    public String getWifiInfo() {

        return "정보수집 하지 않음";
    }
}
