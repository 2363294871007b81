/*
 * Canvas subclass that can erase everything to transparent, takes clip rectangles as origin plus
 * width and height, and draws text with y as the top of the text instead of its baseline.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public class ClearableCanvas extends Canvas {

	public ClearableCanvas () {
	}

	public ClearableCanvas (Bitmap aBitmap) {
		super(aBitmap);
	}

	private float[] matrix = new float[9];

	public void clear () {
		this.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	@Override
	public boolean clipRect (float left, float top, float width, float height) {
		// Turns a size into far edges: clipRect(10, 20, 30, 40) clips from (10, 20) to (40, 60).
		return super.clipRect(left, top, left + width, top + height);
	}

	@Override
	public void drawText (String text, float x, float y, Paint paint) {
		// Align and style are set on the caller's Paint and stay changed after the call.
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Ascent is negative, so subtracting it moves the baseline down by the font's ascent,
		// leaving y at the top of the text.
		super.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
	}
}
