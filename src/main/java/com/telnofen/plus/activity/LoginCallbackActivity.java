/*
 * Turns an incoming login redirect into a fresh web view session. Both a first launch and a
 * repeated intent go through handleLoginCallback.
 */
package com.telnofen.plus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telnofen.plus.base.BaseActivity;

public class LoginCallbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         Log.e(TAG, "LoginCallbackActivity onCreate 들어왔음");

        // Intent 에서 URI 확인
        handleLoginCallback(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent 들어왔음");
        // 이미 액티비티가 열려있는 상태에서 새 Intent가 온 경우도 커버
        handleLoginCallback(intent);
    }

    private void handleLoginCallback(Intent intent) {

        Log.e(TAG, "handleLoginCallback 들어왔음");
        String url;

        Uri data = intent.getData();

        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();
            // If the URI has no rurl parameter, url stays null and is still passed on as the url
            // extra.
            url = data.getQueryParameter("rurl");
            Log.e(TAG, "code url " + url);

            if (!TextUtils.isEmpty(url)) {
                doSomethingWithCode(url);
            }
        } else {
            // With no data URI at all, the web view is sent to the root path instead.
            url = "/";
        }



        Intent webviewIntent = new Intent(getApplicationContext(), WebviewActivity.class);
        // Clearing the task leaves the new web view as the only activity in it.
        webviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        webviewIntent.putExtra("is_main", true);
        webviewIntent.putExtra("url", url);
        startActivity(webviewIntent);
        // Finishing here keeps this activity out of the back stack.
        finish();
    }

    private void doSomethingWithCode(String code) {
    }
}
