/*
 * Holds an RGBA colour both as separate 0 to 255 channels and as one int packed red-high,
 * alpha-low. setRgb and setRgba keep both forms in step, and toFloats turns the channels into 0 to
 * 1 values.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class Color2 {
	public int red;
	public int green;
	public int blue;
	public int alpha;
	public int packed;

	public static Color2[] createArray (int count)
	{
		Color2[] colors = new Color2[count];
		for (int i = 0; i < count; i++) {
			colors[i] = new Color2();
		}
		return colors;
	}

	public void setRgb (int r, int g, int b)
	{
		this.setRgba(r, g, b, 0xFF);
	}

	public void setRgba (int r, int g, int b, int a)
	{
		// Channels are masked here, and packRgba masks again, so setRgba(256, 0, 0, 255) stores
		// red 0 and packed 0x000000FF.
		this.red = r & 0xFF;
		this.green = g & 0xFF;
		this.blue = b & 0xFF;
		this.alpha = a & 0xFF;
		this.packed = packRgba(r, g, b, a);
	}

	public Color2 () {
		setRgb(0, 0, 0);
	}

	public Color2 (int r, int g, int b) {
		setRgb(r, g, b);
	}

	public void toFloats (float[] out) {
		// out needs at least four elements; alpha 255 becomes 1.0f.
		out[0] = red / 255.0f;
		out[1] = green / 255.0f;
		out[2] = blue / 255.0f;
		out[3] = alpha / 255.0f;
	}

	public void setPacked (int inPacked) {
		// Arithmetic shift is safe because of the mask: 0xFF8000FF gives red 255, green 128, blue
		// 0, alpha 255.
		red = (inPacked >> 24) & 255;
		green = (inPacked >> 16) & 255;
		blue = (inPacked >> 8) & 255;
		alpha = inPacked & 255;
		packed = inPacked;
	}

	public static int packRgb (int r, int g, int b) {
		// Alpha is always 0xFF, so packRgb(255, 128, 0) is 0xFF8000FF.
		return ((r & 0xFF) << 24) | ((g & 0xFF) << 16) | ((b & 0xFF) << 8) | 0xFF;
	}

	public static int packRgba (int r, int g, int b, int a) {
		return ((r & 0xFF) << 24) | ((g & 0xFF) << 16) | ((b & 0xFF) << 8) | (a & 0xFF);
	}
}
