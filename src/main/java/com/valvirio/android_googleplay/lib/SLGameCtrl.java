/*
 * Manages a control view split into three priority layers and forwards touch, animation and calc
 * passes to that view's whole tree. initCtrlView adds one full-size child view per priority, and
 * registView attaches views to one of those layers. The calc, init, draw, suspend and resume
 * methods are empty defaults. initCtrlView must run before registView or any update method,
 * because those methods dereference the layer array and mpCtrlView.
 */
package com.valvirio.android_googleplay.lib;

public class SLGameCtrl extends SLObject
{
	public static final int	PRIORITY_NONE = -1;
	public static final int	PRIORITY_BACK = 0;
	public static final int	PRIORITY_CENTER = 1;
	public static final int	PRIORITY_FRONT = 2;
	public static final int	PRIORITY_MAX = 3;

	private	float	mWidth;
	private float	mHeight;

	//view関連
	private	SLView	mpViewList[] = new SLView[PRIORITY_MAX];
	public	SLTouchPanel	mpTouchPanel = null;
	private	SLView	mpCtrlView = null;
	protected SLFps	mpFps = null;

	public int	calc()
	{
		return	0;
	}
	public void	init() {}
	public void release()
	{
		//view関連
		if ( mpCtrlView != null )
		{
			//取り込んだviewのdeleteは実行しない
			mpCtrlView.removeChildAll();
		}
	}

	//描画関連
	public void	draw( SLCanvas canvas ) {}
	public void	draw3D( int pri ) {}

	public void	suspend() {}
	public void	resume() {}

	public void	initCtrlView( SLView pView )
	{
		// Layers are added in index order, so PRIORITY_BACK becomes the first child and
		// PRIORITY_FRONT the last.
		for( int i = 0;i < PRIORITY_MAX;i++ )
		{
			SLVec2 pos = pView.getPos();
			SLVec2 size = pView.getSize();
			SLView pAddView = new SLView( pos.x, pos.y, size.x, size.y );
			mpViewList[i] = pAddView;
			pView.addChild( pAddView );
		}
		mpCtrlView = pView;
	}
	public void updateCtrlViewTouchState()
	{
		mpCtrlView.updateTouchState( mpTouchPanel, 0 );
	}
	public void updateCtrlViewAnim()
	{
		mpCtrlView.updateAnimAll();
	}
	public void updateCtrlViewCalc()
	{
		mpCtrlView.calcCheckAll();
	}

	/**
	 * pri must be 0 to 2; PRIORITY_NONE or PRIORITY_MAX throws ArrayIndexOutOfBoundsException.
	 */
	public boolean registView( int pri, SLView pView )
	{
		return mpViewList[pri].addChild( pView );
	}
	public boolean removeView( SLView pView )
	{
		return pView.removeFromParent();
	}

	public void	setTouchPanel( SLTouchPanel pPanel )
	{
		mpTouchPanel = pPanel;
	}
	public void	setFpsObj( SLFps fpsObj ){ mpFps = fpsObj; }

	public void setSize( float width, float height )
	{
		mWidth = width;
		mHeight = height;
	}
	public final float	getWidth(){ return mWidth; }
	public final float	getHeight(){ return mHeight; }
};
