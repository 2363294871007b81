package com.valvirio.android_googleplay.dq3_gp;

/**
 * Mutable 3D vector with all parts zero until set.
 */
public class Vector3{
	public float x = 0;
	public float y = 0;
	public float z = 0;
	public Vector3(){}
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public Vector3(Vector3 v2){
		copyFrom(v2);
	}
	
	/**
	 * Copies values, leaving the two objects independent.
	 */
	public void copyFrom(Vector3 vec){
		set(vec.x, vec.y, vec.z);
	}
}
