/*
 * Packs 8-bit channels into one int with red in the top byte and alpha in the lowest, the same
 * layout as the COLOR_ constants. The unpacked channels are kept alongside the packed value.
 */
package com.valvirio.android_googleplay.lib;

public class SLColor {
	public int		r;
	public int		g;
	public int		b;
	public int		a;
	public int		color;		// RGBA(8:8:8:8)


	public static final int COLOR_RED   = 0xff0000ff;
	public static final int COLOR_GREEN = 0x00ff00ff;
	public static final int COLOR_BLUE  = 0x0000ffff;
	public static final int COLOR_BLACK = 0x000000ff;
	public static final int COLOR_WHITE = 0xffffffff;


	public static SLColor[] CreateArray(int n)
	{
		SLColor[] obj = new SLColor[n];

		for (int i = 0; i < n; i++) {
			obj[i] = new SLColor();
		}

		return(obj);
	}


	public static int RGB(int r, int g, int b)
	{
		// Each channel is masked to 8 bits before it is shifted, and alpha is forced to 0xff; for
		// example, RGB(255, 128, 0) gives 0xff8000ff.
		int color = ((r&0xff)<<24) | ((g&0xff)<<16) | ((b&0xff)<<8) | 0xff;
		return(color);
	}
	public static int RGBA(int r, int g, int b, int a)
	{
		int color = ((r&0xff)<<24) | ((g&0xff)<<16) | ((b&0xff)<<8) | (a&0xff);
		return(color);
	}

	public SLColor()
	{
		set(0, 0, 0);
	}
	public SLColor(int r, int g, int b)
	{
		set(r, g, b);
	}
	public SLColor(int r, int g, int b, int a)
	{
		set(r, g, b, a);
	}
	public SLColor(int color)
	{
		set(color);
	}


	public void set(int r, int g, int b)
	{
		set(r, g, b, 255);
	}
	public void set(int r, int g, int b, int a)
	{
		// The fields are masked, so 256 is stored as 0, and color is packed from the same masked
		// bits, which keeps both forms in step.
		this.r = r & 0xff;
		this.g = g & 0xff;
		this.b = b & 0xff;
		this.a = a & 0xff;
		this.color = RGBA(r, g, b, a);
	}
	public void set(int color)
	{
		this.r = (color>>24)&0xff;
		this.g = (color>>16)&0xff;
		this.b = (color>>8)&0xff;
		this.a = (color)&0xff;
		this.color = color;
	}

	public void conv(float[] buf)
	{
		// Scales each channel to the range 0 to 1, so 128 becomes about 0.502; buf needs at least
		// four elements.
		buf[0] = this.r / 255.0f;
		buf[1] = this.g / 255.0f;
		buf[2] = this.b / 255.0f;
		buf[3] = this.a / 255.0f;
	}
	public void conv(byte[] buf)
	{
		buf[0] = (byte)(r & 0xff);
		buf[1] = (byte)(g & 0xff);
		buf[2] = (byte)(b & 0xff);
		buf[3] = (byte)(a & 0xff);
	}
}
