/*
 * Plain holder for three setting strings; the download_alert argument is stored in
 * first_downloadbox.
 */
package com.telnofen.plus.Data;

public class SettingData {
	public String 	config_wifi_only;
	public String 	first_downloadbox;
	public String 	config_gcm;

	public SettingData(String wifi_only, String gcm, String download_alert){
		this.config_wifi_only = wifi_only;
		this.config_gcm = gcm;
		this.first_downloadbox = download_alert;
	}

}
