package com.valvirio.android_googleplay.lib;

/**
 * Mutable 2D vector; sub and add change this instance and return it for chaining; the static Sub
 * returns a new vector.
 */
public class SLVec2 {
	public static SLVec2[] CreateArray(int num){
		SLVec2[] array = new SLVec2[num];
		for(int i = 0;i < num;++i){
			array[i] = new SLVec2();
		}
		return array;
	}
	
	/**
	 * Copies the values, so later changes to vec do not affect this one.
	 */
	public void set(SLVec2 vec){
		set(vec.x, vec.y);
	}

	public SLVec2 sub(SLVec2 other) {
		set(x - other.x, y - other.y);
		return this;
	}

	/**
	 * Returns a new vector a - b; a and b are left unchanged.
	 */
	public static SLVec2 Sub(SLVec2 a, SLVec2 b) {
		return new SLVec2(a.x - b.x, a.y - b.y);
	}

	public SLVec2(float x2, float y2) {
		set(x2, y2);
	}

	public void set(float x2, float y2) {
		x = x2;
		y = y2;
	}

	public SLVec2 add(SLVec2 other) {
		set(x + other.x, y + other.y);
		return this;
	}

	public SLVec2(SLVec2 p) {
		set(p);
	}

	public SLVec2() {
	}

	public float x = 0;
	public float y = 0;
}
