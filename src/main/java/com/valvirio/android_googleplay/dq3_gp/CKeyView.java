/*
 * Drives an on-screen directional pad: the constructor builds a base image, four rotated direction
 * buttons and two stacked stick images as child views. Once per frame, checkState reads the touch
 * panel and measures the finger's offset from the pad centre, or from where a touch outside the
 * pad began. It turns that offset into one of four directions, with extra handling near sector
 * borders, and lights the matching button. It also moves the stick image and detects a tap as
 * SELECT. getKeyState reports the result as a bit, and the blink methods cross-fade the two stick
 * images through a looping frame controller.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLFrameCtrl;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CKeyView extends SLView {
	
	/**
	 * Indices into the image array given to the constructor, so that array needs at least
	 * KEY_IMG_MAX entries.
	 */
	public static final int KEY_IMG_BASE			=	0;
	public static final int KEY_IMG_BUTTON			=	1;
	public static final int KEY_IMG_POINT			=	2;
	
	public static final int KEY_IMG_MAX				=	3;

	/**
	 * Slots of mpView; checkState also uses them as indices into its cutIndex array.
	 */
	public static final int KEY_VIEW_BASE			=	0;
	public static final int KEY_VIEW_UP				=	1;
	public static final int KEY_VIEW_DOWN			=	2;
	public static final int KEY_VIEW_LEFT			=	3;
	public static final int KEY_VIEW_RIGHT			=	4;
	public static final int KEY_VIEW_POINT			=	5;
	public static final int KEY_VIEW_POINT_ANIM	=	6;

	public static final int KEY_VIEW_MAX				=	7;
	
	/**
	 * Values held in mState and mOldState; getKeyState maps each non-negative one to a single bit.
	 */
	public static final int STATE_KEY_UP					= 0;
	public static final int STATE_KEY_DOWN				= 1;
	public static final int STATE_KEY_LEFT				= 2;
	public static final int STATE_KEY_RIGHT				= 3;
	public static final int STATE_KEY_SELECT			= 4;
	public static final int STATE_NONE					= -1;
	public static final int STATE_MAX						= 5;

	/**
	 * Shared by mScreenPad, which records where a touch started, and mStateEx, which tells
	 * getKeyState how to report.
	 */
	public static final int KEY_CHECK_NON					= 0;
	public static final int KEY_CHECK_PAD					= 1;
	public static final int KEY_CHECK_SCREEN			= 2;
	
	private final float ALPHA_PUSH = 1.3f;
	private final float ALPHA_PUSH_BUTTON = 1.0f;
	private final float ALPHA_RELEASE = 0.8f;
	private final float TAP_SIZE = 75.0f;
	/**
	 * Pad radius, set to half the base view's width; checkHit scales it, and checkState keeps the
	 * stick 70 units inside it.
	 */
	private float mHitDist;

	private int mState;			//!< 現在の状態
	private int mStateEx;		//!< 現在の追加状態
	private int mOldState;		//!< 前回の状態
	
	private SLFrameCtrl mpFrameCtrl = null;		//!< フレームコントロール
	private SLImageView mpView[];				//!< view
	private SLTouchPanel mpPanel;				//!< タッチパネル
	
	private SLVec2 mTouchPos;					//!< タッチ位置
	private SLVec2 mOldTouchPos[];				//!< 前回タッチ位置
	private long mTime;							//!< タッチ時間
	private boolean mTouchFlag;					//!< タッチフラグ
	
	/**
	 * Dead-zone radius: TAP_SIZE times mScale.x after resetState, dropped to 20 once a direction
	 * is held so the direction sticks.
	 */
	private float mTouchLen;					//!< タッチ距離
	
	private int mScreenPad;						//!< スクリーンキー
	private SLVec2 mScreenSPos;					//!< 開始座標
	
	private boolean mAnimOn;

	public CKeyView(SLImage pImage[], SLTouchPanel pPanel){
		//vector宣言
		mpView = new SLImageView[KEY_VIEW_MAX];
		mTouchPos = new SLVec2();
		mOldTouchPos = SLVec2.CreateArray(2);
		mScreenSPos = new SLVec2();
		
		//タッチ
		mpPanel = pPanel;
		
		//------初期化
		int i;
		SLImageView pTmpView;
		float keyDist;
		SLVec2 pTmpSize = new SLVec2();
		
		//描画
		//	ベース中心からの各キーの距離
		keyDist = (pImage[KEY_IMG_BASE].getHeight() + 80 - pImage[KEY_IMG_BUTTON].getHeight()/2)/2;

		pTmpSize.x = pImage[KEY_IMG_BUTTON].getWidth();
		pTmpSize.y = pImage[KEY_IMG_BUTTON].getHeight()/2;
		for(i=0; i<KEY_VIEW_MAX; i++){
			switch(i){
			case KEY_VIEW_BASE:
				pTmpView=new SLImageView(pImage[KEY_IMG_BASE]);
				break;
			case KEY_VIEW_UP:
			case KEY_VIEW_DOWN:
			case KEY_VIEW_LEFT:
			case KEY_VIEW_RIGHT:
				pTmpView=new SLImageView(pImage[KEY_IMG_BUTTON]);
				// Direction buttons and stick views switch between cut index 0 and 1; checkState
				// sets 1 on the pressed ones.
				pTmpView.setCutDataIndex(1, 2, 0);
				break;
			case KEY_VIEW_POINT:
			case KEY_VIEW_POINT_ANIM:
				pTmpView=new SLImageView(pImage[KEY_IMG_POINT]);
				pTmpView.setCutDataIndex(1, 2, 0);
				break;
			default:
				continue;
			}
			
			//----設定
			switch(i){
			case KEY_VIEW_UP:
			case KEY_VIEW_DOWN:
			case KEY_VIEW_LEFT:
			case KEY_VIEW_RIGHT:
				switch(i){
				case KEY_VIEW_UP:
					pTmpView.setPos(0,-keyDist);
					break;
				case KEY_VIEW_DOWN:
					pTmpView.setPos(0,keyDist);
					// One button image serves all four directions: up is unrotated and the others
					// are turned 180, 270 and 90 degrees.
					pTmpView.setRotate(180.0f);
					break;
				case KEY_VIEW_LEFT:
					pTmpView.setPos(-keyDist,0);
					pTmpView.setRotate(270.0f);
					break;
				case KEY_VIEW_RIGHT:
					pTmpView.setPos(keyDist,0);
					pTmpView.setRotate(90.0f);
					break;
				}
				break;
			}
			
			pTmpView.offsetTypeCenter();
			mpView[i]=pTmpView;
			addChild(pTmpView);
		}
		
		mpFrameCtrl = new SLFrameCtrl();
		mAnimOn = false;
		
		setHitDist(mpView[KEY_VIEW_BASE].getSize().x / 2.0f);
		
		offsetTypeCenter();
		setTouchAction(true);
		resetState();
		checkState();
	}

	@Override
	public SLVec2 getRealSize() {
		SLVec2 vec = mpView[KEY_VIEW_BASE].getSize();
		vec.x *= mScale.x;
		vec.y *= mScale.y;
		return vec;
	}

	public void setHitDist(float dist) {
		mHitDist = dist;
	}

	public void setTouchPos(SLVec2 vec) {
		mTouchPos.set(vec);
	}
	/**
	 * 現在の状態
	 * @return 押されているキーのビット (LEFT=1, UP=2, RIGHT=4, DOWN=8, SELECT=16)
	 */
	public int getKeyState() {
		//クイック処理中は入力なし
		if(mStateEx!=KEY_CHECK_PAD){
			//方向がない場合、前回の方向を取得
			int top=mState;
			// A screen-mode tap with no current direction repeats the last direction recorded in
			// mOldState.
			if(mStateEx==KEY_CHECK_SCREEN && top==STATE_NONE){ top=mOldState; }
			switch(top){
			case STATE_KEY_UP:
				return 2;
			case STATE_KEY_DOWN:
				return 8;
			case STATE_KEY_LEFT:
				return 1;
			case STATE_KEY_RIGHT:
				return 4;
			case STATE_KEY_SELECT:
				return 16;
			}
		}
		
		return 0;
	}

	/**
	 * キーの当たり判定
	 * @param pos タッチ位置
	 * @return	当たった場合 true
	 */
	@Override
	public boolean checkHit(SLVec2 pos) {
		// Scaled radius below max is remapped into [min, max): at a dpi ratio of 1, a radius of
		// 100 becomes 70 + (100 / 150) * 80 ≈ 123.3.
		float dpi = SLFunc.GetDpiRatio();
		float dist = mHitDist * mScale.x;
		float max = 150.0f / dpi;
		float min = 70.0f / dpi;
		float sub = max - min;
		if(dist < max) {
			dist = min + (dist / max) * sub;
		}
		SLVec2 tmpDiff = new SLVec2();
		SLVec2 diff = new SLVec2();
		
		//当たり判定
		//	中心からの距離
		diff.x = (mHitRect.x + mHitRect.w)/2.0f - pos.x;
		diff.y = (mHitRect.y + mHitRect.h)/2.0f - pos.y;
		
		tmpDiff.x = 0;
		tmpDiff.y = 0;
		
		boolean result = false;
		SLVec2 move = new SLVec2(diff);

		// Outside the radius, the first contact switches to screen mode and records its start,
		// returning false; later calls return true once the finger moves mTouchLen from that
		// start.
		if(SLMath.Dist(move) > dist){
			
			//ScreenPadの場合の処理
			if(mScreenPad==KEY_CHECK_NON){
				long nowTime = mpPanel.getNowTime(0);
				resetState();
				mTime = nowTime;
				mScreenPad = KEY_CHECK_SCREEN;
				mScreenSPos.set(pos);
			} else if(mScreenPad==KEY_CHECK_SCREEN){
				SLVec2 tPos = new SLVec2(pos);
				tPos.x -= mScreenSPos.x;
				tPos.y -= mScreenSPos.y;
				float len = SLMath.Dist(tPos);
				
				if (len >= mTouchLen) {
					result = true;
				}
			}
		} else {
			// Inside the radius, a fresh touch is marked as a pad touch and always counts as a
			// hit.
			if(mScreenPad==KEY_CHECK_NON){ mScreenPad=KEY_CHECK_PAD; }
			
			result = true;
		}
			
		return result;
	}

	/**
	 * Clears direction state and touch flags, and restores the dead zone and screen-pad mode; both
	 * stored positions are set to the current touch so movement is measured from here.
	 */
	public void resetState(){
		//	配列初期化
		mOldTouchPos[0].set(mTouchPos);
        mOldTouchPos[1].set(mTouchPos);
        
        //	パラメータ初期化
        mState = STATE_NONE;
        mOldState = STATE_NONE;
        mTouchFlag = false;
        
        //	タッチパネル初期化
        mTouchActive = false;
        resetTouchState();

        //	パラメータ設定
    	mTouchLen = TAP_SIZE * mScale.x;
    	
    	//	ScreenPad判定
    	mScreenPad = KEY_CHECK_NON;
	}
	
	/**
	 * Per-frame update; the touch, then the direction from the offset angle, then the tap check,
	 * then mStateEx must run in this order, because each step reads what the one before it wrote.
	 */
	public void checkState() {
		setTouchPos(mpPanel.getNowPos());
		
		//	開始時間
		long nowTime = mpPanel.getNowTime(0);
		//	タッチ開始
		if(isTouchTrig()){
			// A new touch starts from a clean state, and mTime marks its start for the 100 ms
			// check below.
			resetState();
			mTime = nowTime;
		}
		int cutIndex[] = {0, 0, 0, 0, 0, 0, 0};
		int i;
		for(i = 1; i < KEY_VIEW_MAX; ++i) {
			cutIndex[i] = 0;
		}
		if(!isTouchActive()) {
			if(isTouch()) {
				mTouchActive = true;
			}
		}
		
		int nowState = mState;

		// Milliseconds since the touch began, read before this frame's direction is decided.
		int time = (int)(SLFunc.GetSysTime() - mTime);
		if(!isTouchActive()) {
			//	タッチ中じゃない
			for(i=0; i<KEY_VIEW_MAX; i++){
				if (i == KEY_VIEW_POINT || i == KEY_VIEW_POINT_ANIM) {
					continue;
				}
				// Idle pad: 102 of 255 is 40% opacity, and the stick returns to the centre.
				mpView[i].setAlpha(102);
			}
			mpView[KEY_VIEW_POINT].setPos(0.0f, 0.0f);
			mpView[KEY_VIEW_POINT_ANIM].setPos(0.0f, 0.0f);
			mState = STATE_NONE;
		}
		else {
			//	タッチ中
			
			//	Viewのアルファ値設定
			for(i=0; i<KEY_VIEW_MAX; i++){
				if (i == KEY_VIEW_POINT || i == KEY_VIEW_POINT_ANIM) {
					continue;
				}
				mpView[i].setAlpha(165);
			}
			mpView[KEY_VIEW_POINT].setPriority(1);
			mpView[KEY_VIEW_POINT_ANIM].setPriority(1);
	
			//	開始座標からの距離を取得
			SLVec2 keyPos = new SLVec2(mTouchPos);
			// A touch begun outside the pad is measured from its own start point, so the pad works
			// anywhere on screen.
			if(mScreenPad==KEY_CHECK_SCREEN){
				keyPos.x -= mScreenSPos.x;
				keyPos.y -= mScreenSPos.y;
			} else {
				keyPos.x -= mPos.x;
				keyPos.y -= mPos.y;
			}
			float len = SLMath.Dist(keyPos);
			// 0 degrees points up, matching the sin/cos used to place the stick; adding 45 aligns
			// the sectors, e.g. deg 100 gives ajust 145, which is RIGHT.
			float deg = SLMath.GetDegree(keyPos.x, -keyPos.y);
			//	動かしはじめる距離を超えているか
			float ajust = deg + 45.0f;
			if(ajust >= 360.0f) { ajust -= 360.0f; }
			if(len < mTouchLen){
				//	規定の距離に満たない
				mState = STATE_NONE;
				mOldTouchPos[0].set(mTouchPos);
			}
			else {
				//	規定の距離を超えた
				//	タッチ座標から角度を取得
				if(ajust < 90.0f) { mState = STATE_KEY_UP; }
				else if(ajust < 180.0f) { mState = STATE_KEY_RIGHT; }
				else if(ajust < 270.0f) { mState = STATE_KEY_DOWN; }
				else { mState = STATE_KEY_LEFT; }

				//	閾値チェック
				float angleLimit = 65.0f;
				// ajust becomes the angle inside its 90-degree sector; only the middle band from
				// 32.5 to 57.5 skips the border check.
				ajust += 90.0f;
				while(ajust >= 90.0f) { ajust -= 90.0f; }
				if(ajust < angleLimit / 2.0f || ajust >= 90.0f - (angleLimit / 2.0f)) {
					SLVec2 targetDiff = new SLVec2();
					targetDiff.x = mTouchPos.x -mOldTouchPos[0].x;
					targetDiff.y = mTouchPos.y -mOldTouchPos[0].y;
					// Near a border, the finger's movement since the last stored point is compared
					// with the current sector; below 10 units the stored point is kept.
					if(SLMath.Dist(targetDiff) > 10.0f){
						//差分ベクトルの角度
						float rotMatch = SLMath.GetDegree(targetDiff.x, -targetDiff.y);
						float rotVector = rotMatch;
						if(!(ajust < 45.0f)) { 
							rotMatch += 90.0f; 
						}
						// Rotates the movement angle into the current sector's frame, and mirrors
						// it for the right-hand half of the sector.
						switch(mState){
						case STATE_KEY_DOWN:
							if(ajust < 45.0f) { 
								rotVector = rotMatch - 180.0f; 
							} else { rotVector = rotMatch - 270.0f; }
							break;
						case STATE_KEY_LEFT: 
							if(ajust < 45.0f) { 
								rotVector = rotMatch - 270.0f; 
							} 
							break;
						case STATE_KEY_RIGHT:
							if(ajust < 45.0f) { 
								rotVector = rotMatch - 90.0f; 
							} else { rotVector = rotMatch - 180.0f; }
							break;
						}
						//	差分ベクトルの角度差を規定の範囲に合わせる
						if(rotVector <= -180.0f) { rotVector += 360.0f; }
						else if(rotVector >= 180.0f) { rotVector -= 360.0f; }
						//	右値の時は反対にしておく
						if(!(ajust < 45.0f)) { 
							rotVector *= -1.0f; 
						}
						//	角度の差が一定以上動いた場合処理を行う
						if(rotVector < 0 && SLMath.Abs(rotVector) >= 90) {
							// Movement turned 90 degrees or more toward the neighbouring sector
							// switches to that direction, and mTouchFlag keeps it on later small
							// movements.
							switch(mState){
							case STATE_KEY_LEFT: 
								if(ajust < 45.0f) { 
									mState = STATE_KEY_DOWN; 
								} else { mState = STATE_KEY_UP; }
								break;
							case STATE_KEY_RIGHT:
								if(ajust < 45.0f) { 
									mState = STATE_KEY_UP; 
								} else { mState = STATE_KEY_DOWN; }
								break;
							case STATE_KEY_UP:
								if(ajust < 45.0f) { 
									mState = STATE_KEY_LEFT; 
								} else { mState = STATE_KEY_RIGHT; }
								break;
							case STATE_KEY_DOWN:
								if(ajust < 45.0f) { 
									mState = STATE_KEY_RIGHT; 
								} else { mState = STATE_KEY_LEFT; }
								break;
							}

							mTouchFlag = true;
						}
						//	パラメータ設定
						mOldTouchPos [ 0 ].set(mTouchPos);

                    } else if (mTouchFlag) {
						//	動きが±１０以上じゃない＝動作していない
						mState = nowState;
					}
				} else {
					// In the middle band the direction comes from the angle alone.
					mTouchFlag = false;
				}
				
				//	方向の入力を行った
				int index = -1;
				switch(mState) {
				case STATE_KEY_UP: index = KEY_VIEW_UP; break;
				case STATE_KEY_DOWN: index = KEY_VIEW_DOWN; break;
				case STATE_KEY_LEFT: index = KEY_VIEW_LEFT; break;
				case STATE_KEY_RIGHT: index = KEY_VIEW_RIGHT; break;
				}
				if(index != -1) {
					cutIndex[index] = 1;
					mpView[index].setAlpha(255);
					cutIndex[KEY_VIEW_POINT] = 1;
				}
			}
			
			//	スティックの箇所を設定
			SLVec2 pointPos = new SLVec2();
			// Stick length is capped at mHitDist - 70 while keeping the touch angle.
			float maxLen = mHitDist - 70.0f;
			if(len > maxLen) { len = maxLen; }
			pointPos.x = SLMath.SinDeg(deg) * len;
			pointPos.y = SLMath.CosDeg(deg) * -len;
			mpView[KEY_VIEW_POINT].setPos(pointPos);
			mpView[KEY_VIEW_POINT_ANIM].setPos(pointPos);
		}

		//	関連ビューが押されているか
		switch(mState){
		case STATE_KEY_UP:
		case STATE_KEY_DOWN:
		case STATE_KEY_LEFT:
		case STATE_KEY_RIGHT:
			// Any held direction shrinks the dead zone until the next resetState.
			mTouchLen = 20.0f;
			break;
		default:
			break;
		}
		//	ボタンが押されたか
		if(isTap()){
			SLVec2 diff = new SLVec2(mTouchPos);
			diff.x -= mPos.x;
			diff.y -= mPos.y;
			float len = SLMath.Dist(diff);
			
			// A tap within the current dead zone of the pad centre becomes SELECT.
			if(len < mTouchLen){
				mState = STATE_KEY_SELECT;
			}
		}

		//	追加状態更新
		mStateEx=KEY_CHECK_NON;
		if(mState!=STATE_KEY_SELECT){
			// A tap after a direction reports that direction once; otherwise, for the first 100 ms
			// getKeyState reports 0 while mOldState tracks the direction.
			if(isTap() && mOldState != STATE_NONE){
				//	押された方向によるダミーボタン
				mStateEx=KEY_CHECK_SCREEN;
			} else if(time<100){
				//	クイック処理
				mStateEx=KEY_CHECK_PAD;
				if(mState!=STATE_NONE) { mOldState=mState; }
			}
		}
		
		//	cutIndexを更新
		for(i=1; i<KEY_VIEW_MAX; i++){
			// Slot 0, the base, keeps its cut; the others get 1 when pressed and 0 otherwise.
			mpView[i].setCutIndex(cutIndex[i]);
		}
		
		updateBlink();
	}
	
	/**
	 * Only a change restarts the animation, so repeated calls with the same value leave the blink
	 * phase alone.
	 */
	public void setBlink(boolean check) {
		if(mAnimOn != check) {
			mAnimOn = check;
			if(mAnimOn) {
				startAnim(1.0f);
			}
			updateBlink();
		}
	}

	/**
	 * A looping 60-frame cycle at the given speed, scaled by the current frame ratio.
	 */
	public void startAnim(float speed) {
		mpFrameCtrl.setFrameRatio(SLFunc.GetFpsObj().getFrameRatio());
		mpFrameCtrl.setFrameMax(60.0f);
		mpFrameCtrl.setSpeed(speed);
		mpFrameCtrl.setLoop(true);
		mpFrameCtrl.set();
	}
	
	@Override
	public boolean isEndAnim() {
		// With blinking off, the animation always reports finished.
		if(!mAnimOn) return true;
		return mpFrameCtrl.isEnd();
	}

	@Override
	public boolean updateAnim() {
		mpFrameCtrl.update();
		updateBlink();
		return isEndAnim();
	}
	protected void updateBlink() {
		if(isTouchActive()) {
			//タッチ中は明るく固定
			mpView[KEY_VIEW_POINT].setAlpha((int)(ALPHA_PUSH*255));
			mpView[KEY_VIEW_POINT_ANIM].hide();
		}else if(!mAnimOn){
			mpView[KEY_VIEW_POINT].setAlpha((int)(ALPHA_RELEASE*255));
			mpView[KEY_VIEW_POINT_ANIM].hide();
		}else {
			//	明滅演出
			float maxRatio = ALPHA_PUSH;
			// Triangle wave over the loop: frame 0 gives 1.3, which is clamped to 1, and frame 30
			// of 60 gives 0.
			float ratio1 = maxRatio * 2 * mpFrameCtrl.getFrame() / mpFrameCtrl.getFrameMax();
			ratio1 += maxRatio;
			if(ratio1 >= maxRatio * 2) { ratio1 -= maxRatio * 2; }
			if(ratio1 > maxRatio) { ratio1 = maxRatio * 2 - ratio1; }
			if(ratio1 > 1.0f) { ratio1 = 1.0f; }
			// The two curves cross-fade: at ratio 1 the point is transparent and the copy is at
			// 204; at ratio 0 the reverse.
			float ratio2 = 1.0f - ratio1;
			ratio2 *= ratio2;
			ratio2 = (1.0f - ratio2);
			ratio1 *= ratio1;
			ratio1 = (1.0f - ratio1);

			mpView[KEY_VIEW_POINT].setAlpha((int)(255.0f * ratio1 * ALPHA_RELEASE));
			mpView[KEY_VIEW_POINT_ANIM].setAlpha((int)(255.0f * ratio2 * ALPHA_RELEASE));
			
			mpView[KEY_VIEW_POINT_ANIM].visible();
			mpView[KEY_VIEW_POINT_ANIM].setCutIndex(1);
		}
	}
}
