/*
 * Splash screen that fades in an image and starts a background thread ticking once a second. After
 * three ticks, or once Common.is_web_first is set, the thread posts to a main-thread handler that
 * finishes the splash with a fade-out. The back key interrupts the thread and also finishes
 * WebviewActivity.IntroAct. onDestroy resets is_web_first.
 */
package com.telnofen.plus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Common;

public class SplashActivity extends BaseActivity {
    UIHandler uiHandler;
    UIThread uiThread;

    /**
     * Built in startAni on the UI thread, so its messages are handled on the main looper where
     * finishing the activity is allowed.
     */
    private class UIHandler extends Handler {
        private UIHandler() {
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            SplashActivity.this.finish();
            SplashActivity.this.overridePendingTransition(R.anim.none, R.anim.fadeout_500);
        }
    }

    private class UIThread extends Thread {
        Message msg;
        int seconds;
        boolean loop = true;

        UIThread() {
        }

        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    this.seconds++;
                    // The check runs only after each one-second sleep, so the splash lasts at
                    // least about one second and at most about three.
                    if (Common.is_web_first || Thread.interrupted() || this.seconds == 3) {
                        this.msg = SplashActivity.this.uiHandler.obtainMessage();
                        this.msg.arg1 = 1;
                        SplashActivity.this.uiHandler.sendMessage(this.msg);
                        return;
                    }
                } catch (InterruptedException unused) {
                    this.loop = false;
                    return;
                }
            } while (this.loop);
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        startAni();
    }

    private void startAni() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_alpha);
        animation.reset();
        ImageView imageView = findViewById(R.id.simg);
        imageView.clearAnimation();
        imageView.startAnimation(animation);
        this.uiHandler = new UIHandler();
        this.uiThread = new UIThread();
        this.uiThread.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The thread is normally sleeping here, so the interrupt stops it without a message;
            // super.onKeyDown then handles back for the splash itself.
            this.uiThread.interrupt();
            WebviewActivity.IntroAct.finish();
            WebviewActivity.IntroAct.overridePendingTransition(R.anim.none, R.anim.fadeout_500);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag means the next splash waits for the web view to set it again.
        Common.is_web_first = false;
    }
}
