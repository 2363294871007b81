/*
 * Builds the game's display stack and drives its frames. A FrameLayout holds this SurfaceView,
 * then a GLSurfaceView rendered by SLOpenGLView, then a touch panel, all sized to the screen. The
 * logical resolution is 320 wide, with the height scaled by the same factor and capped at 570. A
 * thread started in the constructor requests a GL render on each loop, and once setup has run it
 * paces frames with a 30 fps SLFps. calc runs init on its first call after the first focus change
 * and ctrl on later calls. releaseApp tears down the GL view and the libraries, then ends the
 * thread's loop.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SLGameView extends SurfaceView implements SLIGameViewCtrl,Runnable
{
	// レンダリングスレッド
	protected Thread mThread;

	//Viewリスト動的追加
	private FrameLayout	mViewList = null;
	private Paint		mPaint = null;

	protected SLFps		mFps = null;
	protected SLTouchPanel	mTouchPanel = null;

	protected final int DEFAULT_WIDTH = 320;
	protected final int DEFAULT_HEIGHT = 420;
	protected int mWidth = DEFAULT_WIDTH;
	protected int mHeight = DEFAULT_HEIGHT;
	protected float mScale = 1.0f;

	private SLCutPos mCanvasCutPos = new SLCutPos( 0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT );
	private SLColor	mBgColor = new SLColor( 255, 255, 255 );
	private Matrix	mCanvasMtx = new Matrix();
	private Bitmap	mCanvasTex = null;
	protected SLCanvas	mCanvas = null;

	private GLSurfaceView	mSView = null;
	private SLOpenGLView	mSLView = null;

	private Display	mDisp = null;

	private volatile boolean	mSuspend = false;
	private volatile boolean	mFirstFlag = true;
	private boolean mInitFlag = true;

	public static final int	PRI_BACK = 0;
	public static final int	PRI_CENTER = 1;
	public static final int	PRI_FRONT = 2;
	public static final int PRI_MAX = 3;

	protected volatile boolean mReleaseApp;

	//描画パケットバッファ
	protected SLBitmap mRenderBmp = new SLBitmap();

	//コンストラクタ
	@SuppressWarnings( "deprecation" )
	public SLGameView( Context context, boolean isTest )
	{
		super(context);

		WindowManager wm = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
		mDisp = wm.getDefaultDisplay();

		SLFunc.SetContext( context );

		FrameLayout.LayoutParams lp;
		if( !isTest )
		{
			mWidth = mDisp.getWidth();
			mHeight = mDisp.getHeight();
			int width = mWidth;
			int height = mHeight;
			// Example: a display 1080 wide and 1920 high gives mScale 3.375, and a logical height
			// of 568, which is under the 570 cap.
			mScale = (float)mWidth / DEFAULT_WIDTH;

			mWidth = DEFAULT_WIDTH;
			mHeight = (int)( height / mScale );
			if ( mHeight > 570 ) { mHeight = 570; }

			SLRender3D.CLIP_WIDTH = mWidth;
			SLRender3D.CLIP_HEIGHT = mHeight;
			mViewList = new FrameLayout( context );
			mViewList.addView( this );
			lp = new FrameLayout.LayoutParams( width, height );
			lp.setMargins((mDisp.getWidth() - width ) / 2, mDisp.getHeight() - height, 0, 0 );
		}
		else
		{
			mWidth = mDisp.getWidth();
			mHeight = mDisp.getHeight();
			int width = mWidth;
			int height = mHeight;

			Rect rectgle = new Rect();
			SLActivity game = (SLActivity)context;
			Window window = game.getWindow();
			// Test mode sizes the layout from the window's visible frame, which excludes areas
			// covered by system decorations.
			window.getDecorView().getWindowVisibleDisplayFrame( rectgle );
			// Width comes from the visible frame's right minus left, and height from its bottom
			// edge.
			int frameBottom = rectgle.bottom;
			int frameWidth = rectgle.right - rectgle.left;
			width = frameWidth;
			height = frameBottom;

			Log.d( "diplay", "window width: " + width +
										" height: " + height );

			int navBarHeight = mDisp.getHeight() - mHeight;

			// mWidth still holds the full display width at this point, so the scale comes from the
			// display while the logical height comes from the frame's bottom edge.
			mScale = (float)mWidth / DEFAULT_WIDTH;
			mWidth = DEFAULT_WIDTH;
			mHeight = (int)( height / mScale );
			if ( mHeight > 570 ) { mHeight = 570; }

			SLRender3D.CLIP_WIDTH = mWidth;
			SLRender3D.CLIP_HEIGHT = mHeight;
			mViewList = new FrameLayout( context );
			mViewList.addView( this );
			lp = new FrameLayout.LayoutParams( width, height );
			lp.setMargins( ( frameWidth - width ) / 2, frameBottom - height, 0, 0 );
		}

		mSView = new GLSurfaceView( context );
		//for open gl 2.0
		mSView.setEGLContextClientVersion( 2 );
		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		mSView.setEGLConfigChooser( 8, 8, 8, 8, 16, 8 );
		mSLView = new SLOpenGLView( context, this );
		mSView.setRenderer( mSLView );
		// In this mode a frame is drawn only when run() calls requestRender.
		mSView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );

		mViewList.addView( mSView, lp );

		mTouchPanel = new SLTouchPanel( context );
		// FrameLayout stacks later children above earlier ones, so the touch panel lies over the
		// GL view.
		mViewList.addView( mTouchPanel, lp );

		//スレッド処理
		mSuspend = false;
				
		// The thread starts inside the constructor and loops until releaseApp. It waits until the
		// first focus change clears mFirstFlag.
		mThread = new Thread( this );
		mThread.start();
	}

	public ViewGroup GetViewList()
	{
		return mViewList;
	}

	public boolean isSetup()
	{
		boolean isSetup = false;
		if( !mInitFlag )
		{
			isSetup = true;
		}

		return isSetup;
	}

	public void onWindowFocusChanged( boolean hasFocus )
	{
		// Applied on every focus change; only the first change clears mFirstFlag, which unblocks
		// both run() and calc().
		getHolder().setFormat( PixelFormat.TRANSLUCENT );
		if( mFirstFlag )
		{
			mFirstFlag = false;
		}
		super.onWindowFocusChanged( hasFocus );
	}

	public final boolean LibInit()
	{
		mSuspend = false;
		mReleaseApp = false;

		SLFunc.Initialize();
		SLSystem.Initialize();
		SLFile.Initialize();
		SLFont.Initialize();
		SLDraw.Initialize();
		SLSound.Initialize();
		SLRender3D.Initialize();

		SLFunc.SetDpiScale( mScale );
		SLRender3D.RENDER_HEIGHT = mHeight;
		SLRender3D.RENDER_WIDTH = mWidth;
		SLRender3D.RENDER_SCALE = mScale;

		// dp_ratio = 326 * scale / (densityDpi * 2). Example: scale 3.375 and densityDpi 480 give
		// 1100.25 / 960, about 1.146.
		float dp_ratio = 326.0f * mScale;
		DisplayMetrics metrics = new DisplayMetrics();
		mDisp.getMetrics( metrics );
		dp_ratio = dp_ratio / ( metrics.densityDpi * 2 );
		SLFunc.SetDpiRatio( dp_ratio );

		SLRender3D.SetDefaultScale( mScale );
		mTouchPanel.setScale( mScale );
		boolean ret = true;

		mPaint = new Paint();
		mPaint.setAntiAlias( true );

		if ( mPaint == null ) { ret = false; }
		mFps = new SLFps( 30 );
		SLFunc.SetFpsObj( mFps );

		return ret;
	}
	public final void	LibRelease()
	{
		mPaint = null;
		SLFile.Finalize();
		SLSound.Finalize();
		SLRender3D.Finalize();
		SLFunc.SetContext( null );
	}

	synchronized public void release()
	{
		// Only the GL view is finalized here; releaseApp also releases the libraries and stops the
		// render loop.
		mSLView.finalize();
	}
	synchronized public void releaseApp()
	{
		release();
		LibRelease();
		mReleaseApp = true;
	}

	public final void run()
	{
		// mReleaseApp is volatile, so when releaseApp sets it from another thread this loop ends
		// at its next check.
		while( !mReleaseApp )
		{
			if( mSuspend || mFirstFlag ||
				!mSLView.isUsed())
			{
				try
				{
					Thread.sleep( 100 ); 
				}
				catch( Exception e )
				{
				}
				continue;
			}
			// Until calc has run init, renders are requested back to back with no pacing, because
			// mFps is still null.
			if( !mInitFlag )
			{
				mFps.fpsWait();
			}
			mSView.requestRender();
		}
	}

	public void	calc()
	{
		// Does nothing before the first focus change.
		if ( !mFirstFlag )
		{
			if ( mInitFlag )
			{
				init();
				mInitFlag = false;
			}
			else { ctrl(); }
		}
	}
	public void ctrl(){}

	public void init()
	{
		LibInit();
		//Android用クラス
		mCanvas = new SLCanvas();
	}

	public void	downBackKey(){}

	public void suspend()
	{
		mSuspend = true;
	}

	public void resume()
	{
		mSuspend = false;
	}

	public final SLFps GetFpsObj()
	{
		return mFps;
	}

	public void SetBgColor( int r, int g, int b )
	{
		mBgColor.set( r, g, b );
	}
	public void SetBgColor( int color )
	{
		mBgColor.color = color;
	}
	public int GetBgColor()
	{
		return mBgColor.color;
	}

	public void	SetDrawOffset( int x, int y )
	{
		mCanvasCutPos.pos.set( x,y );
		// postTranslate accumulates, so repeated calls add up in the matrix, while
		// mCanvasCutPos.pos holds only the latest offset.
		mCanvasMtx.postTranslate( x, y );
		mTouchPanel.setOffset( x, y );
	}

	public void	SetDrawSize( int w, int h )
	{
		mCanvasCutPos.size.set( w, h );
	}

	public void	UpdateDrawOffset()
	{
		// Centres the draw area in the view. Example: a view 1080 wide with a draw width of 320
		// gives x = 380.
		int x = ( getWidth() - mCanvasCutPos.size.w ) / 2;
		int y = ( getHeight() - mCanvasCutPos.size.h ) / 2;
		SetDrawOffset( x, y );
	}

	/**
	 * Returns the draw size set by SetDrawSize, not the view's own getWidth().
	 */
	public int	GetWidth()
	{
		return mCanvasCutPos.size.w;
	}

	public int	GetHeight()
	{
		return mCanvasCutPos.size.h;
	}
};
