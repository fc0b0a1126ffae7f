/*
 * Lets a downloader report each finished file with an integer result, or a cancel. DownloadService
 * implements the listener.
 */
package com.telnofen.plus.downloader.listener;

import com.telnofen.plus.downloader.data.DownloaderData;

public interface Downloader {

	void setOnDownloadFileCompletedListener(OnDownloadFileCompletedListener listener);

	interface OnDownloadFileCompletedListener {
		public void onDownloadFileCompleted(DownloaderData item, int result);

		public void onDownloadCancel();
	}
}
