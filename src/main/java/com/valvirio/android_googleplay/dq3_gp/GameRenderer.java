/*
 * A GLSurfaceView that is its own Renderer: each frame drawn calls calc on the SLIGameViewCtrl
 * passed in, and surface creation marks the view ready.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLIGameViewCtrl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {
    private SLIGameViewCtrl ticker = null;
	private boolean bReady = false;
	
	public GameRenderer(Context context, SLIGameViewCtrl ticker) {
		super(context);
		this.ticker = ticker;
	}

	public boolean isSurfaceReady() {
		return bReady;
	}
	
	@Override
	public synchronized void finalize() {
		// With ticker cleared, any later onDrawFrame returns at once without calling calc.
		bReady = false;
		ticker = null;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (this.ticker == null) {
			return;
		}
		this.ticker.calc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("", "onSurfaceChanged " + width + "/" + height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// isSurfaceReady reports true from here on; only finalize sets it back to false.
		bReady = true;
	}
}
