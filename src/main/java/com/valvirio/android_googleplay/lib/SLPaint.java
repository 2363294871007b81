/*
 * Wraps an anti-aliased Android Paint, together with an SLColor, a float copy of that color for
 * GL, and an SLFont built on the same Paint. Each setColor overload updates the SLColor, refreshes
 * the float buffer and the Paint's ARGB, and reports whether the packed color changed. setTextSize
 * keeps the Paint and font sizes in step.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Paint;

public class SLPaint extends SLObject {
	private Paint			mPaint = new Paint();
	private SLColor			mColor = new SLColor();
	private float[]			mColorBuf = new float[4];
	private SLFont			mpFont;
    
	public SLPaint() {
		mPaint.reset();
		mPaint.setAntiAlias(true);

    	//フォント名称
		mpFont = new SLFont(mPaint);
		mPaint.setStrokeWidth(1);
		mColor.conv(mColorBuf);
    	//フォント名称各種設定
		get().setFakeBoldText(true);
	}

	public SLColor getColor() {
		return mColor;
	}
	public Paint get() {
		return mPaint;
	}
	
	
	//色の設定
	public boolean setColor(SLColor color) {
		return setColor(color.color);
	}	
	public boolean setColor(int r,int g,int b) {
		// col keeps the packed value from before set, so the result is true only when mColor.color
		// changed.
		int col = mColor.color;
		mColor.set(r, g, b);
		mColor.conv(mColorBuf);
		mPaint.setARGB(mColor.a , mColor.r ,mColor.g , mColor.b );
		return col!=mColor.color;
	}
	//色の設定
	public boolean setColor(int r,int g,int b,int a) {
		int col = mColor.color;
		mColor.set(r, g, b, a);
		mColor.conv(mColorBuf);
		mPaint.setARGB(mColor.a , mColor.r ,mColor.g , mColor.b );
		return col!=mColor.color;
	}
	public boolean setColor(int color) {
		int col = mColor.color;
		mColor.set(color);
		mColor.conv(mColorBuf);
		mPaint.setARGB(mColor.a , mColor.r ,mColor.g , mColor.b );
		return col!=mColor.color;
	}
	//線の太さ設定
	public void setStrokeWidth(float width) {
		mPaint.setStrokeWidth(width);
	}
	
	public float getStrokeWidth() {
		return mPaint.getStrokeWidth();
	}
	
	//色のFloatバッファ取得(GL用)
	public float[] getColorBuf() {
		return mColorBuf;
	}
	
	public SLFont getFont() {
		return mpFont;
	}
	//UI用フォント取得
    public SLFont getUIFont(){
    	return mpFont.getFont();
    }
	//フォントオフセット位置取得
	public float getFontOffset() {
		return mpFont.getOffset();
	}
	public void setTextSize(float size) {
		mPaint.setTextSize(size); 
		mpFont.setSize(size);
	}
	
	public float getTextSize() {
		return mPaint.getTextSize();
	}
}
