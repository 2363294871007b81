/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The client's end of the connection to the download service. */
public interface IStub
{
	Messenger getMessenger();

	void connect(Context c);

	void disconnect(Context c);
}
