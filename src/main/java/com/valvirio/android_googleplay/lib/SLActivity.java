package com.valvirio.android_googleplay.lib;

import android.app.Activity;

/**
 * Activity base of the game: lets the GL thread hand work to the UI thread.
 */
public class SLActivity extends Activity
{
	public void PostRunnable( Runnable r )
	{
		runOnUiThread( r );
	}
}
