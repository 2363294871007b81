/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The service side as the client sees it (through DownloaderServiceMarshaller.CreateProxy). */
public interface IDownloaderService
{
	/** Tells the service the client's messenger; the service answers with its current state. */
	void onClientUpdated(Messenger clientMessenger);
}
