/*
 * Routes an incoming deep-link URI by its host to one screen and then finishes itself, so it never
 * stays on screen. Each known host ("applink", "download", "streaming", "downloadbox") first
 * stores the "AMK" query value in the static Common.AMK field, which outlives this activity. It
 * then starts the matching screen or player with values copied from the query. A missing URI or
 * any other host shows an error toast and finishes.
 */
package com.telnofen.plus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.downloader.DownloadMainActivity;
import com.telnofen.plus.downloader.DownloadSettingActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.Player;

public class SchemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //AMK
        if(getIntent() != null && getIntent().getData() != null) {
            Uri schemeUri = getIntent().getData();
            String AMK = null;
            String URL = null;
            String SAVENAME = null;
            String VOD_TYPE = "N";

            if(getIntent().getData().getHost().equals("applink")) { //AMK 적용 url로 이동
                AMK = schemeUri.getQueryParameter("AMK");
                Common.AMK = AMK;

                Intent i = new Intent(getApplicationContext(), WebviewActivity.class);
                startActivity(i);
                finish();

            } else if(getIntent().getData().getHost().equals("download")) { //다운로드
                AMK = schemeUri.getQueryParameter("AMK");
                // Example: a URI with host download and query url=u&save_name=s starts
                // DownloadSettingActivity with extras down_url=u and down_save_name=s; absent
                // parameters arrive as null.
                URL = schemeUri.getQueryParameter("url");
                SAVENAME = schemeUri.getQueryParameter("save_name");

                Common.AMK = AMK;

                Intent i = new Intent(getApplicationContext(), DownloadSettingActivity.class);
                i.putExtra("down_url", URL);
                i.putExtra("down_save_name",SAVENAME);

                startActivity(i);
                finish();

            } else if(getIntent().getData().getHost().equals("streaming")) { //스트리밍

                String StreamingUrl = "";
                String name = "";
                String posttime = "";
                String code = "";
                String img_url = "";
                String post_img_url = "";

                AMK = schemeUri.getQueryParameter("AMK");
                StreamingUrl = schemeUri.getQueryParameter("url");
                name = schemeUri.getQueryParameter("title");
                posttime = schemeUri.getQueryParameter("soon_time");
                code = schemeUri.getQueryParameter("order_code");
                img_url = schemeUri.getQueryParameter("img_url");
                post_img_url = schemeUri.getQueryParameter("post_img_url");

                // 파라미터가 없는 경우도 있기 때문에 try catch 해준다
                try {
                    // With no is_ad parameter, getQueryParameter returns null and equals throws,
                    // which the empty catch absorbs. VOD_TYPE becomes "Y" only for is_ad=Y and
                    // otherwise stays "N".
                    String isAd = schemeUri.getQueryParameter("is_ad");
                    if (isAd.equals("Y")) VOD_TYPE = isAd;
                } catch (Exception e) {};

                Common.AMK = AMK;

                // The activity is set on the player before callLinkPlayer is handed the query
                // values and VOD_TYPE, and finish follows at once.
                Player.gi(this).setActivity(this);
                Player.gi(this).callLinkPlayer(null, StreamingUrl, name, posttime, code, img_url, post_img_url, VOD_TYPE);

                finish();

            } else if(getIntent().getData().getHost().equals("downloadbox")) { //다운로드 박스로의 이동
                AMK = schemeUri.getQueryParameter("AMK");

                Intent i = new Intent(getApplicationContext(), DownloadMainActivity.class);
                // DownloadMainActivity receives tap_type "2" here, the same value
                // WebviewModalActivity sends from its download box button.
                i.putExtra("tap_type", "2");
                Common.AMK = AMK;

                startActivity(i);
                finish();
            } else {
                Toast.makeText(this, "잘못된 호출 입니다", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(this, "잘못된 호출 입니다", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
