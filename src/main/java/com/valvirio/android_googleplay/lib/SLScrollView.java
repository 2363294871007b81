/*
 * Horizontal paged scroller whose content is pageMax pages wide. The content is shifted by
 * mPagePos, and page p rests at x = -p × page width. Dragging moves mPagePos through the
 * touch-move hooks. On release, changeTouchState picks a target: the neighbouring page after a
 * slide, otherwise the nearest page. It then starts an animation that updateAnim steps each frame
 * until the end point is reached, and endScrollAnim then fixes mPage. Any change raises FLAG_CALC,
 * so calc resizes the view to the full strip.
 */
package com.valvirio.android_googleplay.lib;

//スクロールビュークラス
public class SLScrollView extends SLView
{
	/**
	 * True while a scroll animation runs; setPage and a new touch clear it.
	 */
	protected boolean mMoveFlag;

	protected int mPage; 
	protected int mPageMax;
	protected SLVec2 mPageSize = new SLVec2();
	protected SLVec2 mPagePos  = new SLVec2();

	protected float mScrollSpeed;
	protected SLVec2 mEndPos       = new SLVec2();
	/**
	 * Per-frame step whose signs point toward mEndPos.
	 */
	protected SLVec2 mMoveScrollPos= new SLVec2();


	//************************************************
	//*

	public SLScrollView(float x, float y, float w, float h, int pageMax){
		init();
		setPos(x, y);
		setPageSize(w, h);
		setPageMax(pageMax);
	}


	//************************************************
	//初期化

	private void init(){
		mPage = 0;
		mPageMax = 1;
		mPageSize.set(100.0f, 100.0f);
		mPagePos.set(0.0f, 0.0f);
		mFlag.on(FLAG_TOUCH_ACTION_CHECK_ALL);
		mFlag.on(FLAG_TOUCH_ANIM_OFF);
		setTouchMoveH(true);

		mMoveFlag = false;
		mEndPos.set(0.0f, 0.0f);
		mMoveScrollPos.set(0.0f, 0.0f);
		mScrollSpeed = 1.0f;
	}


	//ページサイズ設定
	public void setPageSize(float w, float h){
		mPageSize.set(w, h);
		mFlag.on(FLAG_CALC);
	}


	//************************************************
	//ページ設定

	//ページ設定
	public void setPage(int page){
		// Wraps by one pageMax; with 5 pages, -1 becomes 4 and 5 becomes 0.
		if(page < 0) page += mPageMax;
		else if(page >= mPageMax) page -= mPageMax;

		if(mPage != page){
			mPage = page;
			mFlag.on(FLAG_CALC);
		}

		// Stops any animation and jumps straight to the page's rest position.
		mMoveFlag = false;
		setPagePos(-mPage* mPageSize.x, mPagePos.y);
	}

	//ページ加算
	public void addPage(int addCnt){
		if(addCnt == 0) return;
		setPage(mPage + addCnt);
	}

	//ページ最大数設定
	public void setPageMax(int max){
		if(max < 1) max = 1;

		if(mPageMax != max){
			mPageMax = max;
			mFlag.on(FLAG_CALC);
		}

	}


	//ページ取得
	public int getPage(){ return mPage; }
	//ページ最大数取得
	public int getPageMax(){ return mPageMax; }

	//ページ位置設定
	public void setPagePos(float x, float y){
		if( (mPagePos.x != x) || (mPagePos.y != y) ){
			mPagePos.set(x, y);
			mFlag.on(FLAG_CALC);
		}
	}


	//************************************************
	//*

	public SLVec2 getRealPos(){
		// The real position includes the current scroll offset.
		SLVec2 v = super.getRealPos(); v.add(mPagePos);

		return v;
	}

	public SLVec2 getTouchMovePos(){ return new SLVec2(mPagePos); }
	public void setTouchMovePos(SLVec2 v){ setPagePos(v.x, v.y); }

	public void calcMovePos(){
		// Folds the pending drag into the page offset, then clears it so it is not applied twice.
		setPagePos(mPagePos.x + mMovePos.x, mPagePos.y + mMovePos.y);
		setMovePos(0, 0);
	}

	public void calcMovePosX(){
		setPagePos(mPagePos.x + mMovePos.x, mPagePos.y);
		setMovePos(0, mMovePos.y);
	}

	public void calcMovePosY(){
		setPagePos(mPagePos.x, mPagePos.y + mMovePos.y);
		setMovePos(mMovePos.x, 0);
	}



	//************************************************
	//状態変更

	public void changeTouchState(){
		if(isTouchAction() == false) return;

		// A new touch stops updateAnim from stepping, so the finger takes over.
		if(isTouchTrig() == true){
			mMoveFlag = false;
		}

		if( (isTouch() == false) && (mMoveFlag == false) ){

			// Snapping starts only after release and when no animation is already running.
			int pos, size = (int)mPageSize.x;

			float speed = 10.0f;

			// Shifting by (pageMax-1) pages keeps pos non-negative for integer division.
			pos = (int)( -mPagePos.x + ((mPageMax - 1)*size) );
			int page = pos / size;

			// After a slide, the view moves one page in that direction only if it was already
			// dragged past the current page's rest position, and it uses the slide speed.
			if(isSlide() == true){
				page = mPage;
				if( (mTouchState & TouchState.SLIDE_LEFT) != 0 ){
					if( (-mPage*mPageSize.x) > mPagePos.x ){
						++page;
					}

					speed = mSlideSpeed;
				}
				else if( (mTouchState & TouchState.SLIDE_RIGHT) != 0 ){
					if( (-mPage*mPageSize.x) < mPagePos.x ){
						--page;
					}

					speed = mSlideSpeed;
				}

			}
			else{
				// Rounds to the nearest page. For example, size 100, 3 pages and x -160 give pos
				// 360, page 3, remainder 60 ≥ 50 so page 4, minus 2 gives page 2.
				pos = (int)( -mPagePos.x + ((mPageMax - 1)*size) );

				page = pos / size;
				if((pos % size) >= (size / 2)) ++page;

				page -= (mPageMax - 1);
			}

			if(speed < 10.0f) speed = 10.0f;

			setScrollAnim(new SLVec2(-page*mPageSize.x, mPagePos.y), speed);
		}
	}


	//スクロールアニメ設定
	protected void setScrollAnim(SLVec2 pos, float speed){
		mScrollSpeed = speed;
		// The step is speed times the frame ratio, fixed when the animation starts and the same on
		// both axes.
		float mv = mScrollSpeed * SLFunc.GetFpsObj().getFrameRatio();

		mEndPos.set(pos);

		// Equal positions take the negative step; updateAnim clamps it at the end point.
		if(mPagePos.x < mEndPos.x) mMoveScrollPos.x =  mv;
		else							 mMoveScrollPos.x = -mv;

		if(mPagePos.y < mEndPos.y) mMoveScrollPos.y =  mv;
		else							 mMoveScrollPos.y = -mv;

		mMoveFlag = true;
	}
	//アニメ終了
	public boolean isEndScrollAnim(){ return !mMoveFlag; }

	public void endScrollAnim(){
		int pos, size = (int)mPageSize.x;
		// Uses the same nearest-page rounding as changeTouchState; setPage then wraps the result.
		pos = (int)( -mPagePos.x + ((mPageMax - 1)*size) );

		int page = pos / size;
		if((pos % size) >= (size / 2)) ++page;
		page -= (mPageMax - 1);

		setPage(page);
	}


	//************************************************
	//アニメーション

	public boolean isEndAnim(){ return isEndScrollAnim(); }

	public boolean updateAnim(){
		boolean ret = true;

		if(mMoveFlag == true){
			mPagePos.add(mMoveScrollPos);

			// Clamps so the last step never overshoots the end point.
			if(mMoveScrollPos.x < 0){
				if(mPagePos.x < mEndPos.x) mPagePos.x = mEndPos.x;
			}
			else{
				if(mPagePos.x > mEndPos.x) mPagePos.x = mEndPos.x;
			}

			if(mMoveScrollPos.y < 0){
				if(mPagePos.y < mEndPos.y) mPagePos.y = mEndPos.y;
			}
			else{
				if(mPagePos.y > mEndPos.y) mPagePos.y = mEndPos.y;
			}

			SLVec2 pos = new SLVec2(mPagePos);

			pos.sub(mEndPos);
			// Stops only when exactly at the end point, then endScrollAnim sets mPage; the method
			// returns false while moving or while the base animation is unfinished.
			mMoveFlag = SLMath.IsZero(pos) == true ? false : true;
			if(mMoveFlag == false) endScrollAnim();
			else ret = false;

			mFlag.on(FLAG_CALC);
		}
		if(super.updateAnim() == false) ret = false;
		return ret;
	}


	//************************************************
	//*

	public void calc(){
		// The width must cover all pages before the base class calculates.
		setSize(mPageSize.x*mPageMax, mPageSize.y);

		super.calc();
	}
}
