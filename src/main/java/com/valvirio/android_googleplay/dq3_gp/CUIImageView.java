package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLImageView;

/**	イメージビュー拡張クラス
 * 	イメージビューを管理しやすくするためのクラス
 * 
 */
class CUIImageView extends CUIViewBase
{
	/**
	 * Wraps a given image view so it can take part in the gray and touch handling of CUIViewBase.
	 */
	private SLImageView mpImgView			= null;

	/** コンストラクタ
	 * @param v イメージビュー
	 */
	public CUIImageView( SLImageView v )
	{
		mpImgView		= v;
		addChild( v );
	}
	
	/** イメージビュー取得
	 * @return SLImageView イメージビュー
	 */
	public SLImageView getView()
	{
		return mpImgView;
	}

	/** タッチ状態のリセットを行う
	 * 	自身のタッチ状態のみリセットする
	 * @return void
	 */
	@Override
	public void resetTouchStateAll( int id )
	{
		// Ignores the id and resets only this view, not its children.
		super.resetTouchState();
	}
	/** グレー状態の設定を行う
	 * @param flg グレー状態フラグ
	 * @return void
	 */
	@Override public void setGray( boolean flg )
	{
		// Gray here uses alpha 0x80, which is lower than the 0xc0 used by the buttons.
		mpImgView.setAlpha( flg ? 0x80 : 0xFF );
	}
	/** グレー状態の取得を行う
	 * @return boolean グレー状態フラグ
	 */
	@Override public boolean isGray()
	{
		return mpImgView.getAlpha() != 0xff ? true : false;
	}
}
