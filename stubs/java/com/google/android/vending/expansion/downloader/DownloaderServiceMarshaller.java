/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The service's side as the client reaches it. */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

	/** Sends the client's requests to the service's messenger. */
	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
