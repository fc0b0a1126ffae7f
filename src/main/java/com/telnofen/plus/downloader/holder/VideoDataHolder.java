/*
 * Groups the views of one video row (title, message, image, progress bar and delete button) with
 * the row's position, as plain public fields.
 */
package com.telnofen.plus.downloader.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VideoDataHolder {
    public int pos;
    public TextView msg;
    public TextView title_box;
    public ImageButton btn_del;
    public ImageView sn_image;
    public ProgressBar soontime_progressBar;
}
