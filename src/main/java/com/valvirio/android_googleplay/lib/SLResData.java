/*
 * Reads a packed resource and splits it into indexed entries. The resource is either a numbered
 * app resource or a named file under mPath, and a file is read from assets, a mount or external
 * storage. create() reads the header: a short name count, that many length-prefixed names, then a
 * short entry count and one int size per entry. createPosData turns those sizes into the absolute
 * offset table mPos. getData fetches one entry's byte range through getResData, which routes on
 * mResType and the source flags, and decodes it with the four-byte key when there is one. The
 * sized create variants build an empty table instead, which callers fill with addObject; once
 * mPosIdx is above zero, lookups use mSize. registIndex registers entries with SLFile, and the ids
 * are cached until releaseIndex.
 */
package com.valvirio.android_googleplay.lib;

//================================================
//リソースデータクラス
public class SLResData extends SLObject
{
	/**
	 * In header mode entry i spans mPos[i] up to mPos[i+1], so the array holds one more value than
	 * there are entries; after addObject each slot holds that entry's start offset.
	 */
	protected int[] mPos;				//ポインタ
	protected int mResObjId = 0;		//リソースのID
	protected int mResType  = RES_TYPE_NONE;
	protected String mResName = null;	//リソース名
	protected String mPath   = null;	//パス名
	/**
	 * Four key bytes, low byte first, or null when the constructor code was zero; every decode
	 * call gets the key together with the absolute offset of the bytes being decoded.
	 */
	protected byte[] mCode  = null;		//暗号化コード
	/**
	 * Lazily built cache of SLFile buffer ids per entry, where -1 means not registered; it has
	 * mPos.length slots.
	 */
	protected short[] mIndex = null;	//インデックスデータ
	/**
	 * Zero means offsets come from the header table; after addObject it counts filled slots, and
	 * getDataSize and getData switch to mSize.
	 */
	protected int   mPosIdx = 0;		//posデータ指定フラグ

	/**
	 * When true, getResData reads assets ahead of any mount or external file; only file-type
	 * objects can change it.
	 */
	protected boolean mUseResData  = true;	//リソースデータを利用する
	protected boolean mUseMountData= false;	//マウントデータを使用する
	protected String  mMountPath   = null;	//マウントパス

	/**
	 * Per-entry sizes; only createEmptyResource allocates this, so header-mode objects leave it
	 * unset.
	 */
	protected int[] mSize;			//分割したサイズ情報

	/**
	 * Names in header order, so an index from getIndex matches the slots of mPos; only create()
	 * fills it.
	 */
	protected SLNameList mNameList;	//名前リスト


	//************************************************
	//リソースタイプ定数

	//タイプなし
	public static final int RES_TYPE_NONE   = -1;
	//標準
	public static final int RES_TYPE_NORMAL = 0;
	//ファイル指定
	public static final int RES_TYPE_FILE   = 1;


	//************************************************
	//*コンストラクタ

	public SLResData(){ init(); }

	/**
	 * Splits code into bytes, least significant first; for example 0x11223344 gives 44 33 22 11.
	 */
	public SLResData(int code){
		init();
		if(code != 0){
			mCode = new byte[4];
			for(int i=0; i<4; ++i){
				mCode[i] = (byte)(code & 0x000000FF);
				code >>= 8;
			}
		}
	}


	//************************************************
	//生成

	public static SLResData CreateObject(int objId, int code){
		// The header is read right away; on failure the object is released and null is returned,
		// so callers must check for null.
		SLResData obj = new SLResData(code);
		if( obj.create(objId) == false ){
			obj.release(); obj = null;
		}

		return obj;
	}
	public static SLResData CreateObject(int objId){ return CreateObject(objId, 0); }

	//リソース名を指定した場合
	public static SLResData CreateObject(String fileName, int code){
		return CreateObject(SLFunc.GetResourceId(fileName), code);
	}
	public static SLResData CreateObject(String fileName){
		return CreateObject(SLFunc.GetResourceId(fileName), 0);
	}


	/**
	 * Returns an unloaded object with no table; isUsed stays false until a create call builds one.
	 */
	public static SLResData CreateObject(){
		return new SLResData();
	}


	//************************************************
	//生成(ファイルタイプ)

	public static SLResData CreateObjectEx(String pathName, String fileName, int code, boolean useResource){
		SLResData obj = new SLResData(code);
		// The path must be set before createEx, because getPathName prepends mPath to the file
		// name on every read.
		obj.setPath(pathName);

		if( obj.createEx(fileName, useResource) == false ){
			obj.release(); obj = null;
		}

		return obj;
	}

	/**
	 * createEx with a size reads nothing and always returns true, so this overload yields an
	 * object with an empty table of size slots.
	 */
	public static SLResData CreateObjectEx(String pathName, String fileName, int size, int code, boolean useResource){
		SLResData obj = new SLResData(code);
		obj.setPath(pathName);

		if( obj.createEx(fileName, size, useResource) == false ){
			obj.release(); obj = null;
		}

		return obj;
	}

	public static SLResData CreateObjectEx(String pathName, String fileName, int code){
		// Defaults useResource to true, so the file is read from assets.
		return CreateObjectEx(pathName, fileName, code, true);
	}

	public static SLResData CreateObjectEx(String pathName, String fileName, int size, int code){
		return CreateObjectEx(pathName, fileName, size, code, true);
	}


	//************************************************
	//初期化

	private void _init(){
		// The key in mCode is not reset, so it survives release and later create calls.
		mPos	= null;
		mResObjId= 0;
		mResType = RES_TYPE_NONE;
		mResName = null;
		mPath	= null;
		mIndex	= null;
		mPosIdx  = 0;

		mUseResData	= true;
		mUseMountData  = false;
		mMountPath	= null;
	}

	private void init(){
		_init();
	}


	//************************************************
	//*

	public void release(){
		// Registered buffers go first, while mIndex is still set; the reset that follows makes
		// isUsed false.
		releaseIndex();
		super.release();
		_init();
	}


	//************************************************
	//データ生成

	//ポインタデータを生成
	public boolean createPosData(SLBinary data, int ofs){
		// data must be positioned at the size block: a short count followed by that many ints. The
		// first entry starts after the 2-byte count and the 4 bytes per size, shifted by ofs. For
		// example, ofs 20 with sizes 10, 5 and 8 gives mPos 34, 44, 49, 57.
		boolean result = false;

		if(data.isUsed() == true){
			// Registered ids belong to the old table, so they are dropped before a new one is
			// built.
			releaseIndex();
			boolean error = false;
			try{
				SLBinary bin = data;

				int num = bin.getShort();

				mPos = new int[num + 1];
				mPos[0] = (0 + num*4) + ofs + 2;

				int i, size;
				for(i=0; i < num; ++i){
					size = bin.getInt();
					mPos[i + 1] = mPos[i] + size;
				}
			}catch(Exception e){
				// A failed read makes the method return false.
				releaseIndex();
				error = true;
			}

			if(error == false) result = true;
		}

		return result;
	}


	//************************************************
	//生成

	protected boolean create(){
		// Each header part is fetched separately and decoded at its own absolute offset, matching
		// the offset getData later passes for entry bytes.
		int i, size, ofs = 0;
		SLBinary tmp = getResData(0, 2);
		if(mCode != null){
			tmp.decode(mCode, 4, 0);
		}

		int num = tmp.getShort();

		tmp.releaseBuffer();

		mNameList = new SLNameList(num);

		//名前設定
		size = SLMath.Min(getResSize(), 128 * num);
		tmp = getResData(2, size);
		if(mCode != null){
			tmp.decode(mCode, 4, 2);
		}
		ofs += 2;
		for(i=0; i<num; ++i){
			size = tmp.getShort();
			String string = SLFunc.CreateString(tmp.getBuffer(), tmp.getPtrIdx(), size);
			mNameList.setName(i, string);
			tmp.skip(size);

			ofs += (size + 2);
		}
		tmp.releaseBuffer();

		//サイズ設定
		tmp = getResData(ofs, 2);
		if(mCode != null){
			tmp.decode(mCode, 4, ofs);
		}

		size = tmp.getShort();
		tmp.releaseBuffer();


		// Re-reads from ofs including the count short, because createPosData reads the count again
		// itself.
		SLBinary data = getResData(ofs, 0 + size*4 + 2);
		if(mCode != null){
			data.decode(mCode, 4, ofs);
		}

		boolean ret = createPosData(data, ofs);
		data.releaseBuffer();

		return ret;
	}

	protected void createEmptyResource(int size){
		int i;

		// Offsets and sizes start at zero and mPosIdx at zero; addObject fills them.
		mPosIdx = 0;
		mPos = new int[size + 1];
		mSize = new int[size + 1];
		for(i=0; i<mPos.length; ++i){
			mPos[i] = 0;
			mSize[i] = 0;
		}
	}

	public boolean create(int resId){
		mResObjId = resId;
		// The name is looked up only to record it; reads go by mResObjId.
		mResName  = SLFunc.GetResourceName(resId);
		mResType  = RES_TYPE_NORMAL;

		return create();
	}

	public boolean create(int resId, int size){
		createEmptyResource(size);
		mResObjId = resId;
		mResName  = SLFunc.GetResourceName(resId);
		mResType  = RES_TYPE_NORMAL;

		return true;
	}

	public boolean create(String resName){ return create(SLFunc.GetResourceId(resName)); }
	public boolean create(String resName, int size){ return create(SLFunc.GetResourceId(resName), size); }


	public boolean createEx(String resName, boolean useResource){
		mResName  = resName;
		mResType  = RES_TYPE_FILE;

		// mResType is set to file first because setUseResource ignores the flag for any other
		// type.
		setUseResource(useResource);

		return create();
	}

	public boolean createEx(String resName, int size, boolean useResource){
		createEmptyResource(size);
		mResName = resName;
		mResType = RES_TYPE_FILE;

		setUseResource(useResource);

		return true;
	}


	//************************************************
	//データ追加(mPosIdxがあるときのみ)

	public int addObject(int ofs, int size){
		int ret   = mPosIdx;
		// Appends at mPosIdx and returns that slot, or -1 once all mPos.length-1 slots are used;
		// with size 3, slots 0 to 2 fill and the fourth call returns -1.
		if(mPosIdx >= (mPos.length - 1)) ret = -1;
		else{
			mPos[mPosIdx] = ofs;
			mSize[mPosIdx] = size;
			++mPosIdx;
		}
		return ret;
	}

	public int addObject(int pos, int ofs, int size){
		// Writes the given slot and returns mPosIdx as it was before the call, or -1 when pos is
		// past the last slot.
		int ret = mPosIdx;
		if(pos >= (mPos.length - 1)) ret = -1;
		else{
			mPos[pos] = ofs;
			mSize[pos] = size;
			++mPosIdx;
		}

		return ret;
	}


	//************************************************
	//データ取得

	public int getDataSize(int idx){
		// In added mode this is the stored size; in header mode it is the gap to the next offset.
		return mPosIdx > 0 ? mSize[idx] : (mPos[idx + 1] - mPos[idx]);
	}

	public SLBinary getData(int idx){
		SLBinary ret = new SLBinary();

		// Valid indices run from 0 to mPos.length-2; out-of-range or zero-length entries yield an
		// empty SLBinary, never null.
		if( (idx >= 0) && (idx < mPos.length - 1) ){
			if(mPosIdx > 0){
				if(mSize[idx] <= 0) return ret;
				ret = getResData(mPos[idx], mSize[idx]);
			}
			else{
				if((mPos[idx + 1] - mPos[idx]) <= 0) return ret;
				ret = getResData(mPos[idx], mPos[idx + 1] - mPos[idx]);
			}

			if(mCode != null){
				ret.decode(mCode, 4, mPos[idx]);
			}
		}


		return ret;
	}

	public SLBinary getData(String name){
		SLBinary ret = new SLBinary();
		// An unknown name gives -1 and so an empty SLBinary.
		int idx = mNameList.getIndex(name);
		if(idx != -1){
			ret = getData(idx);
		}

		return ret;
	}


	public int getDataMax(){
		// Returns -1 when nothing is loaded, otherwise the number of slots.
		return isUsed() == false ? -1 : mPos.length - 1;
	}

	public int getDataPos(int idx){
		// Accepts indices up to mPos.length-1, so the end offset of the last entry can be read;
		// anything else gives -1.
		return( (idx >= 0) && (idx < mPos.length) ) ? mPos[idx] : -1;
	}


	//************************************************
	//使用されているかどうか

	public boolean isUsed(){
		// Needs a table, and a nonzero resource id unless the data is a file (createEx).
		return (mPos != null) && ((mResObjId != 0) || (mResType == RES_TYPE_FILE));
	}


	//************************************************
	//ファイルインデックス登録

	//インデックスを取得
	public int registIndex(int idx){
		// Returns the cached id when there is one, otherwise registers the entry bytes; a bad
		// index or an empty entry gives -1. Ids are stored as short.
		int ret = -1;

		if( (idx >= 0) && (idx < mPos.length - 1) ){
			if(mIndex == null){
				short[] tmp = new short[mPos.length];
				for(int i=0; i<tmp.length; ++i){
					tmp[i] = -1;
				}

				mIndex = tmp;
			}

			if(mIndex[idx] != -1) return mIndex[idx];

			SLBinary b = getData(idx);

			if(b.isUsed() == true){
				mIndex[idx] = (short)SLFile.RegistBuffer(b.getBuffer(), 0, b.size());
				ret = mIndex[idx];
				b.releaseBuffer();
			}
		}

		return ret;
	}

	//インデックスを削除
	public void releaseIndex(){
		if(mIndex != null){
			for(int i=0; i<mIndex.length; ++i){
				// Only slots that were registered are handed back to SLFile.
				if(mIndex[i] != -1){
					SLFile.ReleaseBuffer(mIndex[i]);
				}
			}
		}

		mIndex = null;
	}


	//************************************************
	//リソース名取得

	public String getResName(){ return mResName; }


	//************************************************
	//パス名設定

	public String getPath(){ return mPath; }
	public void setPath(String path){ mPath = path; }

	public String getPathName(String resName){
		// Plain concatenation with no separator added; null parts are skipped, so both null gives
		// "".
		String ret = "";
		if(mPath != null) ret += mPath;
		if(resName != null) ret += resName;
		return ret;
	}
	public String getPathName(){ return getPathName(mResName); }


	//************************************************
	//リソースを使用する

	//リソースを使用するかどうか(ファイルタイプの時のみ)
	public boolean setUseResource(boolean flag){

		// Only file type accepts the flag; other types return false and leave it unchanged.
		boolean result = true;
		switch(mResType)
		{
		case RES_TYPE_FILE:
			mUseResData = flag;
			result = true;
			break;

		default:
			result = false;
			break;
		};

		return result;
	}
	public boolean isUseResource(){ return mUseResData; }


	//************************************************
	//ファイルタイプを設定

	public void resTypeFile(){ mResType = RES_TYPE_FILE; }


	//************************************************
	//マウントデータ用

	public boolean setUseMount(String mountPath, boolean flag){

		boolean result = true;

		switch(mResType)
		{
		case RES_TYPE_FILE:
			mUseMountData	= flag;
			// Mount on clears the asset flag so reads go to the mount. Mount off sets the asset
			// flag back to true, so reads return to assets, not external files.
			mUseResData		= mUseMountData ? false : true;

			if(mUseMountData) mMountPath = mountPath;
			else mMountPath = null;
			break;

		default:
			result = false;
			break;
		};

		return result;
	}
	public boolean isUseMountData(){ return mUseMountData; }


	//************************************************
	//リソスデータ取得

	protected SLBinary getResData(String name){
		String path = getPathName(name);
		SLBinary ret;
		// Priority is assets, then the mount, then an external file.
		if(mUseResData) ret = SLFile.GetResDataAsset(path);
		else if(mUseMountData) ret = SLFile.GetMountFile(mMountPath, path);
		else{
			ret = SLFile.GetExternalFile(path);
		}

		return ret;
	}

	protected SLBinary getResData(String name, int ofs, int size){
		String path = getPathName(name);
		SLBinary ret;
		if(mUseResData) ret = SLFile.GetResDataAsset(path, ofs, size);
		else if(mUseMountData) ret = SLFile.GetMountFile(mMountPath, path, ofs, size);
		else{
			ret = SLFile.GetExternalFile(path, ofs, size);
		}

		return ret;
	}


	protected int getResSize(String name){
		String path = getPathName(name);

		return mUseResData ? SLFile.GetResSizeAsset(path) :
				(mUseMountData ? SLFile.GetMountFileSize(mMountPath, path) : SLFile.GetExternalFileSize(path));
	}
	public int getResSize(){
		int resSize;
		// File type measures the named file; every other type, including none, asks SLFile by
		// resource id.
		switch(mResType)
		{
		case RES_TYPE_FILE:
			resSize = this.getResSize(mResName);
			break;

		default:
			resSize = SLFile.GetResSize(mResObjId);
			break;
		};

		return resSize;
	}


	protected SLBinary getResData(int ofs, int size){
		SLBinary resData;
		// Uses the same dispatch as getResSize, but for a byte range.
		switch(mResType)
		{
		case RES_TYPE_FILE:
			resData = this.getResData(mResName, ofs, size);
			break;

		default:
			resData = SLFile.GetResData(mResObjId, ofs, size);
			break;
		};

		return resData;
	}


	protected SLBinary getResData(){
		// The whole resource from offset 0.
		return getResData(0, getResSize());
	}
}
