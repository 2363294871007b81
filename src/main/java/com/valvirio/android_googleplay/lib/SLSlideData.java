/*
 * Holds one touch slide's recorded positions, state and speed. CreateArray fills every slot with a
 * new instance, so no slot is null. init returns an instance to the empty state so it can be
 * reused.
 */
package com.valvirio.android_googleplay.lib;

import java.util.ArrayList;

//! タッチによるスライド用クラス
class SLSlideData
{
	//====================================
	// メンバ変数
	//====================================
	public ArrayList<SLVec2> pos;	//!< タッチ座標
	public int state;				//!< ステート
	public float speed;				//!< スピード

	
	//====================================
	// 生成
	//====================================
	public static SLSlideData[] CreateArray(int num)
	{
		SLSlideData[] obj = new SLSlideData[num];
		for(int i=0;i<num;i++){
			obj[i] = new SLSlideData();
		}
		return obj;
	}
	
	
	//====================================
	// コンストラクタ
	//====================================
	public SLSlideData()
	{
		// The list starts with room for 60 positions and can still grow past that.
		pos = new ArrayList<SLVec2>(60);
		init();
	}
	
	
	//====================================
	// 初期化
	//====================================
	public void init()
	{
		pos.clear();
		state = SLTouchPanel.SLIDE_STATE_NONE;
		speed = 0.0f;
	}
}
