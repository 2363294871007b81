/*
 * Activity that hosts the game: onCreate builds a GameLoop and shows its view list, and the later
 * lifecycle callbacks and the Back key are passed on to that loop.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.os.Bundle;
import android.view.KeyEvent;

import com.valvirio.android_googleplay.lib.SLActivity;

/**
 *	ゲーム本体のActivityです.<br>
 *	GameLoopを作って表示し、一時停止・再開・バックキー・終了をGameLoopへ伝えます.<br>
 *	全画面・タイトルなしはマニフェストのテーマで指定します.<br>
 */
public class Game extends SLActivity
{
	private GameLoop	mLoop = null;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mLoop = new GameLoop( this, false );
		setContentView( mLoop.GetViewList() );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mLoop.suspend();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mLoop.resume();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			mLoop.downBackKey();
			// Returning true without calling super keeps the activity's default Back handling from
			// running, so the loop alone decides what Back does.
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onDestroy()
	{
		mLoop.releaseApp();
		super.onDestroy();
	}
}
