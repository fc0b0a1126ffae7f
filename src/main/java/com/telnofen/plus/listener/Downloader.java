/*
 * Lets a downloader take a listener told when a file finishes, with its item and result code, or
 * when cancelled.
 */
package com.telnofen.plus.listener;

import com.telnofen.plus.Data.DownloaderData;

public interface Downloader {

	public void setOnDownloadFileCompletedListener(
			OnDownloadFileCompletedListener downloadFileCompletedListener);
	 

	public interface OnDownloadFileCompletedListener {
		void onDownloadFileCompleted(DownloaderData item, int result); 
		void onDownloadCancel();
	}
}
