/*
 * Launch activity that forwards straight to WebviewActivity and finishes. On the first run,
 * detected by the cinefox_icon preference being absent, it broadcasts a home-screen shortcut
 * request and passes a url extra that opens the prefs page. Every launch passes is_main as true.
 */
package com.telnofen.plus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Prefs;

public class MainActivity extends BaseActivity {
    private SharedPreferences _pref;
    public Prefs prefs;
    private boolean isShortcut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to lock the orientation is ignored so that it cannot stop the launch.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch(IllegalStateException e){

        }
        prefs = Prefs.gi(this);
        final Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
        //앱 설치 직후 1회만 바로가기 하기
        if(prefs.get("cinefox_icon") == null){
            this.addShortcut(this);
            intent.putExtra("url", "/app/webview/prefs");
        }

        intent.putExtra("is_main", true);
        startActivity(intent);
        // Finishing here means pressing back in the web view does not return to this empty
        // activity.
        finish();
    }

    private void addShortcut(Context ctx) {
        Intent shortcut = new Intent(Intent.ACTION_MAIN);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut points at this same class, so tapping it runs the forwarding again.
        shortcut.setClassName(ctx, getClass().getName());
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(ctx, R.mipmap.ic_launcher_round));
        // Asks the launcher not to add a second copy of the shortcut.
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
        // The flag is stored whether or not a launcher handled the broadcast, so the request is
        // never sent again.
        prefs.set("cinefox_icon", "Y");
    }
}
