/*
 * Settings screen that shows device storage use and the app version. It binds a switch to the
 * wifi-only preference, which it writes both to Prefs and to the shared Common flags. A cache
 * button clears the shared main web view's history, cache and cookies, then restarts the app.
 */
package com.telnofen.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telnofen.plus.Data.SettingData;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.Prefs;
import com.telnofen.plus.hlper.StorageCheck;

public class SettingsActivity extends BaseActivity {

    /**
     * Prefs, toolbar and context are set in onCreate before init runs, and init reads settings
     * through prefs.
     */
    public Prefs prefs;
    public Toolbar toolbar;
    public Context ctx;
    public Switch is_wifi_only_btn, is_gcm, is_first_downloadbox;
    public Button cache_btn;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        this.ctx = getApplicationContext();
        this.prefs = Prefs.gi(this.ctx);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.finish();
            }
        });
        init();
    }

    public void init() {
        SettingData setting = this.prefs.getSetting();
        TextView storageMsg = findViewById(R.id.storagMsg);
        TextView verMsg = findViewById(R.id.verMsg);
        ProgressBar progressBar = findViewById(R.id.storagProgressBar);
        long total = StorageCheck.gi().getTotal();
        long free = StorageCheck.gi().getFree();
        // Used percentage of total storage. The multiplication is done in long before the int
        // cast. For example, total 64,000,000,000 and free 16,000,000,000 give 48,000,000,000 ×
        // 100 / 64,000,000,000 = 75.
        int usedPercent = ((int) (((total - free) * 100) / total));
        String totalSize = Common.readableFileSize(total);
        String freeSize = Common.readableFileSize(free);
        String version = "현재 버전 " + ver;
        storageMsg.setText(totalSize + " 중 " + freeSize + " 사용 가능 합니다");
        progressBar.setProgress(usedPercent);
        verMsg.setText(version);
        this.is_wifi_only_btn = findViewById(R.id.is_wifi_only);
        // The switch is inverted. Checked means the stored value is "N", so wifi-only is off. Any
        // other stored value leaves it unchecked.
        if (setting.config_wifi_only.equals("N")) {
            this.is_wifi_only_btn.setChecked(true);
        }
        this.is_wifi_only_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle writes the pref and the matching Common flag together, so the saved
                // and in-memory values agree.
                if (isChecked) {
                    SettingsActivity.this.prefs.set("config_wifi_only", "N");
                    Common.config_wifi_only = false;
                } else {
                    SettingsActivity.this.prefs.set("config_wifi_only", "Y");
                    Common.config_wifi_only = true;
                }
                // Raised on every toggle, whatever the direction, so code reading these flags sees
                // that the setting changed.
                Common.network_change = true;
                Common.is_manger_check = true;
            }
        });
        this.cache_btn = findViewById(R.id.cache_btn);
        this.cache_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsActivity.this.deleteCache();
            }
        });
    }

    private void deleteCache() {
        // When no main web view has been registered in Common, the button does nothing and no
        // alert is shown.
        if (Common.oMainWebview != null) {
            Common.alert(this, getString(R.string.restart_app), new Common.AlertCallback() {
                // The is_check argument is not read. The clearing and restart run whenever the
                // alert invokes this callback.
                public void check(Boolean is_check) {
                    try {
                        Common.oMainWebview.clearHistory();
                        Common.oMainWebview.clearCache(true);
                        Common.oMainWebview.clearView();
                        // The sync manager is created before the cookies are removed, and sync is
                        // called afterwards to push the removal.
                        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(Common.oMainWebview.getContext());
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.setAcceptCookie(true);
                        cookieManager.removeSessionCookie();
                        cookieManager.removeAllCookie();
                        cookieSyncManager.sync();
                        Toast.makeText(SettingsActivity.this.ctx, "앱이 재시작 됩니다", Toast.LENGTH_SHORT).show();
                        // Relaunches the package's launch activity as a new task, then System.exit
                        // ends the current process so the app starts fresh.
                        SettingsActivity.this.ctx.startActivity(Intent.makeRestartActivityTask(SettingsActivity.this.ctx.getPackageManager().getLaunchIntentForPackage(SettingsActivity.this.ctx.getPackageName()).getComponent()));
                        System.exit(0);
                    } catch (Exception unused) {
                    }
                }
            });
        }
    }
}
