/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

import java.io.File;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** The client's side: its stub, a proxy to a client's messenger, and the start of the service. */
public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final int MSG_ONSERVICECONNECTED = 12;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** A stub whose messenger hands the service's messages to the client on the main thread. */
	public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case MSG_ONDOWNLOADSTATE_CHANGED:
					client.onDownloadStateChanged(msg.arg1);
					break;
				case MSG_ONDOWNLOADPROGRESS:
					client.onDownloadProgress((DownloadProgressInfo)msg.obj);
					break;
				case MSG_ONSERVICECONNECTED:
					client.onServiceConnected(msg.replyTo);
					break;
				}
			}
		});
		return new IStub() {
			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				DownloaderService.connect(messenger);
			}

			public void disconnect(Context c)
			{
				DownloaderService.disconnect(messenger);
			}
		};
	}

	/** What the service calls on a client: sent as messages to the client's stub. */
	public static IDownloaderClient CreateProxy(final Messenger client)
	{
		return new IDownloaderClient() {
			public void onServiceConnected(Messenger m)
			{
				Message msg = Message.obtain(null, MSG_ONSERVICECONNECTED);
				msg.replyTo = m;
				send(msg);
			}

			public void onDownloadStateChanged(int newState)
			{
				send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			}

			public void onDownloadProgress(DownloadProgressInfo progress)
			{
				send(Message.obtain(null, MSG_ONDOWNLOADPROGRESS, progress));
			}

			private void send(Message msg)
			{
				try {
					client.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * NO_DOWNLOAD_REQUIRED when the package's main expansion file is delivered; else starts the
	 * service (its licence check comes first) with the notification's intent and returns
	 * LVL_CHECK_REQUIRED. The library takes the file list from the licence response, which never
	 * comes here, so the file is named by the package's version code.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
		if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	/** The same, for an alarm's intent that carries the notification's intent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		PendingIntent pending = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
		return startDownloadServiceIfRequired(context, pending, serviceClass);
	}
}
