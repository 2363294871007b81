/*
 * A plain float rectangle; createArray gives an array whose every slot holds a zeroed Rect2 rather
 * than null.
 */
package com.valvirio.android_googleplay.dq3_gp;

/**
 * Holds a rectangle's four float edges. The no-argument constructor sets all four to 0.
 */
public class Rect2 {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public Rect2() {
		set(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public static Rect2[] createArray(int numElements) {
		Rect2[] ret = new Rect2[numElements];
		for (int i = 0; i < numElements; i ++) {
			ret[i] = new Rect2();
		}
		return ret;
	}

	public Rect2(float left, float top, float right, float bottom) {
		set(left, top, right, bottom);
	}
	
	/**
	 * Stores the values as given; nothing checks that left <= right or top <= bottom.
	 */
	public void set(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
