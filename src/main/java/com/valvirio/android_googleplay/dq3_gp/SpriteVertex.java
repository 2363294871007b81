package com.valvirio.android_googleplay.dq3_gp;

public class SpriteVertex {
	public float x0;
	public float y0;
	public float x1;
	public float y1;
	public float u0;
	public float v0;
	public float u1;
	public float v1;
	public short flags;
	public Color2 color;

	public SpriteVertex() {
		color = new Color2();
		reset();
	}

	/**
	 * Every slot holds its own new instance, so no array entry is null.
	 */
	public static SpriteVertex[] newArray(int size) {
		SpriteVertex aspritevertex[] = new SpriteVertex[size];
		for (int i = 0; i < size; i++)
			aspritevertex[i] = new SpriteVertex();

		return aspritevertex;
	}

	/**
	 * Zeroes geometry, UV and flags, and sets the colour to opaque white.
	 */
	public void reset() {
		v1 = 0.0f;
		u1 = 0.0f;
		v0 = 0.0f;
		u0 = 0.0f;
		y1 = 0.0f;
		x1 = 0.0f;
		y0 = 0.0f;
		x0 = 0.0f;
		flags = 0;
		color.setPacked(Color2.packRgba(0xff, 0xff, 0xff, 0xff));
	}
}
