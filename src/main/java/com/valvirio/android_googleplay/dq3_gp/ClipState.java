/*
 * Bundles one Android Paint with a Color2 and a FontInfo built on that Paint, so color, text size
 * and stroke width are set in one place and kept in step. Each color setter updates the Color2,
 * refreshes a four-float copy of it, pushes the channels to the Paint, and reports whether the
 * packed value changed.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Paint;

public class ClipState extends StringHolder {
	
	private Paint paint = new Paint();
	private Color2 color = new Color2();
	private FontInfo font;
	private float[] argbBuffer = new float[4];
	
	public ClipState() {
		paint.reset();
		paint.setAntiAlias(true);
		// The FontInfo is handed the Paint only after reset and anti-aliasing have been applied.
		font = new FontInfo(paint);
		paint.setStrokeWidth(1.0f);
		// Fills argbBuffer from the default Color2, so it matches color before any setter runs.
		color.toFloats(argbBuffer);
		getPaint().setFakeBoldText(true);
	}
	
	public boolean setColorRgb(int r, int g, int b) {
		int prev = color.packed;
		color.setRgb(r, g, b);
		color.toFloats(argbBuffer);
		paint.setARGB(color.alpha, color.red, color.green, color.blue);
		// True only when the packed value differs; setting the same RGB twice returns false the
		// second time.
		return prev != color.packed;
	}
	
	public void setTextSize(float size) {
		paint.setTextSize(size);
		font.setTextSize(size);
	}
	
	public Paint getPaint() {
		return paint;
	}
	
	public Color2 getColor() {
		return color;
	}
	
	public FontInfo getFont() {
		return font;
	}
	
	public float getFontOffset() {
		return font.getOffset();
	}
	
	public float getTextSize() {
		return paint.getTextSize();
	}
	
	public FontInfo getScaledFont() {
		return font.getScaledFont();
	}
	
	public boolean setColorArgb(int a, int r, int g, int b) {
		int prev = color.packed;
		color.setRgba(a, r, g, b);
		color.toFloats(argbBuffer);
		paint.setARGB(color.alpha, color.red, color.green, color.blue);
		return prev != color.packed;
	}
	
	public boolean setColorPacked(int argb) {
		int prev = color.packed;
		color.setPacked(argb);
		color.toFloats(argbBuffer);
		paint.setARGB(color.alpha, color.red, color.green, color.blue);
		return prev != color.packed;
	}
	
	public void setStrokeWidth(float size) {
		paint.setStrokeWidth(size);
	}
}
