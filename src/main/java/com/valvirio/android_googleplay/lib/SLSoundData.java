/*
 * Holds the binary data of one sound and where to load it from: either a resource name, or a
 * resource image plus an index. setup loads only once, by name when a name is set and by index
 * otherwise. reset releases the buffer so a later setup loads it again.
 */
package com.valvirio.android_googleplay.lib;

public class SLSoundData extends SLObject
{
	//! スタッツ
	public static final int FLAG_SETUP	= (1<<0);

	
	private SLResData mpRes;		//!< リソースイメージへの参照
	private SLBinary mData = new SLBinary();	//!< データバッファ
	private String mResName;		//!< 対象リソース名
	private int mResIdx;			//!< リソースデータバイナリインデックス
	private SLBit mFlag = new SLBit();
	private float mLoopTime;		//!< ループ開始時間
	
	public SLSoundData()
	{
		init();
	}
	
	public SLSoundData(SLResData pRes, int resIdx)
	{
		init();
		mpRes = pRes;
		mResIdx = resIdx;
	}
	
	public SLSoundData(String resName)
	{
		mResName = new String(resName);
	}
	
	//! セットアップ 
	public boolean setup()
	{
		// Data that is already loaded makes setup return true without touching the resource.
		if(mData.isUsed()){
			return true;
		}
		
		boolean ret;
		if(null == mResName){
			ret = setData(mpRes.getData(mResIdx));
		}else{
			ret = setData(mpRes.getResData(mResName));
		}
		
		return ret;
	}
	
	public void reset()
	{
		mData.releaseBuffer();
	}
	
	public boolean setData(SLBinary data)
	{
		// Empty input is refused and the current buffer is kept. Otherwise the old buffer is
		// released and the caller's object is held from then on.
		if(!data.isUsed()){
			return false;
		}

		if(mData.isUsed()){
			mData.releaseBuffer();
		}

		mData = data;
		mFlag.on(FLAG_SETUP);
		return true;
	}
	
	public SLBinary getData()
	{
		return mData;
	}
	
	private void init()
	{
		mpRes = null;
		mResName = null;
		mResIdx = 0;
		
		mFlag.set(0);
	}
	
	public void setLoopTime(float tim)
	{
		mLoopTime = tim;
	}
	
	public float getLoopTime()
	{
		return mLoopTime;
	}
	
	public String getResName()
	{
		return (mResName == null)?"":mResName;
	}
	
}
