/*
 * Holds one download list row's position, download fields and status text alongside that row's
 * title, status, progress and delete views.
 */
package com.telnofen.plus.holder;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadDataHolder {
 
	public int pos; 
	public String down_url;
	public String down_save_name;
	public String status_msg;
	public TextView down_title_box;
	public TextView status_msg_box;
	public ProgressBar progress;
	public ImageButton btn_del;
}
