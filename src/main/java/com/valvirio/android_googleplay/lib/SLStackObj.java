/*
 * Describes one queued draw command. It holds a type constant; vertex, uv and colour buffers;
 * eight general float parameters indexed by the FD constants; a count, a priority, an alpha-test
 * value, a texture name and render flags. init resets an instance for reuse, CreateArray builds a
 * pool and set copies another command into this one.
 */
package com.valvirio.android_googleplay.lib;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

//! 描画スタックオブジェクトクラス用
public class SLStackObj {
	//==================================================================
	// 定数
	//==================================================================
	public static final int TYPE_NONE = -1;					//!< タイプ
	public static final int TYPE_LINE = 0;					//!< タイプ
	public static final int TYPE_FILL_RECT = 1;				//!< タイプ
	public static final int TYPE_RECT = 2;					//!< タイプ
	public static final int TYPE_POLYGON = 3;				//!< タイプ
	public static final int TYPE_IMAGE = 5;					//!< タイプ
	/**
	 * Type values do not follow declaration order: string is 4 and image is 5. Compare against the
	 * constants, never against positions in this list.
	 */
	public static final int TYPE_STRING = 4;				//!< タイプ
	public static final int TYPE_CLIP = 6;					//!< タイプ
	public static final int TYPE_CLIP_CLEAR = 7;			//!< タイプ
	public static final int TYPE_MAG_FILTER_NEAREST = 8;	//!< タイプ
	public static final int TYPE_MAG_FILTER_LINEAR = 9;		//!< タイプ
	/**
	 * One above the highest type value; types run from 0 to 9, with -1 meaning none.
	 */
	public static final int TYPE_MAX = 10;					//!< タイプ
	
	public static final int FD_NONE = -1;					//!< 変数
	public static final int FD_OFS_X = 0;					//!< 変数
	public static final int FD_OFS_Y = 1;					//!< 変数
	public static final int FD_TRANS_X = 2;					//!< 変数
	public static final int FD_TRANS_Y = 3;					//!< 変数
	public static final int FD_SCALE_X = 4;					//!< 変数
	public static final int FD_SCALE_Y = 5;					//!< 変数
	public static final int FD_ROTATE_Z = 6;				//!< 変数
	public static final int FD_LINE_W = 7;					//!< 変数
	/**
	 * Length of fd; FD_OFS_X through FD_LINE_W index it from 0 to 7.
	 */
	public static final int FD_MAX = 8;						//!< 最大値

	//==================================================================
	// フラグ
	//==================================================================
	public static final int FLAG_BLEND_ADD = (1<<0);		//!< ブレンドフラグ:加算
	public static final int FLAG_BLEND_SUB = (1<<1);		//!< ブレンドフラグ:減算
	public static final int FLAG_BLEND_NONE = (1<<2);		//!< ブレンドフラグ:ブレンド無し
	public static final int FLAG_DEPTH_TEST_NONE = (1<<4);	//!< デプステスト無し
	public static final int FLAG_ALPHA_TEST_NONE = (1<<5);	//!< αテスト無し


	//==================================================================
	// メンバ変数
	//==================================================================
	public float[] fd = new float[FD_MAX];		//!< 汎用変数
	public int type;							//!< スタックのタイプ(種類)
	public FloatBuffer uv;						//!< uv
	public FloatBuffer vtx;						//!< 頂点
	public ByteBuffer color;					//!< カラー
	public short cnt;							//!< カウント
	public short pri;							//!< プライオリティ
	public byte alphaTest;						//!< アルファテスト値
	public int texName;							//!< テクスチャ名
	public SLBit flag = new SLBit();			//!< フラグ

	
	//==================================================================
	// コンストラクタ
	//==================================================================
	public SLStackObj()
	{
		init();
	}	

	
	//==================================================================
	// 初期化
	//==================================================================
	public void init()
	{
		type = TYPE_NONE;
		uv = null;
		vtx = null;
		color = null;
	   	texName = 0;
	   	// The count defaults to 4 rather than 0 after construction or init.
	   	cnt = 4;
	   	pri = 0;
	   	alphaTest = 0;
		flag.clear();
	}	
	
	
	//==================================================================
	// 生成
	//==================================================================
	public static SLStackObj[] CreateArray(int num)
	{
		SLStackObj[] obj = new SLStackObj[num];
		for(int i=0;i<num;i++){
			obj[i] = new SLStackObj();
		}
		return obj;
	}

	
	//====================================
	// セット
	//====================================
	public void set(SLStackObj src)
	{
		// The buffers are assigned by reference, so afterwards both commands share the same
		// vertex, uv and colour data. Only fd and the flag bits are copied as values.
		type = src.type;
		vtx = src.vtx;
		uv = src.uv;
		color = src.color;
		System.arraycopy(src.fd, 0, fd, 0, FD_MAX);
		
		cnt = src.cnt;
		pri = src.pri;
		alphaTest = src.alphaTest;
		texName = src.texName;
		flag.set(src.flag.get());
	}
	
}
