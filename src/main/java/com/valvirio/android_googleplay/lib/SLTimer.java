/*
 * Wraps a frame counter whose ratio comes from an SLFps. Each set fixes the maximum and the
 * direction and leaves the counter paused until start().
 */
package com.valvirio.android_googleplay.lib;

public class SLTimer extends SLFrameCtrl {
	/** FPS管理クラスへのインスタンス. */
	protected SLFps mFpsObj = null;

	
	public SLTimer(SLFps fpsObj){
		setFpsObj(fpsObj);
	}
	
	public void setFpsObj(SLFps fpsObj){
		mFpsObj = fpsObj;
//		フレーム倍率はFPSインスタンスから取得する.
		setFrameRatio(mFpsObj.getFrameRatio());
		setPause(true);
	}
	
	/** フレームをセットするが、スピードも同時にセットする. 通常はカウントUP, bRvs指定時はカウントDOWN */
	public SLTimer set(float frame, boolean bRvs){
		setFrameMax(frame);
		if( bRvs ){
			setSpeed(-1);
		}
		else{
			setSpeed(1);
		}
		set();
		setPause(true);
		
		return this;
	}
	
	/** 秒基準でフレームセット. この際も → set() と同じく初速度はセット. */
	public SLTimer setSec(float second, boolean bRvs){
		// Uses 60 frames per second, so 2.5 seconds becomes 150 frames.
		return set(60.0f * second, bRvs);
	}
	
	public void start(){
		setPause(false);
	}
	
	public float getRatio(){
		// For example, frame 30 of 150 gives 0.2.
		return mFrame / mFrameMax;
	}
}
