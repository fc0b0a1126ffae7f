/*
 * Callback handed the DownloaderData item whose download is starting.
 */
package com.telnofen.plus.listener;

import com.telnofen.plus.Data.DownloaderData;

public interface OnStartDownloadListener {

	void onStartDownload(DownloaderData item);
}
