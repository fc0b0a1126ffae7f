/*
 * Single callback that delivers the VideoData of a changed download box.
 */
package com.telnofen.plus.downloader.listener;

import com.telnofen.plus.downloader.data.VideoData;

public interface OnDownloadBoxChangedListener {

	public void onDownloadBoxChanged(VideoData videoData);

}
