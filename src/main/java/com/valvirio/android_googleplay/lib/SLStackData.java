/*
 * Plain mutable record for one draw entry: position, centre, size, division counts, priority and
 * colour. CreateArray builds a pool of instances so callers can refill entries instead of
 * allocating them. init restores all numbers to zero and the colour to opaque white.
 */
package com.valvirio.android_googleplay.lib;

//! 描画スタックデータ
public class SLStackData
{

	//====================================
	// メンバ変数
	//====================================
	public float dh;		//!< 分割数(高さ)
	public float dw;		//!< 分割数(幅)
	public float h;			//!< 高さ
	public float w;			//!< 幅
	public float cy;		//!< 中心座標Y
	public float cx;		//!< 中心座標X
	public float y;			//!< 座標Y
	public float x;			//!< 座標X
	public short pri;		//!< プライオリティ
	/**
	 * Each instance owns its colour object, and init and SLTextContext write into it with set
	 * instead of replacing it.
	 */
	public SLColor color = new SLColor();	//!< カラー

	
	//====================================
	// 生成
	//====================================
	static public SLStackData[] CreateArray(int num) {
		SLStackData[] obj = new SLStackData[num];
		for(int i=0;i<num;i++){
			obj[i] = new SLStackData();
		}
		return obj;
	}
	
	
	//====================================
	// コンストラクタ
	//====================================
	public SLStackData() {
		init();
	};

	
	//====================================
	// 初期化
	//====================================
	public void init()
	{
   		dh = 0.0f;
   		dw = 0.0f;
   		h = 0.0f;
   		w = 0.0f;
   		cy = 0.0f;
   		cx = 0.0f;
   		y = 0;
   		x = 0;
   		pri = 0;
   		color.set(SLColor.RGBA(255, 255, 255, 255));
	}
	
}
