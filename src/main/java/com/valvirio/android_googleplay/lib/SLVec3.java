/*
 * Mutable three-float vector; the copy constructor and set(SLVec3) copy each field from the
 * source.
 */
package com.valvirio.android_googleplay.lib;

public class SLVec3{
	public float x = 0;
	public float y = 0;
	public float z = 0;
	public SLVec3(){}
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	public SLVec3(SLVec3 vec){
		set(vec);
	}
	
	public void set(SLVec3 vec){
		set(vec.x, vec.y, vec.z);
	}
}
