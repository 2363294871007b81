package com.valvirio.android_googleplay.dq3_gp;

/**
 * Mutable 2D vector; subtract and add change this instance and return it for chaining.
 */
public class Vector2 {
	public static Vector2[] createArray(int num){
		Vector2[] array = new Vector2[num];
		for(int i = 0;i < num;++i){
			array[i] = new Vector2();
		}
		return array;
	}
	
	/**
	 * Copies the values, so later changes to vec do not affect this one.
	 */
	public void copyFrom(Vector2 vec){
		set(vec.x, vec.y);
	}

	public Vector2 subtract(Vector2 other) {
		set(x - other.x, y - other.y);
		return this;
	}

	public Vector2(float x2, float y2) {
		set(x2, y2);
	}

	public void set(float x2, float y2) {
		x = x2;
		y = y2;
	}

	public Vector2 add(Vector2 other) {
		set(x + other.x, y + other.y);
		return this;
	}

	public Vector2(Vector2 p) {
		copyFrom(p);
	}

	public Vector2() {
	}

	public float x = 0;
	public float y = 0;
}
