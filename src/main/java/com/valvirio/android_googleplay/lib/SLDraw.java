/*
 * Static drawing helpers that keep one shared paint for colour, line width and text size and pass
 * primitives on to SLRender3D. Each draw call reads the canvas matrix and adds only its
 * translation to the coordinates. Initialize sets anti-aliasing, black and width 1. Overloads that
 * take a colour or width store it in the shared paint, so it stays in force for later calls.
 */
package com.valvirio.android_googleplay.lib;

public class SLDraw {
	public static SLPaint		mPaint = new SLPaint();


	public static void Initialize()
	{
		mPaint.get().setAntiAlias(true);
		SetColor(0, 0, 0);
		SetLineWidth(1);
	}

	// 色設定
	public static void SetColor(int r, int g, int b)
	{
		mPaint.setColor(r, g, b);
	}
	public static void SetColor(int color)
	{
		mPaint.setColor(color);
	}

	// 線太さ設定
	public static void SetLineWidth(float width)
	{
		mPaint.setStrokeWidth(width);
	}

	// 線描画
	public static void DrawLine(SLCanvas canvas, float x1, float y1, float x2, float y2)
	{
		// This refreshes the cached matrix first, because getX and getY return what the last
		// updateValue read. For a canvas translated by (10, 20), a line from (0, 0) to (5, 5) is
		// drawn from (10, 20) to (15, 25).
		canvas.updateValue();

		float xx = canvas.getX();
		float yy = canvas.getY();

		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		// Colour is pushed on every call because DrawImage leaves the renderer's colour set to
		// white.
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(xx + x1, yy + y1, xx + x2, yy + y2);
	}
	public static void DrawLine(SLCanvas canvas, float x1, float y1, float x2, float y2, int color)
	{
		SetColor(color);

		canvas.updateValue();

		float xx = canvas.getX();
		float yy = canvas.getY();

		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(xx + x1, yy + y1, xx + x2, yy + y2);
	}
	public static void DrawLineEx(SLCanvas canvas, float x1, float y1, float x2, float y2, float lineWidth)
	{
		SetLineWidth(lineWidth);

		canvas.updateValue();

		float xx = canvas.getX();
		float yy = canvas.getY();

		SLRender3D.SetLineWidth(mPaint.getStrokeWidth());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawLine(xx + x1, yy + y1, xx + x2, yy + y2);
	}
	public static void DrawLineEx(SLCanvas canvas, float x1, float y1, float x2, float y2, int color, float lineWidth)
	{
		SetColor(color);
		// This sets the colour and then delegates, so both the colour and the width stay in the
		// shared paint afterwards.
		DrawLineEx(canvas, x1, y1, x2, y2, lineWidth);
	}

	// 矩形描画（何も描画しない）
	public static void DrawRect(SLCanvas canvas, float x, float y, float w, float h)
	{
	}
	/**
	 * Only the colour change has an effect here, and it persists in the shared paint for later
	 * calls.
	 */
	public static void DrawRect(SLCanvas canvas, float x, float y, float w, float h, int color)
	{
		SetColor(color);
		DrawRect(canvas, x, y, w, h);
	}
	public static void DrawRectEx(SLCanvas canvas, float x, float y, float w, float h, float lineWidth)
	{
		SetLineWidth(lineWidth);
		DrawRect(canvas, x, y, w, h);
	}
	public static void DrawRectEx(SLCanvas canvas, float x, float y, float w, float h, int color, float lineWidth)
	{
		SetColor(color);
		DrawRectEx(canvas, x, y, w, h, lineWidth);
	}

	public static void DrawFillRect(SLCanvas canvas, float x, float y, float w, float h)
	{
		canvas.updateValue();
		SLRender3D.SetColor(mPaint.getColor().color);
		// w and h pass through unchanged; only the corner is shifted by the canvas translation.
		SLRender3D.DrawFillRect(canvas.getX()+x, canvas.getY()+y, w, h);
	}
	public static void DrawFillRect(SLCanvas canvas, float x, float y, float w, float h, int color)
	{
		SetColor(color);
		DrawFillRect(canvas, x, y, w, h);
	}
	public static void DrawFillRectEx(SLCanvas canvas, float x, float y, float w, float h, float lineWidth)
	{
		SetLineWidth(lineWidth);
		DrawFillRect(canvas, x, y, w, h);
	}
	public static void DrawFillRectEx(SLCanvas canvas, float x, float y, float w, float h, int color, float lineWidth)
	{
		SetColor(color);
		DrawFillRectEx(canvas, x, y, w, h, lineWidth);
	}

	public static void DrawText(SLCanvas canvas, String str, float x, float y)
	{
		canvas.updateValue();
		SLRender3D.SetTextSize(mPaint.getTextSize());
		SLRender3D.SetColor(mPaint.getColor().color);
		SLRender3D.DrawText(str, canvas.getX() + x, canvas.getY() + y);
	}
	public static void DrawText(SLCanvas canvas, String str, float x, float y, int color)
	{
		SetColor(color);
		DrawText(canvas, str, x, y);
	}

	public static void DrawImage(SLCanvas canvas, final SLBitmap bmp, float x, float y)
	{
		canvas.updateValue();
		// Opaque white is set before the image and is not restored afterwards.
		SLRender3D.SetColor(SLColor.COLOR_WHITE);
		SLRender3D.DrawImage(bmp, canvas.getX() + x, canvas.getY() + y);
	}


	/* テキストサイズ(ポイントサイズ) */
	public static void SetTextSize(float size)
	{
		mPaint.setTextSize(size);
	}
}
