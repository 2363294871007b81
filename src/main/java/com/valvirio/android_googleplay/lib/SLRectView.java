/*
 * View that paints a solid rectangle in its color. drawSub fills it through the canvas at the
 * local origin, and render draws it through SLRender3D at the given position, with its size scaled
 * by mDrawScale.
 */
package com.valvirio.android_googleplay.lib;

public class SLRectView extends SLView{
	public SLRectView(float x,float y,float w,float h,int color) {
		super(x,y,w,h);
		setColor(color);
	}	
	public SLRectView(float w,float h,int color) {
		super(0,0,w,h);
		setColor(color);
	}
	
	@Override protected void drawSub(SLCanvas canvas) {
		canvas.drawFillRect(0, 0, mSize.x, mSize.y, mPaint.get());
	}
	@Override public void render(float drawX,float drawY) {
    	SLRender3D.InitTransform();
    	SLRender3D.DrawFillRect(drawX,drawY,mSize.x*mDrawScale.x,mSize.y*mDrawScale.y,getColor());
	}
}
