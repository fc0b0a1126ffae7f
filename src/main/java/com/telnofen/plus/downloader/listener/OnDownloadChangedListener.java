/*
 * DownloadService calls this with the item after it completes or is cancelled.
 */
package com.telnofen.plus.downloader.listener;

import com.telnofen.plus.downloader.data.DownloaderData;

public interface OnDownloadChangedListener {

	public void onDownloadChanged(DownloaderData item);

}
