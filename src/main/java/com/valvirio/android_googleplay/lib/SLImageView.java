/*
 * Draws a rectangular cut of an SLBitmap, either through an SLCanvas in drawSub or through
 * SLRender3D in render. The cut is set directly or by index into a grid of equal cells, and
 * setting the cut size also sets the view size. calc turns the cut into a source rect, plus a
 * destination rect of the cut size at the origin, for drawSub.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class SLImageView extends SLView
{
	protected SLBitmap	mpImage;
	protected SLVec2	mCutPos = new SLVec2();
	protected SLVec2	mCutSize = new SLVec2();
	protected Rect		mSrcRect = new Rect();
	protected RectF		mPosRect = new RectF();

	protected int		mAlpha;
	protected int		mCutX;
	protected int		mCutY;
	protected int		mCutIdx;

	public SLImageView()
	{
		super();
		init();
	}
	public SLImageView( SLBitmap pImage )
	{
		super();
		init();
		setImage( pImage );
	}
	public SLImageView(
				SLBitmap pImage, float x, float y, float w, float h )
	{
		super();
		init();
		setImage( pImage, x, y, w, h );
	}
	public boolean isUsed()
	{
		return (	mpImage != null );
	}

	public void drawSub( SLCanvas canvas )
	{
		if( isUsed() )
		{
			Bitmap image = mpImage.getUIImage();
			canvas.drawBitmap( image, mSrcRect, mPosRect, mPaint.get() );
		}
	}
	public void render( float x, float y )
	{
		if ( mpImage == null ) { return; }
		float posx = x, posy = y;

		// A negative draw scale shifts the start by the scaled size. Example: width 32 with x
		// scale -1 moves x left by 32.
		if ( mDrawScale.x < 0 ) { posx += mSize.x * mDrawScale.x; }
		if ( mDrawScale.y < 0 ) { posy += mSize.y * mDrawScale.y; }
		SLRender3D.SetColor( 255, 255, 255, mAlpha );
		SLRender3D.SetTransform( mDrawScale.x, mDrawScale.y, mRotate );
		// The source size passed is mSize, which setCutSize sets to the cut size.
		SLRender3D.DrawImage(
			mpImage, posx, posy, 
			mCutPos.x, mCutPos.y, mSize.x, mSize.y );
	}

	private void init()
	{
		mCutPos.set( 0.0f, 0.0f );
		mCutSize.set( 1.0f, 1.0f );
		mpImage = null;
		// drawing flag
		mFlag.on( FLAG_REDRAW_SIZE );
		setAlpha( 255 );
		mCutX = 1;
		mCutY = 1;
		mCutIdx = -1;
	}

	public void	setImage(
		SLBitmap pImage, float cut_x, float cut_y, float cut_w, float cut_h )
	{
		setCutData( cut_x, cut_y, cut_w, cut_h );
		mpImage = pImage;
	}
	public void	setImage(
		SLBitmap pImage )
	{
		// A null image is ignored and the previous image is kept.
		if (pImage == null)
		{
			return;
		}
		float w,h;
		w = pImage.getWidth();
		h = pImage.getHeight();
		setImage( pImage, 0.0f, 0.0f, w, h );
	}
	public void	setCutData( float x, float y, float w, float h )
	{
		setCutPos( x, y );
		setCutSize( w, h );
	}
	public void	setCutPos( float x, float y )
	{
		// Only a changed position raises the recalc and redraw flags.
		if( ( x != mCutPos.x ) ||
			( y != mCutPos.y ) )
		{
			mCutPos.set( x, y );
			// source / position rects need updating
			mFlag.on( FLAG_CALC );
			mFlag.on( FLAG_REDRAW );
		}
	}
	public SLVec2	getCutPos()
	{
		return new SLVec2( mCutPos );
	}
	public void	setCutSize( float w, float h )
	{
		mCutSize.set( w, h );
		setSize( w, h );
	}
	public SLVec2	getCutSize()
	{
		return new SLVec2( mCutSize );
	}
	public void	setCutDataIndex( int cnt_x, int cnt_y, int index )
	{
		mCutX = cnt_x;
		mCutY = cnt_y;
		setCutIndex( index );
	}
	public void	setCutIndex( int index )
	{
		mCutIdx = index;
		float w,h, x,y;
		// mpImage must be set. Example: a 128x64 image in a 4x2 grid at index 5 gives w 32, h 32,
		// x (5%4)*128/4 = 32, y (5/4)*64/2 = 32.
		float img_w = mpImage.getWidth();
		float img_h = mpImage.getHeight();

		w = ( img_w / mCutX );
		h = ( img_h / mCutY );
		x = ( ( mCutIdx % mCutX ) * img_w / mCutX );
		y = ( ( mCutIdx / mCutX ) * img_h / mCutY );

		setCutData( x, y, w, h );
	}
	public int getCutIndex()
	{
		return mCutIdx;
	}
	public void	setAlpha( int a )
	{
		super.setAlpha( a );
		// Caches alpha as stored in the paint color, which render passes to SLRender3D.
		mAlpha = mPaint.getColor().a;
	}
	public void	calc()
	{
		super.calc();
		Rect r = mSrcRect;
		r.top	= (int)mCutPos.y;
		r.left	= (int)mCutPos.x;
		// Cut values are truncated to int; right and bottom are exclusive edges.
		r.bottom = (int)( r.top + mCutSize.y );
		r.right	= (int)( r.left + mCutSize.x );

		mPosRect.left	= 0.0f;
		mPosRect.right	= mCutSize.x;
		mPosRect.top	= 0.0f;
		mPosRect.bottom	= mCutSize.y;
	}
};
