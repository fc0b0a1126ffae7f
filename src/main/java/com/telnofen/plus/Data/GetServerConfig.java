/*
 * Downloads the server's JSON config as soon as it is constructed and, if the server reports a
 * higher version code than the installed package, shows an update dialog two seconds later. The
 * constructor reads the URL from a string resource, loads the installed PackageInfo, creates the
 * HTTP client and then starts the request. The response is parsed into the ServerConfigData
 * singleton, and its info fields drive the comparison and the dialog.
 */
package com.telnofen.plus.Data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class GetServerConfig{
	private static final  String TAG  = BaseApplication.TAG;
	private Context ctx;
	private Activity act;
	/**
	 * This literal is replaced in the constructor by the config_url string resource before any
	 * request is made.
	 */
	private String surl = "https://ssl.moviehub.example/APPMoviehubCombine/getConfig?v=7";
	private AsyncHttpClient client;
	private PackageInfo pInfo = null;
	
	//---------------------------------------
	public GetServerConfig(Activity act){
		ctx = act.getApplicationContext();
		this.act = act;
		surl = ctx.getString(R.string.config_url);
		// Must run before getServer, because the success callback reads pInfo.versionCode; if the
		// package lookup fails, pInfo stays null.
		appInfo();
		client = new AsyncHttpClient();
		getServer();

	}
	//-----------------------------
	public void appInfo(){
		try {
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	//---------------------
	public void getServer(){
		try{
			RequestParams params = new RequestParams();
			client.get(surl, params, new JsonHttpResponseHandler() {
				public void onSuccess(int pStatusCode, Header[] pHeaders, JSONObject res){
					// False when result is not "success" or parsing throws; no dialog is shown
					// then.
					if(ServerConfigData.gi().set(res)){
						int version_code = pInfo.versionCode;
						final int version_new_code = Integer.parseInt(ServerConfigData.gi().info.version_code);
						final String update_msg = ServerConfigData.gi().info.update_msg;
						final String url = ServerConfigData.gi().info.update_url;
						final String compulsion_update = ServerConfigData.gi().info.compulsion_update;

						// Example: installed 7 and server "8" shows the dialog; equal or lower
						// does nothing.
						if(version_code < version_new_code){
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									AlertDialog.Builder alertdialog = new AlertDialog.Builder(act);
									alertdialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 하나를 클릭하였을 경우를 처리합니다.
											Uri uri = Uri.parse(url);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											act.startActivity(it);
											dialog.dismiss();
											// The activity closes after the update URL is opened.
											act.finish();
										}
									});
									// Only the exact string "Y" blocks the back button from
									// dismissing the dialog; any other value lets the user dismiss
									// it and carry on.
									if(compulsion_update.equals("Y")){
										alertdialog.setCancelable(false);
									}
									alertdialog.setMessage(update_msg);
									alertdialog.show();
								}
							}, 2000);
						}
					}
				}
				// A failed request is ignored, so the app continues with no config.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error,
						JSONObject errorResponse) {}
			});
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
}
