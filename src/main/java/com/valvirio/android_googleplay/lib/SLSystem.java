/*
 * Keeps one static end-of-application flag: Initialize clears it, EndApp sets it and isEndApp
 * reports it, so one part of the code can raise it and another can poll it. Also defines device
 * type numbers from -1 to 3.
 */
package com.valvirio.android_googleplay.lib;

//! システムクラス
public final class SLSystem
{
	// 端末タイプ定義
	public static final int DEVTYPE_5 	= 3;		//!< iPhone5
	public static final int DEVTYPE_4S 	= 2;		//!< iPhone4S
	public static final int DEVTYPE_4 	= 1;		//!< iPhone4
	public static final int DEVTYPE_3GS	= 0;		//!< iPhone3GS

	public static final int DEVTYPE_NONE = -1;		//!< 端末が特定できない場合

	private static boolean mEnd;					//!< アプリ終了フラグ
	
	
	//====================================
	// 初期化
	//====================================
	public static void Initialize(){
		mEnd = false;
	}
	
	
	//====================================
	// アプリの終了を宣言する
	//====================================
	static public void EndApp() {
		mEnd = true;
	}
	
	
	//====================================
	// アプリが終了されたか
	//====================================
	static public boolean isEndApp() {
		return mEnd;
	}
}
