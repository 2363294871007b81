package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class SLCanvas extends Canvas {
	private float[] mValue = new float[9];

	/**
	 * コンストラクタ
	 */
	public SLCanvas()
	{
	}

	public SLCanvas(final Bitmap bitmap)
	{
		super(bitmap);
	}

	public void setContext(Bitmap bitmap)
	{
		setBitmap(bitmap);
	}

	/**
	 * クリッピング処理（矩形）
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return
	 */
	public boolean clipRect(float x, float y, float w, float h)
	{
		// Takes width and height and turns them into the right and bottom edges for Canvas, e.g.
		// (10,20,30,40) clips to 10..40 by 20..80.
		return(super.clipRect(x, y, x + w, y + h));
	}

	/**
	 * クリッピング処理（ポリゴン）
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void clipRectEx(float x, float y, float w, float h)
	{
		// Builds four bands around the rectangle on a fixed 320x480 area, and clipPath then keeps
		// what lies inside those bands.
		final Path path = new Path();

		path.moveTo(0.0f, 0.0f);
		path.lineTo(x, 0.0f);
		path.lineTo(x, y+h);
		path.lineTo(0.0f, y+h);

		path.moveTo(x, 0.0f);
		path.lineTo(x, y);
		path.lineTo(320.0f, y);
		path.lineTo(320.0f, 0.0f);

		path.moveTo(x+w, y);
		path.lineTo(320.0f, y);
		path.lineTo(320.0f, 480.0f);
		path.lineTo(x+w, 480.0f);

		path.moveTo(0.0f, y+h);
		path.lineTo(x+w, y+h);
		path.lineTo(x+w, 480.0f);
		path.lineTo(0.0f, 480.0f);

		clipPath(path);
	}
	/**
	 * Clips to the polygon through the first num points; pos must hold at least num entries and
	 * num must be at least 1.
	 */
	public void clipRectEx(SLVec2[] pos, final int num)
	{
		final Path path = new Path();

		path.moveTo(pos[0].x, pos[0].y);
		for (int i = 1; i < num; i++) {
			path.lineTo(pos[i].x, pos[i].y);
		}

		clipPath(path);
	}

	/**
	 * クリア
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void clear(int x, int y, int w, int h)
	{
		// The coordinates are ignored and the whole bitmap is cleared to transparent.
		drawColor(0, PorterDuff.Mode.CLEAR);
	}
	public void clear()
	{
		drawColor(0, PorterDuff.Mode.CLEAR);
	}

	/**
	 * 描画処理（矩形：内部塗り）
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param paint
	 */
	public void drawFillRect(float x1, float y1, float x2, float y2, Paint paint)
	{
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		drawRect(x1, y1, x2, y2, paint);
	}

	public void drawText(String text, float x, float y, Paint paint)
	{
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Shifts down by the ascent so that y is the top of the text, not its baseline, e.g. an
		// ascent of -12 draws the baseline at y+12.
		float ofs = -paint.getFontMetrics().ascent;

		super.drawText(text, x, y+ofs, paint);
	}

	/**
	 * 描画処理（文字列）
	 * @param text
	 * @param x
	 * @param y
	 * @param paint
	 * @param dy
	 */
	public void drawTextEx(String text, float x, float y, Paint paint, float dy)
	{
		// Each character advances by text size plus dy.
		float px = paint.getTextSize() + dy;

		for (int i = 0; i < text.length(); i++) {
			String buf;

			buf = text.substring(i, i+1);

			drawText(buf, x, y, paint);
			x += px;
		}
	}

	/**
	 * 描画処理（絵）
	 * @param image
	 * @param paint
	 */
	public void drawImage(Bitmap image, Paint paint)
	{
		super.drawBitmap(image, 0.0f, 0.0f, paint);
	}

	/**
	 * 描画処理（絵）
	 * @param image
	 * @param alpha
	 * @param paint
	 */
	public void drawImage(Bitmap image, int alpha, Paint paint)
	{
		// The paint draws at the given alpha and keeps its own afterwards.
		int keep = paint.getAlpha();
		paint.setAlpha(alpha);
		super.drawBitmap(image, 0.0f, 0.0f, paint);
		paint.setAlpha(keep);
	}

	/**
	 * 描画処理（絵）
	 * @param image
	 * @param x
	 * @param y
	 * @param paint
	 */
	public void drawImage(Bitmap image, float x, float y, Paint paint)
	{
		super.drawBitmap(image, x, y, paint);
	}

	/**
	 * 描画処理（絵）
	 * @param image
	 * @param x
	 * @param y
	 * @param offx
	 * @param offy
	 * @param paint
	 */
	public void drawImage(Bitmap image, float x, float y, float offx, float offy, float w, float h, Paint paint)
	{
		// save and restore keep the clip and translation from reaching later draws; offx and offy
		// pick which part of the image shows in the w by h window.
		save();
		clipRect(x, y, w, h);
		translate(x-offx, y-offy);
		super.drawBitmap(image, 0.0f, 0.0f, paint);
		restore();
	}


	/**
	 * Must be called before getX or getY, which read the cached matrix values.
	 */
	public void updateValue()
	{
		getMatrix().getValues(mValue);
	}

	public float getX()
	{
		// Index 2 of the 3x3 matrix values is the x translation and index 5 is the y translation.
		return(mValue[Matrix.MTRANS_X]);
	}
	public float getY()
	{
		return(mValue[Matrix.MTRANS_Y]);
	}
}
