/*
 * Single-method callback contract that passes along one DownloaderData object.
 */
package com.telnofen.plus.listener;

import com.telnofen.plus.downloader.data.DownloaderData;

public interface OnNetworkErrorListener {
    void onNetworkErrorListener(DownloaderData downloaderData);
}
