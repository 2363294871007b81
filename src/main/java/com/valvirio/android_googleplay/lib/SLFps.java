package com.valvirio.android_googleplay.lib;

/**
 * Frame pacing: fpsWait() holds the render thread to one frame period per frame, and
 * getFrameRatio() gives how many 60 fps steps one frame stands for.
 */
public class SLFps
{
	private final int mFps;
	private final long mPeriod;
	private long mNext = 0;
	/** 直前のフレームの処理時間(ms). */
	private volatile int mTime = 0;

	public SLFps( int fps )
	{
		mFps = fps;
		mPeriod = 1000 / fps;
	}

	/** 前のフレームから1フレーム分の時間が経つまで待ちます. */
	public void fpsWait()
	{
		long now = System.currentTimeMillis();
		if( mNext > now )
		{
			try
			{
				Thread.sleep( mNext - now );
			}
			catch( InterruptedException e )
			{
			}
			now = mNext;
		}
		mNext = now + mPeriod;
	}

	public void setTime( int ms )
	{
		mTime = ms;
	}

	/** 60fps基準のフレーム倍率 (30fpsで2.0). */
	public float getFrameRatio()
	{
		return 60.0f / mFps;
	}
}
