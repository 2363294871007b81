/*
 * GLSurfaceView that implements the renderer callbacks to drive a game controller, with
 * onDrawFrame running mGame.calc each frame while a controller is attached. mUsed becomes true
 * once a GL surface is created. finalize clears mUsed and drops the controller.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class SLOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private SLIGameViewCtrl mGame = null;
	private boolean mUsed = false;
    public SLOpenGLView(Context context,SLIGameViewCtrl game){
        super(context);
        mGame = game;
    }
    
    public boolean isUsed() {
    	return mUsed;
    }
    
	@Override public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("","onSurfaceChanged "+width+"/"+height);
	}
	
	@Override public void onResume() {
		super.onResume();
	}
	@Override public void onPause() {
		super.onPause();
	}
	
	@Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mUsed = true;
	}
	
	@Override public void onDrawFrame(GL10 gl) {
		if(mGame!=null) {
			mGame.calc();
		}
	}
    
    @Override
    synchronized public void finalize() {
    	mUsed = false;
    	mGame = null;
    }
}
