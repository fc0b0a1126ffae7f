/*
 * Base screen behind the app's activities. On creation it reads the app version, and only when the
 * application found the Cast framework at start-up does it build a Cast manager. That manager's
 * listener is added in onResume and removed in onPause, so it is active only while the screen is
 * in front. Screens that want the call state pass phoneStateListener to listenCallState and read
 * phoneState. Download access goes through the service manager built on the application context.
 */
package com.telnofen.plus.base;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.telnofen.plus.chormecast.CastManager;
import com.telnofen.plus.downloader.service.DownloadService;
import com.telnofen.plus.downloader.service.DownloadServiceManager;
import com.telnofen.plus.hlper.Common;

/**
 * Parent of every screen: the app's tag and version, the Cast manager while the Cast framework can
 * be had, and the bound download service.
 */
public class BaseActivity extends AppCompatActivity {
    public String TAG = BaseApplication.TAG;
    public String ver = "";
    public CastManager oCastManager;
    /**
     * Stays CALL_STATE_IDLE until a listener registered through listenCallState reports a change.
     */
    public int phoneState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ver = Common.getAppVersionName(this);
        if (Common.is_cast_api) oCastManager = new CastManager(this, this);
    }

    // phoneState follows the call state while a screen that reads it listens with this.
    protected final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            phoneState = state;
        }
    };

    /**
     * Any exception from the telephony lookup or the listen call is swallowed, so this never
     * throws and phoneState simply keeps its last value.
     */
    protected void listenCallState(PhoneStateListener listener, int events) {
        try {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, events);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (oCastManager != null) oCastManager.addCastManagerListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (oCastManager != null) oCastManager.removeCastManagerListener();
    }

    /**
     * Returns the shared instance of the chromecast package's CastManager, a separate class from
     * oCastManager's type.
     */
    public com.telnofen.plus.chromecast.CastManager getCastManager() {
        return com.telnofen.plus.chromecast.CastManager.gi(this);
    }

    public DownloadServiceManager getDownloadManager() {
        return DownloadServiceManager.getNewService(getApplicationContext());
    }

    public DownloadService getDownloadService() {
        return getDownloadManager().getService();
    }

    public void hideSystemUI() {
        // Sticky immersive mode: a swipe brings the bars back for a moment, and they hide again on
        // their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
