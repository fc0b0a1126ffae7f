/*
 * Callback told with a VideoData when a download box changes.
 */
package com.telnofen.plus.listener;

import com.telnofen.plus.Data.VideoData;

public interface OnDownloadBoxChangedListener {

	void onDownloadBoxChanged(VideoData video);
}
