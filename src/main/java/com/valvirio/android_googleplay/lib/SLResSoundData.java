/*
 * Sound variant in which each entry is a separate whole file with its own key, described by a
 * table passed in as SLBinary instead of a header inside the resource. create reads a count, then
 * for each entry a lookup name, a file name (empty means the same as the lookup name) and an int
 * key split into bytes. getData and getDataSize map an index to its file name and go through the
 * inherited getResData(String), so mPath and the source flags of SLResData still decide where
 * files are read from.
 */
package com.valvirio.android_googleplay.lib;

//================================================
//特殊サウンド用リソースデータクラス
public class SLResSoundData extends SLResData
{
	private SLNameList mNameListSub = null;
	private byte[][] mCodeList = null;


	//************************************************
	//*コンストラクタ
	
	public SLResSoundData(SLBinary bin){
		init();
		create(bin);
	}

	
	//************************************************
	//初期化
	
	private void _init(){
		mNameListSub = null;

		// A one-slot placeholder; create replaces it with one key per entry.
		mCodeList = new byte[1][];
	}
	
	private void init(){
		_init();
	}
	

	//************************************************
	//*
	
	public boolean create(SLBinary bin){
		int i;
		
		// bin is read through here and its buffer is released at the end.
		int size = bin.getShort();
		
		mNameList = new SLNameList(size);
		mNameListSub = new SLNameList(size);
		mCodeList = new byte[size][];
		
		int code;
		for(i=0; i<size; ++i){
			String str1 = bin.getString();
			mNameList. setName(i, str1);

			String str2 = bin.getString();
			// An empty file name falls back to the lookup name.
			if(str2.equals("") == true) str2 = str1;
			mNameListSub.setName(i, str2);
			
			code = bin.getInt();
			byte[] buf = new byte[4];
			// Low byte first, the same split as the SLResData(int) constructor.
			for(int j=0; j<4; ++j){
				buf[j] = (byte)(code & 0x000000FF);
				code >>= 8;
			}

			mCodeList[i] = buf;
		}
		
		bin.releaseBuffer();
		
		return true;
	}
	
	
	
	
	//************************************************
	//データ取得

	public int getDataSize(int idx){
		return getResSize(mNameListSub.getName(idx));
	}

	public SLBinary getData(int idx){
		SLBinary bin = getResData(mNameListSub.getName(idx));

		// Decoding starts at offset 0 because each file is read whole.
		bin.decode(mCodeList[idx], 4, 0);
		
		return bin;
	}

	
	
	//************************************************
	//状態取得
	
	public boolean isUsed(){
		// Loaded as soon as create has run; this does not depend on mPos.
		return (mNameListSub != null);
	}
	
	
	public int getDataMax(){
		return isUsed() == false ? -1 : mCodeList.length;
	}
	
	
	
	
	/**
	 * Index by lookup name, usable with getData and getDataSize.
	 */
	public int getDataIndex(String name){
		return mNameList.getIndex(name);
	}
}
