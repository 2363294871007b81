/*
 * Describes one sprite draw: destination position and size, source rectangle, depth and colour.
 * newArray builds an array of reset instances.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class SpriteVertex {
	public float dstX;
	public float dstY;
	public float srcX;
	public float srcY;
	public float srcWidth;
	public float srcHeight;
	public float dstWidth;
	public float dstHeight;
	public short depth;
	public Color2 color;

	public SpriteVertex() {
		// color is allocated before reset, because reset writes opaque white into it through
		// setPacked.
		color = new Color2();
		reset();
	}

	/**
	 * Each slot gets its own instance, so no two entries share a colour object.
	 */
	public static SpriteVertex[] newArray(int size) {
		SpriteVertex vertices[] = new SpriteVertex[size];
		for (int i = 0; i < size; i++)
			vertices[i] = new SpriteVertex();

		return vertices;
	}

	/**
	 * Zeroes position, source rectangle, sizes and depth, and sets the colour to opaque white.
	 */
	public void reset() {
		dstHeight = 0.0f;
		dstWidth = 0.0f;
		srcHeight = 0.0f;
		srcWidth = 0.0f;
		srcY = 0.0f;
		srcX = 0.0f;
		dstY = 0.0f;
		dstX = 0.0f;
		depth = 0;
		color.setPacked(Color2.packRgba(0xff, 0xff, 0xff, 0xff));
	}
}
