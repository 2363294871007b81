/*
 * Matrix stack over android.opengl.Matrix. mNowMtx is always the last entry of mList, and the
 * transform methods change it in place. pushMatrix stacks a copy of it, popMatrix returns to the
 * previous entry but never removes the bottom one, and get hands out the live array.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.Matrix;

import java.util.ArrayList;

public class SLMatrix extends SLObject {
	protected ArrayList<float[]> mList = new ArrayList<float[]>();
	protected float[] mNowMtx = null;
	
	public SLMatrix() {
		init();
	}
	private void init() {
		_init();
	}
	private void _init() {
		mList.clear();
		mNowMtx = new float[16];
		mList.add(mNowMtx);
		Matrix.setIdentityM(mNowMtx, 0);
		identity();
	}
	final public void identity() {
		Matrix.setIdentityM(mNowMtx, 0);
	}
	final public void invert() {
		Matrix.invertM(mNowMtx, 0, mNowMtx, 0);
	}
	
	public void pushMatrix() {
		float[] ary = new float[16];
		System.arraycopy(mNowMtx,0,ary,0,16);
		mNowMtx = ary;
		mList.add(mNowMtx);
	}
	public void popMatrix() {
		if(mList.size()>1) {
			mList.remove(mList.size()-1);
			mNowMtx = mList.get(mList.size()-1);
		}
	}
	
    final public void translate(float x,float y,float z) {
   		Matrix.translateM(mNowMtx, 0, x, y, z);
    }
    final public void rotate(float deg,float x,float y,float z) {
    	Matrix.rotateM(mNowMtx, 0, deg, x, y, z);
    }
    final public void scale(float x,float y,float z) {
    	Matrix.scaleM(mNowMtx, 0, x, y, z);
    }
    /**
     * frustumM and orthoM overwrite the top matrix with a projection, whereas translate, rotate
     * and scale multiply into it.
     */
    final public void frustum(float left, float right, float bottom, float top, float near, float far) {
    	Matrix.frustumM(mNowMtx, 0, left, right, bottom, top, near, far);
    }
    final public void ortho(float left, float right, float bottom, float top, float near, float far) {
    	Matrix.orthoM(mNowMtx, 0, left, right, bottom, top, near, far);
    }

    public float[] get() {
    	return mNowMtx;
    }
}
