/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader.impl;

import java.util.ArrayList;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The download service. Started, it asks the licence server first; the licence server's stand-in
 * always refuses, so no download starts: the clients are told STATE_FAILED_UNLICENSED and the
 * service stops. No notification, no alarm. Clients connect in-process (the library binds them).
 */
public abstract class DownloaderService extends Service
{
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/** The process's download state: STATE_IDLE until a licence check ran. */
	private static int sState = IDownloaderClient.STATE_IDLE;
	private static final ArrayList<Messenger> sClients = new ArrayList<Messenger>();

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/** Connects a client's stub; the client is told the service's messenger, which answers a client update with the state. */
	public static void connect(Messenger client)
	{
		sClients.add(client);
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
					DownloaderClientMarshaller.CreateProxy(msg.replyTo).onDownloadStateChanged(sState);
				}
			}
		});
		DownloaderClientMarshaller.CreateProxy(client).onServiceConnected(service);
	}

	public static void disconnect(Messenger client)
	{
		sClients.remove(client);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The licence check: refused.
		sState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		for (Messenger client : sClients) {
			DownloaderClientMarshaller.CreateProxy(client).onDownloadStateChanged(sState);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
