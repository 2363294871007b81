/*
 * Controls one playback slot of a sound. It keeps a reference to SLSoundData, a registration
 * index, a channel, a volume on a 0–100 scale and state bits in mFlag. Play, stop, pause, volume
 * and current time go to SLSound by channel, and play also needs a registration index other than
 * -1. isPlay and isPause only read mFlag. This class sets only the mute, loop and preload bits
 * itself, and deleteObject clears the state group.
 */
package com.valvirio.android_googleplay.lib;

//! サウンドコントロールクラス
public class SLSoundCtrl extends SLObject
{
    //======================================================
    // 定数
    //======================================================
	static public final int FLAG_PAUSE   = (1<< 9);
    public static final int FLAG_PLAY  = (1<< 8);
    static public final int FLAG_SETUP = (1<< 0);
    static public final int FLAG_LOOP  = (1<< 4);
    static public final int FLAG_MUTE  = (1<<11);

    // Sound用内部ステート
	public static final int FLAG_PRELOAD	= (1<<12);				//!< プリロード

	/**
	 * The parts are distinct single bits, so their sum equals their bitwise OR. Loop and preload
	 * are not included, so deleteObject leaves those two bits as they are.
	 */
	public static final int FLAG_STATE	= (FLAG_SETUP		//!< 内部ステート
											 + FLAG_PLAY
											 + FLAG_PAUSE 
											 + FLAG_MUTE);
	
	// ボリューム関連
	public static final float VOLUME_MIN     = 0.0f;				//!< ボリューム 最小値
	public static final float VOLUME_MAX     = 100.0f;				//!< ボリューム 最大値
	public static final float VOLUME_DEFAULT = VOLUME_MAX;			//!< ボリューム デフォルト値

	
	//====================================
	// メンバ変数
	//====================================
    public SLBit mFlag = new SLBit();       //!< ステート
    /**
     * -1 means not registered; isRegist and play both test for it.
     */
    private int mCtrlIdx;					//!< 登録インデックス
    public int mCh;							//!< チャンネル
    private float mVolume;					//!< ボリューム
    /**
     * Last level set through setVolume, restored when mute is turned off.
     */
    private float mMuteVolume;				//!< ミュート切り替え用

    private SLSoundData mpData;				//!< サウンドデータへの参照

    
	//====================================
	// コンストラクタ
	//====================================
	public SLSoundCtrl() {init();}

	
	//====================================
	// 初期化
	//====================================
	private void init()
	{
		// メンバ変数の初期化
		mpData = null;
		mCtrlIdx = -1;
		mCh = 0;
		mFlag.set(0);
		mVolume = VOLUME_DEFAULT;
		mMuteVolume = mVolume;
	}
	

	//====================================
	// サウンドデータの設定
	//====================================
	public void setSoundData(SLSoundData pSrc)
	{
		if(mpData != pSrc){
			mpData = pSrc;
		}
	}

	
	//====================================
	// オブジェクト削除
	//====================================
	public void deleteObject()
	{
		mFlag.off(FLAG_STATE);
		
	}

	
	//====================================
    // 外部参照データの破棄
    //====================================
	public void resetData()
	{
		if(null != mpData){
			// Only the data's buffer is released and the reference is kept, so a later setup on
			// the same data can load it again.
			mpData.reset();
		}
	}

	
	//====================================
	// オブジェクト生成
	//====================================
	public void createObject()
	{
	}

	
	//====================================
	// 制御インデックス設定
	//====================================
	public void setCtrlIndex(int idx)
	{
		mCtrlIdx = idx;
	}

	
	//====================================
	// 制御インデックス取得
	//====================================
	public int getCtrlIndex()
	{
		return mCtrlIdx;
	}
	
	
	//====================================
	// 登録確認
	//====================================
	public boolean isRegist()
	{
		return (mCtrlIdx != -1);
	}

	
	//====================================
	// ループ設定
	//====================================
	public void setLoop(boolean flag)
	{
		mFlag.setBool(FLAG_LOOP, flag);
	}

	
	//====================================
	// ループ判定
	//====================================
	public boolean isLoop()
	{
		return mFlag.isOn(FLAG_LOOP);
	}
	
	//====================================
	// プリロード設定
	//====================================
	public void setPreLoad(boolean flag)
	{
		if(mFlag.isOn(FLAG_PRELOAD) == flag){
			return;
		}
		
		mFlag.setBool(FLAG_PRELOAD, flag);
	}
	
	//====================================
	// プリロード判定
	//====================================
	public boolean isPreLoad()
	{
		return (mFlag.isOn(FLAG_PRELOAD));
	}
	
	
    //==============================================================
	// 再生制御
    //==============================================================
	public boolean play(float fadeSec)
	{
		// The && short-circuits: when the slot is unregistered SLSound is never called and false
		// is returned. Otherwise success means PlaySound returned non-null.
		return (mCtrlIdx != -1) && (SLSound.PlaySound(mCtrlIdx, mCh, fadeSec) != null);
	}
	
	public boolean play()
	{
		return play(0.0f);
	}
	
	public boolean isPlay()
	{
		return mFlag.isOn(FLAG_PLAY);
	}
	
	public void stop()
	{
		SLSound.StopSound(mCh);
	}
	
	public boolean isStop()
	{
		return !isPlay();
	}
	
	public void pause(boolean flag)
	{
		SLSound.Pause(mCh, flag);
	}
	
	public boolean isPause()
	{
		return mFlag.isOn(FLAG_PAUSE);
	}
	
	public void mute(boolean flag)
	{
		// A call that repeats the current mute state returns here and sends nothing to SLSound.
		if(isMute() == flag){
			return;
		}
		
		if(flag){
			// Muting goes through updateVolume, not setVolume, so mMuteVolume keeps the level from
			// before muting. For example, at volume 80 muting sends 0 and unmuting sends 80 again.
			updateVolume(VOLUME_MIN);
		}else{
			updateVolume(mMuteVolume);
		}
		
		mFlag.setBool(FLAG_MUTE, flag);

	}
	
	public boolean isMute()
	{
		return mFlag.isOn(FLAG_MUTE);
	}
	
	public void setVolume(float volume)
	{
		updateVolume(volume);
		mMuteVolume = mVolume;
	}

	protected void updateVolume(float volume)
	{
		// SLSound receives a 0–1 fraction, so 100 becomes 1.0 and 50 becomes 0.5; mVolume keeps
		// the 0–100 value.
		SLSound.SetVolume(mCh, volume/SLSoundCtrl.VOLUME_MAX);

		mVolume = volume;
	}
	
	public float getVolume()
	{
		return mVolume;
	}
	
	// 更新通知
	public void updateState()
	{
		
	}
	
	public float getCurrentTime()
	{
		return SLSound.GetCurrentTime(mCh);
	}
	
	public SLSoundData getSoundData()
	{
		return mpData;
	}
	
	
}
