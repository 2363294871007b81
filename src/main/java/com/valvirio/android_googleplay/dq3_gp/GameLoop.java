/*
 * Runs the game inside the library's SLGameView. init creates a root 2D view and a GameMain, then
 * passes GameMain the touch panel, screen size, 2D view and frame counter. Each ctrl frame updates
 * touch, control-view touch and animation, sound and game logic. It then draws 3D once per
 * priority band, draws the 2D view tree and GameMain's canvas, and stores the frame time in mFps.
 * suspend, resume and releaseApp forward the lifecycle to sound, touch and GameMain; releaseApp
 * runs once and leaves mpGame null.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.app.Activity;
import android.content.Context;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLGameView;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLSound;
import com.valvirio.android_googleplay.lib.SLSystem;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLView;

/**
 *	ゲームループや基本機能を提供するクラスです.<br>
 *	このクラスを使うことで基本的なゲーム処理を簡単に記述できるようになります.<br>
 */
class GameLoop extends SLGameView
{
	private GameMain 		mpGame = null;
	private SLView 			mpView2D;

	/** コンストラクタ.
	 * @param context このクラスが稼動しているActivity.
	 * @param useDepth 深度を使用する場合はtrue.
	 */
	public GameLoop( Context context, boolean useDepth )
	{
		super( context, useDepth );
		setFocusable( true );
		requestFocus();
	}

	/** 初期化を行います.<br>
	 * @return void
	 */
	@Override
	public void init() 
	{
		mpView2D = new SLView();
		super.init();
		
		mpGame = new GameMain();
		mpGame.setTouchPanel( mTouchPanel );
		// The touch panel updates at the frame ratio reported by the frame counter.
		mTouchPanel.setUpdateRatio( mFps.getFrameRatio() );
		mpGame.setSize( mWidth, mHeight );

		mpGame.initCtrlView( mpView2D );
		mpGame.setFpsObj( mFps );

		mpGame.init();
		
		mpGame.init();
	}

	/** 毎フレームの処理を行います.<br>
	 * @return void
	 */
	@Override
	public void ctrl()
	{
		// Locks on this, as releaseApp does, so a release never runs mid-frame; after release,
		// mpGame is null and the frame does nothing.
		synchronized( this ){
			if( mpGame != null ){
				
				// Start time of the whole frame; the difference is stored in mFps below.
				long tim1 = SLFunc.GetSysTime();
				mTouchPanel.update();

				mpGame.updateCtrlViewTouchState();
				mpGame.updateCtrlViewAnim();
				
				SLSound.updateState();
				
				mpGame.calc();
				
				SLRender3D.RenderBegin();
				// Each band from 0 to PRI_MAX-1 gets its own draw3D call, with the base priority
				// set to the band and the relative priority reset to 0.
				for( int pri=0; pri<PRI_MAX; pri++ ){
					SLRender3D.SetBasePriority( pri );
					SLRender3D.SetPriority( 0 );
					mpGame.draw3D( pri );
				}				
				
			    // Resets transform, priority, parameters and color left by the 3D passes before
			    // the control-view calc and the 2D drawing.
			    SLRender3D.InitTransform();
				SLRender3D.InitPriority();
				SLRender3D.InitParam();

				SLRender3D.SetColor( 255, 255, 255, 255 );

				SLRender3D.SetBasePriority( 3 );
			    
				mpGame.updateCtrlViewCalc();
				
				// 2D描画に切り替え
				SLRender3D.InitTransform();
				SLRender3D.SetBasePriority( 3 );
				// The 2D layer is drawn without depth or alpha tests, first the view tree and then
				// GameMain's canvas drawing.
				SLRender3D.SetDepthTest( false );
				SLRender3D.SetAlphaTest( false );
				SLRender3D.SetColor( 255, 255, 255, 255 );
				mpView2D.renderAll();
				SLRender3D.SetColor( 255, 255, 255, 255 );
				mpGame.draw( mCanvas );
			    SLRender3D.InitTransform();
				
				SLRender3D.RenderEnd();
				SLRender3D.Render();

				long tim2 = SLFunc.GetSysTime();
				// Elapsed time since tim1, cast to int.
				mFps.setTime( (int)( tim2 - tim1 ) );
				
				if( SLSystem.isEndApp() ){
					// The activity is taken from SLFunc before releaseApp runs LibRelease and is
					// finished afterwards; later frames find mpGame null and do nothing.
					Activity	app = (Activity)SLFunc.GetContext();
					releaseApp();
					app.finish();
				}
			}
		}
	}
	
	/** アプリを終了します.<br>
	 * @return void
	 */
	@Override
	public synchronized void releaseApp()
	{
		// mReleaseApp makes any second call a no-op. The synchronized modifier shares ctrl's lock
		// on this object.
		if( !mReleaseApp ){
			Activity	activity = (Activity)SLFunc.GetContext();

			release();
			mpGame.release();
			mpGame = null;

			LibRelease();

			mReleaseApp = true;
		}
	}

	/** バックキーが押されたことを通知します.<br>
	 * @return void
	 */
	@Override
	public void downBackKey()
	{
		// The back key is queued on the touch panel as a key push; it is ignored while mTouchPanel
		// is null.
		if( mTouchPanel != null ){
			mTouchPanel.setKeyPush( SLTouchPanel.KEY_BACK );
		}
	}

	/** アプリがサスペンドした際の通知.<br>
	 * @return void
	 */
	@Override
	public void suspend() 
	{
		super.suspend();

		// Sound and GameMain are suspended only after setup; before that only the base class
		// handles the event.
		if( isSetup() ){
			SLSound.Suspend();
			mpGame.suspend();
		}
	}
	
	/** アプリがレジュームした際の通知.<br>
	 * @return void
	 */
	@Override
	public void resume()
	{
		super.resume();

		if( isSetup() ){
			SLSound.Resume();
			mTouchPanel.resume();
			mpGame.resume();
		}
	}

}
