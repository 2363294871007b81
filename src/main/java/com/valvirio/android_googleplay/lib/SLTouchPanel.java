/*
 * Collects Android touch events into per-pointer slots and turns them into edge flags for touch,
 * release, tap, slide and flick, plus a latched back key. onTouchEvent writes only the working
 * slots mpNowData and the tap timestamps. Each update() call derives this cycle's bitmasks, where
 * bit i stands for pointer id i, and then rotates the history mData so that index 0 holds the
 * snapshot just taken. Readers such as isTouch or getPos therefore see values fixed at the last
 * update(), not the live event state.
 */
package com.valvirio.android_googleplay.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SLTouchPanel extends View{
	
	/** マルチタッチの保持数. */
	public static final int MULTI_TOUCH_MAX = 5;
	public static final int DEFAULT_TAP_TIME = 200;
	/** 複数タップ判定用のリリースからの時間、これを過ぎるとリセット */
	public static final int DEFAULT_TAP_TIME_INTER = 500;
	/**
	 * History of touch snapshots with the newest at index 0. update() keeps its size fixed by
	 * removing one array for each one it inserts.
	 */
	private ArrayList<SLTouchData[]> mData = new ArrayList<SLTouchData[]>(DEFAULT_BUFFER_SIZE);
	public static final int DEFAULT_BUFFER_SIZE = 10;
	
	/** タッチ判定用ビットフラグ. */
	private int mNowFlag;
	/** 前回のタッチ判定用ビットフラグ. */
	private int mOldFlag;
	/** タップ判定用ビットフラグ. */
	private int mTapFlag;
	/** タッチデータ保持用.  */
	private SLTouchData[] mpNowData = SLTouchData.CreateArray(MULTI_TOUCH_MAX);
	
	private SLTapData[] mTapData = SLTapData.CreateArray(MULTI_TOUCH_MAX);
	
	/**
	 * Presses passed to setKeyPush collect in mKeyPushFlag and move to mKeyFlag at the next
	 * update(), so pushBackKey is true for that one cycle only.
	 */
	private int mKeyFlag, mKeyPushFlag;
	
	public static final int KEY_BACK = 0x0001;
	
	/** タッチ開始位置管理用 */
	private SLVec2[] mTouchPos = SLVec2.CreateArray(MULTI_TOUCH_MAX);
	
	/** スライド状態. */
	private SLSlideData[] mSlideData = SLSlideData.CreateArray(MULTI_TOUCH_MAX);
	private int mSlideFlag;
	private int mFlickFlag;
	
	/** スライド判定用フレーム数. */
	public static final int SLIDE_FRAME = 5;
	/** スライド判定用スピード. */
	public static final float SLIDE_SPEED = 8.8f;
	/** フリック判定用スピード. */
	public static final float FLICK_SPEED = SLIDE_SPEED * 2.0f;
	/** スライド＆フリック方向定数. */
	public static final int SLIDE_STATE_NONE = 0;
	public static final int SLIDE_STATE_UP = 1;
	public static final int SLIDE_STATE_DOWN = 2;
	public static final int SLIDE_STATE_LEFT = 4;
	public static final int SLIDE_STATE_RIGHT = 8;
	
	/** タップ判定用時間(ミリ秒). */
	private int mTapTime, mTapTimeInter;
	/** 内部更新要求フラグ. タッチイベントが発生するとON */
	private boolean mUpdateFlag;
	
	/** タッチ位置のオフセット設定用. 描画とタッチスクリーンの大きさが違う時に指定 */
	private SLVec2 mOfs = new SLVec2();
	
	/** スライド速度計算用の更新倍率 */
	private float mUpdateRatio;
	
	/** スケーリング表示する場合に指定 */
	private SLVec2 mScale = new SLVec2(1.0f, 1.0f);

	public SLTouchPanel(Context context) {
		super(context);
		init();
	}

	public void init(){
		mUpdateFlag = false;
		mTapTime = DEFAULT_TAP_TIME;
		mTapTimeInter = DEFAULT_TAP_TIME_INTER;
		
		for( int i = 0; i < DEFAULT_BUFFER_SIZE; i++ ){
			SLTouchData[] data = SLTouchData.CreateArray(MULTI_TOUCH_MAX);
			mData.add(data);
		}
		mpNowData = SLTouchData.CreateArray(MULTI_TOUCH_MAX);
		
		mNowFlag = 0;
		// With all bits set, every pointer counts as previously touched, so isTouchTrig is false
		// until the first update() replaces this value.
		mOldFlag = -1;
		mTapFlag = 0;
		mKeyPushFlag = 0;
		mOfs = new SLVec2(0,0);
		mUpdateRatio = 1.0f;
		mScale.set(1.0f,1.0f);
	}
	
	public void setOffset(float ofsX, float ofsY){
		mOfs.set(ofsX, ofsY);
	}

	public void setScale(float scale){
		mScale.set(scale, scale);
	}
	/** 指定タイムミリ秒以内のリリースをタップと判断する */
	public void setTapTime(int tim){
		mTapTime = tim;
	}
	
	public int getTapTime(){
		return mTapTime;
	}

	/** 複数タップ間隔(ミリ秒) */
	public void setTapInter(int tim){
		mTapTimeInter = tim;
	}

	public int getTapInter(){
		return mTapTimeInter;
	}
	
	/** 内部情報更新. */
	public void update(){
		long nowTim = SLFunc.GetSysTime();
		mOldFlag = mNowFlag;
		mNowFlag = 0;
		mTapFlag = 0;
		mSlideFlag = 0;
		mFlickFlag = 0;
		
		mKeyFlag = mKeyPushFlag;
		mKeyPushFlag = 0;
		
		long tim;
		
		for( int i = 0; i < mpNowData.length; i++ ){
			if( mpNowData[i].touch ){
				mNowFlag |= (1 << i);
			}
			else{
				// A released pointer whose last press lasted less than mTapTime counts as a tap.
				// Moving touchTime up to releaseTime zeroes the gap, so the same tap is not
				// counted again. Example: down at 1000 and up at 1150 with the default 200 is a
				// tap. A second tap that starts within 500 ms of that release raises tapCnt to 2,
				// which isTapDouble checks.
				tim = mTapData[i].releaseTime - mTapData[i].touchTime;
				if( (tim > 0) && (tim < mTapTime) ){
					mTapFlag |= (1 << i);
					mTapData[i].tapCnt++;
					mTapData[i].touchTime = mTapData[i].releaseTime;
				}
				else{
					tim = nowTim - mTapData[i].releaseTime;
					if( tim > mTapTimeInter ){
						mTapData[i].tapCnt = 0;
					}
				}
			}
			// While touched, each cycle pushes the movement since the previous snapshot to the
			// front of the slide list. Here getPos(0,i) still returns last cycle's snapshot,
			// because the buffers rotate only after this loop. A new touch instead records its
			// start position and a zero movement.
			if( isTouch(i) ){
				SLVec2 pos = new SLVec2(mpNowData[i].pos);
				if( isTouchTrig(i) ){
	//				タッチ開始位置を記憶する
					mTouchPos[i].set(pos);
					mSlideData[i].pos.add(new SLVec2(0.0f, 0.0f));
				}
				else{
//					前フレームとの差分を記録
					pos.sub(getPos(0,i));
					mSlideData[i].pos.add(0, pos);
				}
			}
			else if( isTouchRelease(i) ){
//				スライド状態の評価
				float ratio = mUpdateRatio;
				// On release, the newest SLIDE_FRAME movements are summed and divided by
				// SLIDE_FRAME times mUpdateRatio, even if fewer were recorded. Example: five moves
				// of 10 px right with ratio 1 give speed 10, which is a slide (at least 8.8) but
				// not a flick (over 17.6).
				SLVec2 v = new SLVec2(0,0);
				int max = mSlideData[i].pos.size();
				if( max > SLTouchPanel.SLIDE_FRAME ){
					max = SLTouchPanel.SLIDE_FRAME;
				}
				for( int j = 0; j < max; j++ ){
					SLVec2 vv = mSlideData[i].pos.get(j);
					v.add(vv);
				}
				v.x /= (SLTouchPanel.SLIDE_FRAME * ratio);
				v.y /= (SLTouchPanel.SLIDE_FRAME * ratio);
				
				float speed = SLMath.Dist(v);
				int state;
//				スライド判定
				if( speed >= SLTouchPanel.SLIDE_SPEED ){
					// Adding 45 degrees and wrapping splits the circle into four 90-degree
					// sectors. Up, right, down and left are centred on 0, 90, 180 and 270 as
					// GetDegree returns them with y negated.
					float deg = SLMath.GetDegree(v.x, -v.y);
					deg += 45;
					if( deg >= 360 ){
						deg -= 360;
					}
					if( deg < 90 ){
						state = SLTouchPanel.SLIDE_STATE_UP;
					}
					else if( deg < 180 ){
						state = SLTouchPanel.SLIDE_STATE_RIGHT;
					}
					else if( deg < 270 ){
						state = SLTouchPanel.SLIDE_STATE_DOWN;
					}
					else {
						state = SLTouchPanel.SLIDE_STATE_LEFT;
					}
					mSlideFlag |= (1 << i);
//					フリック判定
					if( speed > SLTouchPanel.FLICK_SPEED ){
						mFlickFlag |= (1 << i);
					}
					mSlideData[i].speed = speed;
				}
				else{
					state = SLTouchPanel.SLIDE_STATE_NONE;
				}
				mSlideData[i].state = state;
				mSlideData[i].pos.clear();
			}
		}
		
//		バッファの更新
		int idx = mData.size() - 1;
//		最後のバッファデータを削除
		SLTouchData[] tmp = mData.get(idx);
		// The oldest array leaves the end, and the working array becomes index 0 unchanged. The
		// removed array receives a copy of its values and becomes the new working slots, so event
		// handling continues from the latest state while the snapshot stays fixed.
		mData.remove(idx);
//		現在のデータをバッファの先頭に
		mData.add(0, mpNowData);
//		データをコピー
		for( int i = 0; i < tmp.length; i++ ){
			tmp[i].copy(mpNowData[i]);
		}
//		次バッファをセット
		mpNowData = tmp;
	}
	
//	任意のフレーム分のタッチデータ取得
	public SLTouchData getData(int frame, int idx){
		return mData.get(frame)[idx];
	}
//	現在のタッチデータ取得
	public SLTouchData getNowData(int idx){
		return getData(0, idx);
	}
//	現在のタッチデータ取得
	public SLTouchData getNowData(){
		return getNowData(0);
	}
//	タッチフラグ取得
	public boolean isTouch(int idx){
		return (mNowFlag & (1 << idx)) != 0 ? true:false;
	}
	public boolean isTouch(){
		return isTouch(0);
	}
	
//	トリガフラグ取得
	public boolean isTouchTrig(int idx){
		return (((mOldFlag & (1 << idx)) == 0) && isTouch(idx)) ? true:false;
	}
	public boolean isTouchTrig(){
		return isTouchTrig(0);
	}
//	リリースフラグ取得
	public boolean isTouchRelease(int idx){
		return (((mOldFlag & (1 << idx)) != 0) && !isTouch(idx)) ? true:false;
	}
	public boolean isTouchRelease(){
		return isTouchRelease(0);
	}
//	タップ判定フラグ
	public boolean isTap(int idx){
		return (mTapFlag & (1 << idx)) != 0 ? true:false;
	}
	public boolean isTap(){
		return isTap(0);
	}
//	指定の回数タップしたかどうかを調べる
	public boolean isTapEx(int tapCnt, int idx){
		// tapCnt already includes the tap just reported, so a count of 2 on a tap cycle means the
		// second tap of a sequence.
		return isTap(idx) && (mTapData[idx].tapCnt == tapCnt);
	}
	
	public boolean isTapDouble(int idx){
		return isTapEx(2, idx);
	}
	
	public boolean isTapDouble(){
		return isTapDouble(0);
	}

	/** スライド状態. */
	public int getSlideState(int idx){
		return mSlideData[idx].state;
	}
	/** スライドスピード. */
	public float getSlideSpeed(int idx){
		return mSlideData[idx].speed;
	}

	/** スライドしたか否か. */
	public boolean isSlide(int idx){
		return ((mSlideFlag & (1 << idx)) != 0 );
	}
	
	public boolean isSlide() { return isSlide(0); }
	/** フリックしたか否か. */
	public boolean isFlick(int idx){
		return ((mFlickFlag & (1 << idx)) != 0 );
	}
	
	public boolean isFlick(){
		return isFlick(0);
	}

	/** キー押下処理のセット. */
	public void setKeyPush(int flag){
		mKeyPushFlag |= flag;
	}
	
	/** バックキーが押されたかどうか. */
	public boolean pushBackKey(){
		return (mKeyFlag & KEY_BACK) != 0;
	}
	
	/** 指定フレーム・タッチポイントの座標を新しい SLVec2 で返す. */
	public SLVec2 getPos(int frame, int idx){
		SLTouchData data = getData(frame,idx);
		return new SLVec2(data.pos.x, data.pos.y);
	}
	
	/** 現在のタッチ端末座標を取得. */
	public SLVec2 getPos(int idx){
		return getPos(0, idx);
	}
	
	/** タッチ開始位置からの移動量. */
	public SLVec2 getMoveDist(int idx){
		SLVec2 ret = getPos(0, idx);
		ret.sub(mTouchPos[idx]);
		return ret;
	}
	
	public SLVec2 getMoveDist(){
		return getMoveDist(0);
	}
	
	/** 現在のタッチ端末座標を取得. */
	public SLVec2 getNowPos(int idx){
		return getPos(idx);
	}
	public SLVec2 getNowPos(){
		return getNowPos(0);
	}
	
	public long getTime(int frame, int idx){
		return getData(frame, idx).time;
	}
	
	public long getTime(int idx){
		return getTime(0, idx);
	}
	
	/** 内部データの最新タッチ時間を取得. */
	public long getNowTime(int idx){
		return getTime(0,idx);
	}
	
	public long getNowTime(){
		return getNowTime(0);
	}
	/** 内部のタッチデータ更新倍率指定. */
	public void setUpdateRatio(float ratio){
		mUpdateRatio = ratio;
	}
	/** 内部のタッチデータ更新倍率取得. */
	public float getUpdateRatio(){
		return mUpdateRatio;
	}
	/** タッチイベントの発生有無. */
	public boolean isTouchEvent(){
		return mUpdateFlag;
	}
	
	/** タッチイベントの無視. */
	public void touchEventOff(){
		// mUpdateFlag is set by every handled event and cleared only here or in init; update()
		// leaves it alone.
		mUpdateFlag = false;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// getAction() keeps the pointer index bits, so the POINTER_2 and POINTER_3 constants are
		// listed beside the plain ones.
		int ac = event.getAction();
		switch(ac) {
//			タッチ開始・移動
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
			case MotionEvent.ACTION_POINTER_3_DOWN:
			{
				long tim = System.currentTimeMillis();
				int count = event.getPointerCount();
				for( int i = 0; i < count; i++ ){
					int id = event.getPointerId(i);
					// Pointer ids map directly to slots, and ids of MULTI_TOUCH_MAX or above are
					// dropped. Positions are shifted by mOfs and then divided by mScale, so raw x
					// 500 with offset 20 and scale 2 stores 240.
					if( (id < MULTI_TOUCH_MAX) )
					{
						mpNowData[id].touch = true;
						mpNowData[id].pos.x = (event.getX(i) - mOfs.x) / mScale.x;
						mpNowData[id].pos.y = (event.getY(i) - mOfs.y) / mScale.y;
						// Only the pointer going down stamps the touch time; a move keeps it.
						if( ac != MotionEvent.ACTION_MOVE && i == event.getActionIndex() ){
							mpNowData[id].time = tim;
							mTapData[id].touchTime = tim;
						}
					}
				}
				mUpdateFlag = true;
				break;
			}
//			タッチ終了
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_POINTER_UP:
		    case MotionEvent.ACTION_POINTER_2_UP:
		    case MotionEvent.ACTION_POINTER_3_UP:
		    {
				long tim = System.currentTimeMillis();
				int count = event.getPointerCount();
				// Only the pointer going up is marked released; a cancel releases every pointer.
				for( int i = 0; i < count; i++ ){
					int id = event.getPointerId(i);
					if( id < MULTI_TOUCH_MAX && ( ac == MotionEvent.ACTION_CANCEL || i == event.getActionIndex() ) ){
						mpNowData[id].touch = false;
						mTapData[id].releaseTime = tim;
					}
				}
				mUpdateFlag = true;
				break;
		    }
		    
		    default:
		    	break;
		}
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }
	
	/**
	 * Resets every working slot to released at the origin; tap timestamps and the history are left
	 * as they are.
	 */
	public void resume() {
		for( int i = 0; i < mpNowData.length; i++ ){
			mpNowData[i].init();
		}
	}
}
