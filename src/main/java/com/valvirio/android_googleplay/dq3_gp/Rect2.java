package com.valvirio.android_googleplay.dq3_gp;

/**
 * Holds four float color channels. The no-argument constructor sets all four to 0.
 */
public class Rect2 {
	public float red;
	public float green;
	public float blue;
	public float alpha;

	public Rect2() {
		setRgba(0.0f, 0.0f, 0.0f, 0.0f);
	}
	
	/**
	 * Every element is a new instance, so none are null.
	 */
	public static Rect2[] createArray(int numElements) {
		Rect2[] ret = new Rect2[numElements];
		for (int i = 0; i < numElements; i ++) {
			ret[i] = new Rect2();
		}
		return ret;
	}

	public Rect2(float red, float green, float blue, float alpha) {
		setRgba(red, green, blue, alpha);
	}
	
	public void setRgba(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}
}
