/*
 * Holds a camera's position, rotation, near and far clip planes and vertical field of view as
 * plain settable values; nothing here builds a view or projection from them.
 */
package com.valvirio.android_googleplay.lib;

public class SLCamera extends SLObject {
	/**
	 * Setters write into these two vectors and never replace them, so the camera never keeps a
	 * caller's vector.
	 */
	private SLVec3			mPos = new SLVec3();
	private SLVec3			mRotate = new SLVec3();

	private float			mNear;
	private float			mFar;
	private float			mFovy;

	public SLCamera()
	{
		init();
	}

	private void init()
	{
		// クリップ面の設定
		mNear = 1.0f;
		mFar = 100.0f;

		// 垂直画角の指定
		mFovy = 40.0f;
	}


	public void setPos(SLVec3 pos)
	{
		mPos.set(pos);
	}
	public void setPos(float x, float y, float z)
	{
		mPos.set(x, y, z);
	}
	public void setPosX(float x)
	{
		mPos.x = x;
	}
	public void setPosY(float y)
	{
		mPos.y = y;
	}
	public void setPosZ(float z)
	{
		mPos.z = z;
	}
	public SLVec3 getPos()
	{
		// Returns a new vector rather than mPos itself, so changing the result does not move the
		// camera.
		return(new SLVec3(mPos));
	}


	public void setRotate(SLVec3 rotate)
	{
		mRotate.set(rotate);
	}
	public void setRotate(float x, float y, float z)
	{
		mRotate.set(x, y, z);
	}
	public void setRotateX(float x)
	{
		mRotate.x = x;
	}
	public void setRotateY(float y)
	{
		mRotate.y = y;
	}
	public void setRotateZ(float z)
	{
		mRotate.z = z;
	}
	public SLVec3 getRotate()
	{
		return(new SLVec3(mRotate));
	}

	/**
	 * Near and far are stored as given, with no check on their order or sign.
	 */
	public void setNear(float near)
	{
		mNear = near;
	}
	public float getNear()
	{
		return(mNear);
	}

	public void setFar(float far)
	{
		mFar = far;
	}
	public float getFar()
	{
		return(mFar);
	}

	/*!
		垂直画角を設定する（デフォルトは４０度）

		@param		fovy		垂直画角の指定
	*/
	public void setFovy(float fovy)
	{
		mFovy = fovy;
	}
	public float getFovy()
	{
		return(mFovy);
	}
}
