/*
 * Receives a download request through the intent extras "down_url" and "down_save_name", stores it
 * with DBControl, then opens DownloadMainActivity and finishes, so this activity shows no screen
 * of its own. If there are no extras or either value is empty, it shows a toast and opens the main
 * screen on its second tab instead.
 */
package com.telnofen.plus.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.downloader.db.DBControl;

public class DownloadSettingActivity extends BaseActivity {


    public DBControl mDBControl;
    private String down_save_name ;
    private String down_url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();
        if(extras == null){
            noneData();
        }else {

            down_url = extras.getString("down_url") !=null ? extras.getString("down_url") : "";
            down_save_name =  extras.getString("down_save_name") !=null ? extras.getString("down_save_name") : "";
            if(down_url.length()==0 || down_save_name.length()==0){
                noneData();
            }else {
                setData();
            }

        }
    }

    private void noneData(){
        Toast.makeText(this,"다운로드 파일 정보가 없습니다",Toast.LENGTH_LONG).show();

        Intent intent = new Intent(getApplicationContext(), DownloadMainActivity.class);
        // "2" makes DownloadMainActivity open on its second page.
        intent.putExtra("tap_type", "2");
        startActivity(intent);
        finish();
    }


    private void setData(){

        // Uri.decode does not turn '+' into a space, so that is replaced separately, and ':'
        // becomes '-'. For example, "My%20Clip+1:2" becomes "My Clip 1-2". The cleaned name is
        // later used as the file name in DownloadTab1Activity.
        down_save_name = Uri.decode(down_save_name);
        down_save_name = down_save_name.replace("+", " ");
        down_save_name = down_save_name.replace(":", "-");

        mDBControl = new DBControl(this);
        mDBControl.open();
        mDBControl.setData(down_url, down_save_name);

        Intent intent = new Intent(getApplicationContext(), DownloadMainActivity.class);
        // With no tap_type, the main screen opens on its first page, the download list.
        startActivity(intent);
        finish();
    }

}
