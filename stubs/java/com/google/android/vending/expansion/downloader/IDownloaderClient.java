/*
 * Stand-in for the Play expansion downloader library (com.google.android.vending.expansion.downloader),
 * which no reachable registry serves: only the members the program uses (README, "Stand-ins").
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The activity side of the downloader: told the service's messenger, the state and the progress. */
public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_CONNECTING = 3;
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	int STATE_PAUSED_WIFI_DISABLED = 10;
	int STATE_PAUSED_NEED_WIFI = 11;
	int STATE_PAUSED_ROAMING = 12;
	int STATE_PAUSED_NETWORK_SETUP_FAILURE = 13;
	int STATE_PAUSED_SDCARD_UNAVAILABLE = 14;
	int STATE_FAILED_UNLICENSED = 15;
	int STATE_FAILED_FETCHING_URL = 16;
	int STATE_FAILED_SDCARD_FULL = 17;
	int STATE_FAILED_CANCELED = 18;
	int STATE_FAILED = 19;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
