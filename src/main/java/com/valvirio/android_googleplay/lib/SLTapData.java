/*
 * Records one touch's press time, release time and tap count. CreateArray fills every slot with a
 * new instance, so no slot is null, and init zeroes all three fields for reuse.
 */
package com.valvirio.android_googleplay.lib;

//! タップ用クラス
class SLTapData
{
	//====================================
	// メンバ変数
	//====================================
	public long touchTime;		//!< タッチした時間
	public long releaseTime;	//!< 離した時間
	public int tapCnt;			//!< タップ数

	
	//====================================
	// 生成
	//====================================
	public static SLTapData[] CreateArray(int num)
	{
		SLTapData[] obj = new SLTapData[num];
		for(int i=0;i<num;i++){
			obj[i] = new SLTapData();
		}
		return obj;
	}
	
	
	//====================================
	// コンストラクタ
	//====================================
	public SLTapData()
	{
		init();
	}
	
	
	//====================================
	// 初期化
	//====================================
	public void init()
	{
		touchTime = 0;
		releaseTime = 0;
		tapCnt = 0;
	}
}
