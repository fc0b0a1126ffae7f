/*
 * Holds one video row's position together with its thumbnail, message and title views, delete
 * button and progress bar.
 */
package com.telnofen.plus.holder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class VideoDataHolder {
	public ImageView sn_image;
	public int pos; 
	public TextView msg;
	public TextView title_box; 
	public ImageButton btn_del;
	public ProgressBar soontime_progressBar;
}
