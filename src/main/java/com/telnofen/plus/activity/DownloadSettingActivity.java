/*
 * Takes a download request with no layout of its own. It reads "down_url" and "down_save_name"
 * from the intent. If either is missing or empty, it shows a message and opens the download screen
 * on the box tab. Otherwise it cleans the name, stores the pair through DBControl and opens the
 * download screen on its default queue tab. Either way this screen finishes.
 */
package com.telnofen.plus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.db.DBControl;

public class DownloadSettingActivity extends BaseActivity {
    private String down_save_name;
    private String down_url;
    public DBControl mDBControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // No extras at all is treated the same as empty values.
        if (extras == null) {
            noneData();
            return;
        }
        this.down_url = extras.getString("down_url") != null ? extras.getString("down_url") : "";
        this.down_save_name = extras.getString("down_save_name") != null ? extras.getString("down_save_name") : "";
        // Both values must be non-empty, or nothing is queued.
        if (this.down_url.length() != 0 && this.down_save_name.length() != 0) {
            setData();
        } else {
            noneData();
        }
    }

    private void noneData() {
        Toast.makeText(this, "다운로드 파일 정보가 없습니다", Toast.LENGTH_LONG).show();
        Intent it = new Intent(getApplicationContext(), DownloadMainActivity.class);
        // "2" makes DownloadMainActivity open on the box tab.
        it.putExtra("tap_type", "2");
        startActivity(it);
        finish();
    }

    // Queues the download in the local database and opens the download screen
    private void setData() {
        // The name is percent-decoded, then '+' becomes a space, and ':', '/' and '\' become '-'.
        // For example "a%3Ab%2Fc+d" becomes "a:b/c d" and then "a-b-c d".
        this.down_save_name = Uri.decode(this.down_save_name);
        this.down_save_name = this.down_save_name.replace("+", " ");
        this.down_save_name = this.down_save_name.replace(":", "-");
        this.down_save_name = this.down_save_name.replace("/", "-");
        this.down_save_name = this.down_save_name.replace("\\", "-");
        this.mDBControl = new DBControl(this);
        // The database is opened before the row is written.
        this.mDBControl.open();
        this.mDBControl.setData(this.down_url, this.down_save_name);
        // No tap_type is sent, so the download screen opens on the queue tab.
        startActivity(new Intent(getApplicationContext(), DownloadMainActivity.class));
        finish();
    }
}
