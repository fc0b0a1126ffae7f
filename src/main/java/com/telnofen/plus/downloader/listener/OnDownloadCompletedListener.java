/*
 * Single no-argument callback signalling that a download completed.
 */
package com.telnofen.plus.downloader.listener;

public interface OnDownloadCompletedListener {

	public void onDownloadCompletedListener();

}
