/*
 * Carries one download row's URL, save name and status text together with the views that show
 * them. DownloadService writes status messages into status_msg_box and an icon into
 * down_title_box.
 */
package com.telnofen.plus.downloader.holder;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadDataHolder {
    public String down_url;
    public String down_save_name;
    public String status_msg;
    public TextView down_title_box;
    public ProgressBar progress;
    public int pos;
    public TextView status_msg_box;
    public ImageButton btn_del;

}
