/*
 * Steps a frame value between a minimum and a maximum, forward when speed is zero or more and
 * backward when it is negative. It clamps at the end and counts each arrival there. The step is
 * frameRatio times speed, cached in mStepFrame. Call set to rewind, then call update once per tick
 * and read isEnd or getLoopCnt.
 */
package com.valvirio.android_googleplay.lib;

public class SLFrameCtrl extends SLObject {
	public static final int		FLAG_DEFAULT				= (0);
	public static final int		FLAG_LOOP					= (1<<0);

	/// フレーム刻み(FRAME_RATIO * SPEED)
	protected float				mStepFrame;

	/// 現在のフレーム
	protected float				mFrame;

	/// フレームレンジの開始値
	protected float				mFrameMin;
	//! フレームレンジの終了値
	protected float				mFrameMax;

	/// フレーム刻み
	protected float				mFrameRatio;

	/// 再生速度
	protected float				mSpeed;

	/// 再生ループカウント
	protected int				mLoopCnt;
	//! ポーズフラグ
	protected boolean			mPause;

	//! 状態フラグ
	protected short				mFlag;


	public SLFrameCtrl()
	{
		init();
	}

	private void init()
	{
		_init();
	}

	private void _init()
	{
		mLoopCnt = 0;
		mFrame = 0.0f;
		mFrameMin = 0.0f;
		mFrameMax = 0.0f;
		mPause = false;
		mFlag = FLAG_DEFAULT;
		setFrameRatio(1.0f, false);
		setSpeed(1.0f, false);
		updateStepFrame();
	}


	public boolean update()
	{
		if (!mPause) {
			float oldFrame = mFrame;
			boolean ck = true;

			if ((mFlag & FLAG_LOOP) != 0) {
				// ループ再生
				if (mSpeed >= 0.0f) {
					// When looping, a frame that sits exactly on the end is wrapped and then
					// stepped, so with min 0, max 2 and step 1 the frames run 0, 1, 2, 1, 2.
					if (mFrame == mFrameMax) {
						mFrame = mFrameMin;
						ck = true;
					}
				} else {
					if (mFrame == mFrameMin) {
						mFrame = mFrameMax;
						ck = true;
					}
				}
			}

			if (ck) {
				mFrame += mStepFrame;
			}

			// Overshoot is clamped to the exact end value, and the equality tests depend on that.
			// The count rises only when the frame actually moved onto the end, so a finished
			// counter that does not loop stops counting.
			if (mSpeed >= 0.0f) {
				if (mFrame >= mFrameMax) {
					mFrame = mFrameMax;

					if (mFrame > oldFrame) {
						mLoopCnt++;
					}
				}
			} else if (mSpeed < 0.0f){
				if (mFrame <= mFrameMin) {
					mFrame = mFrameMin;

					if (mFrame < oldFrame) {
						mLoopCnt++;
					}
				}
			}
		}

		return(isEnd());
	}

	public boolean isEnd()
	{
		boolean ck = false;

		// A looping counter never reports an end; use getLoopCnt to track passes.
		if ((mFlag & FLAG_LOOP) == 0) {
			// ループ再生じゃない
			if (mSpeed >= 0.0f) {
				if (mFrame == mFrameMax) {
					ck = true;
				}
			} else {
				if (mFrame == mFrameMin) {
					ck = true;
				}
			}
		}

		return(ck);
	}

	public int getLoopCnt()
	{
		return(mLoopCnt);
	}


	/**
	 * The sign of speed picks the start end here, so set the speed before calling this.
	 */
	public void set()
	{
		if (mSpeed >= 0.0f) {
			setFrame(mFrameMin);
		} else {
			setFrame(mFrameMax);
		}

		mLoopCnt = 0;
	}

	public void setPause(boolean flag)
	{
		mPause = flag;
	}
	public boolean isPause()
	{
		return(mPause);
	}

	protected void updateStepFrame()
	{
		mStepFrame = mFrameRatio * mSpeed;
	}


	public void setFrame(float frame)
	{
		mFrame = frame;
	}
	public float getFrame()
	{
		return(mFrame);
	}

	public void setFrameMin(float frame)
	{
		mFrameMin = frame;
	}
	public float getFrameMin()
	{
		return(mFrameMin);
	}

	public void setFrameMax(float frame)
	{
		mFrameMax = frame;
	}
	public float getFrameMax()
	{
		return(mFrameMax);
	}


	public void setSpeed(float speed)
	{
		setSpeed(speed, true);
	}
	/**
	 * With false, mStepFrame keeps the old step until updateStepFrame runs, as _init relies on.
	 */
	public void setSpeed(float speed, boolean flag)
	{
		mSpeed = speed;
		if (flag) {
			updateStepFrame();
		}
	}
	public float getSpeed()
	{
		return(mSpeed);
	}


	public void setFrameRatio(float ratio)
	{
		setFrameRatio(ratio, true);
	}
	public void setFrameRatio(float ratio, boolean flag)
	{
		mFrameRatio = ratio;
		if (flag) {
			updateStepFrame();
		}
	}


	public void setLoop(boolean flag)
	{
		if (flag) {
			mFlag |= FLAG_LOOP;
		} else {
			mFlag &= ~FLAG_LOOP;
		}
	}
}


/*EOF*/
