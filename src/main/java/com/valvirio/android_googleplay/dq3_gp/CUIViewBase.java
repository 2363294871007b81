package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLView;

/**	SLView拡張クラス:UI基本クラス
 * 	SLViewの拡張クラス
 * 	ユーザー独自の機能拡張用クラス
 */
class CUIViewBase extends SLView
{
	public CUIViewBase()
	{}

	/** タッチ状態のリセットを行う
	 * 	基本クラスでは何もしない
	 * @return void
	 */
	public void resetTouchStateAll( int id )
	{
	}
	
	/** 識別用IDの取得
	 * 	識別用に利用できるIDを任意に設定させる
	 * @return int 識別用ID
	 */
	public int getId()
	{ 
		// -1 means no id has been set; subclasses that track an id override this.
		return -1;
	}
	
	/** グレー状態の設定を行う
	 * @param flg			グレー状態フラグ
	 * @return void
	 */
	public void setGray( boolean flg )
	{
	}
	/** グレー状態を確認する
	 * @return boolean グレー状態
	 */
	public boolean isGray()
	{
		return false;
	}

	/** フォントサイズの変更を行う
	 * @param size サイズ
	 * @return void
	 */
	public void setFontSize( float size )
	{
	}
}
