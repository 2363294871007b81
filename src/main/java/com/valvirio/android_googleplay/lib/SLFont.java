/*
 * Describes a font by size and registered name, with static defaults and a registry that gives
 * each distinct name a fixed index. Every font built without its own Paint shares the static
 * gPaint, so setSize on one font changes the text size, typeface and stroke for all of them.
 * getFontName and getFontIndex fall back to the default when no name was set.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

public class SLFont extends SLObject {
	static final float		DEFAULT_FONT_SIZE = 14.0f;

	private static int			gDefaultFontIdx;
	private static int			gNameListCnt;
	private static Paint		gPaint = new Paint();
	private static String		gDefaultFontName = "";
	private static float		gDefaultFontSize = DEFAULT_FONT_SIZE;
	private static String[]	gNameList = new String[256];

	private Paint mPaint;
	private boolean mIsShare = true;
	private int mFontIdx;
	private String mFontName;
	public float pointSize;
	public float lineHeight;
	private float mHeight;
	private float mLeading;
	private SLFont mpFont;

	public static void Initialize()
	{
		gDefaultFontSize = DEFAULT_FONT_SIZE;
		// Resetting the count restarts indices at 0, so the empty default name registered next
		// takes index 0.
		gNameListCnt = 0;
		gDefaultFontIdx = -1;
		SetDefaultFontName("");
	}

	public static String GetDefaultFontName()
	{
		return(new String(gDefaultFontName));
	}
	public static float GetDefaultFontSize()
	{
		return(gDefaultFontSize);
	}
	public static void SetDefaultFontName(String name)
	{
		gDefaultFontIdx = SetNameList(name);
		gDefaultFontName = new String(name);
	}
	public static void SetDefaultFontSize(float size)
	{
		gDefaultFontSize = size;
	}


	public static int GetNameIndex(String name)
	{
		int ret = -1;

		for (int i = 0; i < gNameListCnt; i++) {
			if (name.equals(gNameList[i])) {
				ret = i;
				break;
			}
		}
		return(ret);
	}
	private static int SetNameList(String name)
	{
		int idx = GetNameIndex(name);

		if (idx == -1) {
			idx = gNameListCnt;
			gNameList[idx] = new String(name);
			// Repeated names return their existing index; a 257th distinct name throws
			// ArrayIndexOutOfBoundsException.
			gNameListCnt++;
		}
		return(idx);
	}


	public SLFont()
	{
		mPaint = gPaint;
		mFontIdx = -1;
		mFontName = null;
		setSize(DEFAULT_FONT_SIZE);
		mLeading = 0.0f;
		mpFont = this;
	}

	public SLFont(String fontName)
	{
		mPaint = gPaint;
		mFontIdx = -1;

		setSize(gDefaultFontSize);

		setFontName(fontName);

		mLeading = 0.0f;
		mpFont = this;
	}

	public SLFont(float size)
	{
		mPaint = gPaint;
		mFontIdx = -1;
		mFontName = null;
		mLeading = 0.0f;
		setSize(size);
		mpFont = this;
	}

	public SLFont(String fontName, float size)
	{
		mPaint = gPaint;
		mFontIdx = -1;

		setFontName(fontName);

		mLeading = 0.0f;

		setSize(size);

		mpFont = this;
	}

	public SLFont(Paint paint)
	{
		mPaint = paint;
		mFontIdx = -1;
		mFontName = null;
		setSize(DEFAULT_FONT_SIZE);
		mLeading = 0.0f;
		mpFont = this;
		// setSize ran above while mIsShare was still true, so the supplied paint got
		// DEFAULT_FONT_SIZE; later setSize calls leave its text size alone.
		mIsShare = false;
	}


	public void setSize(float size)
	{
		pointSize = size;

		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mPaint.setStrokeWidth(0.125f);
		// 共有ペイントのときだけ文字サイズを変更する
		if (mIsShare) {
			mPaint.setTextSize(size);
		}

		// Height is bottom minus top, and lineHeight also adds leading, both measured at the
		// paint's current size and stored, so later changes to a shared paint do not update them.
		mHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;

		lineHeight = mHeight + mPaint.getFontMetrics().leading;
	}
	public float getSize()
	{
		return(pointSize);
	}

	public SLFont getFont()
	{
		return(mpFont);
	}

	public float getOffset()
	{
		return(-mLeading);
	}

	public float getHeight()
	{
		return(mHeight);
	}

	public final Paint paint()
	{
		return(mPaint);
	}

	public String getFontName()
	{
		return (mFontName == null) ? new String(gDefaultFontName) : new String(mFontName);
	}
	public boolean setFontName(String name)
	{
		mFontIdx = SetNameList(name);
		mFontName = new String(name);
		return(true);
	}
	public int getFontIndex()
	{
		// A font without its own name reports the default index, which follows later
		// SetDefaultFontName calls.
		return (mFontName == null) ? gDefaultFontIdx : mFontIdx;
	}
}
