/*
 * A view-tree node keeps a position, a temporary move offset, a size, a scale, a rotation and an
 * anchor type, and builds from them a local matrix plus a matrix combined with every ancestor's.
 * Setters only raise FLAG_CALC; calcCheckAll later walks the visible tree, and calc rebuilds the
 * matrices, the screen hit rectangle and the draw position, scale and clip, parent before
 * children. Views can be drawn two ways: draw composes local matrices on a canvas, while renderAll
 * uses the precomputed draw data and sets renderer clip rectangles. Children stay sorted by
 * priority in mChildList, which is mirrored in the array mCVList. updateTouchState passes a
 * bitmask of claimed touch indices from the frontmost child backwards, so a view can take a touch
 * only where no view in front has claimed it.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Matrix;

import java.util.Iterator;

/**
 * Views compare by priority, so child lists run from low to high priority; drawing follows that
 * order and touch handling runs in reverse.
 */
public class SLView extends SLObject implements Comparable<Object>
{
	/**
	 * Type ids that getType reports; this class returns OBJ_TYPE_BASE and subclasses return their
	 * own.
	 */
	public static final int OBJ_TYPE_BASE = 0;
	public static final int OBJ_TYPE_IMG = OBJ_TYPE_BASE + 1;
	public static final int OBJ_TYPE_RECT = OBJ_TYPE_BASE + 2;
	public static final int OBJ_TYPE_TEXT = OBJ_TYPE_BASE + 3;

	protected SLVec2 mSize = new SLVec2();				// サイズ
	protected SLVec2 mPos = new SLVec2();				// 位置
	protected SLVec2 mScale = new SLVec2();				// スケール
	protected float	mRotate;							// 回転
	protected SLBit mFlag = new SLBit();				// フラグ
	protected SLVec2 mMovePos = new SLVec2();			// 移動座標
	protected SLPaint mPaint = new SLPaint();			// ペイント
	/**
	 * Each axis holds -1, 0 or 1, set by setOffsetType and scaled into a position correction by
	 * getOffsetPos.
	 */
	protected SLVec2 mOffPosRatio = new SLVec2();		// オフセットによる位置補正率
	protected int mOffPosType;							// オフセットによる位置補正タイプ

	protected SLView mParent;							// 親
	protected SLSortList mChildList = new SLSortList();					// 子リスト
	/**
	 * Array copy of mChildList in sorted order, rebuilt after every add, remove, sort and clear,
	 * and used by all recursive walks.
	 */
	protected SLView[] mCVList = null;								// 子リスト配列

	protected int mPriority;							// プライオリティ
	protected Matrix mMtx= new Matrix();				// マトリクス
	/**
	 * Parent's mCalcMtx concatenated with mMtx; children read it in their own calc, so a parent
	 * must be calculated before its children.
	 */
	protected Matrix mCalcMtx = new Matrix();			// 親を含めたマトリクス

	/**
	 * Set only inside calc and set back to null before calc returns.
	 */
	protected SLVec2[] mHitVertex = null;				// 当たり判定頂点
	/**
	 * Screen-space bounding box stored as corners: x and y are the minimum and w and h the
	 * maximum, not a width and height.
	 */
	protected SLRect mHitRect = new SLRect();			// 当たり判定矩形

	protected SLVec2 mDrawPos = new SLVec2();			// 描画位置
	protected SLVec2 mDrawScale = new SLVec2();			// 描画スケール
	/**
	 * Same corner form as mHitRect; renderAll turns it into width and height with w-x and h-y.
	 */
	protected SLRect mDrawClip = new SLRect();			// 描画クリップ

	// タッチ関係
	protected int mTouchState;
	/**
	 * Touch index this view is following, or -1 when none.
	 */
	protected short mTouchId;
	/**
	 * Bit i allows touch index i; init sets 1, so only index 0 is used unless this is changed.
	 */
	protected short mTouchUseMask;
	/**
	 * Bit i is set when touch i lies inside this view's hit rectangle; it is refreshed each
	 * updateTouchState, but only while clipping is on.
	 */
	protected short mClipHit;
	protected boolean mTouchActive;
	protected float mSlideSpeed;

	// タッチステート
	public class TouchState
	{
		/**
		 * Bit values OR-ed together in mTouchState; one frame can hold several, such as SELECT
		 * with SLIDE and SLIDE_LEFT.
		 */
		public static final int NONE = 0;

		public static final int TOUCH = 1;
		public static final int PRESS = 2;
		public static final int RELEASE = 4;
		public static final int TAP = 8;
		public static final int SELECT = 16;
		public static final int OUT_RELEASE = 32;
		public static final int OUT = 64;
		public static final int SLIDE = 128;
		public static final int FLICK = 256;
		public static final int SLIDE_UP = 1024;
		public static final int SLIDE_DOWN = 2048;
		public static final int SLIDE_LEFT = 4096;
		public static final int SLIDE_RIGHT = 8192;

		/**
		 * isSlide tests these four direction bits together with SLIDE.
		 */
		public static final int SLIDE_MASK = 
				SLIDE_UP
				|SLIDE_DOWN
				|SLIDE_LEFT
				|SLIDE_RIGHT
				;
	}

	// オフセットタイプ
	public static final int OFS_POS_TYPE_CENTER = 0;						// 中心
	/**
	 * Vertical bits are 1 and 2, horizontal bits 16 and 32; an axis with neither bit set is
	 * centred, so CENTER (0) centres both axes and LU is 17.
	 */
	public static final int OFS_POS_TYPE_UP = 1;							// 上基準
	public static final int OFS_POS_TYPE_DOWN = 2;							// 下基準
	public static final int OFS_POS_TYPE_LEFT = 16;							// 左基準
	public static final int OFS_POS_TYPE_RIGHT = 32;						// 右基準
	public static final int OFS_POS_TYPE_LU = OFS_POS_TYPE_UP|OFS_POS_TYPE_LEFT;		// 左上基準
	public static final int OFS_POS_TYPE_LD = OFS_POS_TYPE_DOWN|OFS_POS_TYPE_LEFT;		// 左下基準
	public static final int OFS_POS_TYPE_RU = OFS_POS_TYPE_UP|OFS_POS_TYPE_RIGHT;		// 右上基準
	public static final int OFS_POS_TYPE_RD = OFS_POS_TYPE_DOWN|OFS_POS_TYPE_RIGHT;		// 右下基準
	public static final int OFS_POS_TYPE_DEFAULT = OFS_POS_TYPE_LU;						// デフォルト

	// フラグ
	public static final int FLAG_DRAW = 1;							// 描画
	public static final int FLAG_CLIP = 2;							// クリッピング
	/**
	 * removeChildAll releases children that carry this flag and only detaches the others.
	 */
	public static final int FLAG_AUTO_DELETE = 16;
	/**
	 * Raised by every changing setter and cleared at the start of calc.
	 */
	public static final int FLAG_CALC = 32;							// 再計算
	public static final int FLAG_REDRAW = 64;						// 描画更新
	/**
	 * While on, a size change also raises FLAG_REDRAW.
	 */
	public static final int FLAG_REDRAW_SIZE = 128;					// 描画更新(サイズ)
	public static final int FLAG_TOUCH_ACTION = 256;				// タッチアクション
	public static final int FLAG_TOUCH_ACTION_CHILD = 512;			// タッチアクション(子)
	/**
	 * When on, this view may take a touch index that a view handled earlier has already claimed.
	 */
	public static final int FLAG_TOUCH_ACTION_CHECK_ALL = 1024;		// タッチアクション
	/**
	 * While on and the animation is unfinished, updateTouchState skips its children.
	 */
	public static final int FLAG_TOUCH_ANIM_OFF = 16384;			// アニメ中タッチオフ
	public static final int FLAG_TOUCH_MOVE_V = 4096;				// タッチ移動(縦)
	public static final int FLAG_TOUCH_MOVE_H = 8192;				// タッチ移動(横)
	public static final int FLAG_TOUCH_MOVE = FLAG_TOUCH_MOVE_V|FLAG_TOUCH_MOVE_H;		// タッチ移動

	// 画面矩形
	private static SLRect gRect = new SLRect(0, 0, SLRender3D.CLIP_WIDTH, SLRender3D.CLIP_HEIGHT);

	/**
	 * Starts from init's defaults: size 1x1, scale 1, top-left anchor, visible.
	 */
	public SLView()
	{
		init();
	}

	/**
	 * Position and size are applied after init, so both overwrite its defaults and raise
	 * FLAG_CALC.
	 */
	public SLView(float x, float y, float w, float h)
	{
		init();

		setPos(x, y);
		setSize(w, h);
	}

	// リリース
	public void release()
	{
		// Detaches from the parent first, then clears the children, then lets the base class
		// release.
		removeFromParent();

		removeChildAll();

		super.release();
	}

	// 初期化
	private void init()
	{
		mPriority = 0;

		mPos.set(0, 0);
		mMovePos.set(0, 0);
		mSize.set(1, 1);
		mScale.set(1, 1);
		mRotate = 0;

		// Only CALC, AUTO_DELETE, TOUCH_ACTION_CHILD and the DRAW flag set by visible() survive
		// the clear, so a new view ignores touches until setTouchAction(true).
		mFlag.clear();
		mFlag.on(FLAG_CALC);
		offsetTypeDefault();
		mFlag.on(FLAG_AUTO_DELETE);
		mFlag.on(FLAG_TOUCH_ACTION_CHILD);

		mParent = null;

		mTouchState = TouchState.NONE;
		mTouchId = -1;
		mTouchUseMask = 1;
		mTouchActive = false;

		mClipHit = 0;

		mChildList.clear();
		// Starts as an empty array, so the recursive loops run zero times.
		mCVList = getChildList();
		
		mPaint.get().setAntiAlias(true);

		visible();
	}

	// 描画
	public void draw(SLCanvas canvas)
	{
		// mMtx holds this view's translation, so nested saves and concats compose the parent chain
		// on the canvas; drawSub gets a further half-size shift, while children are drawn without
		// it.
		if(isVisible()){
			canvas.save();
			canvas.concat(mMtx);

			SLVec2 sz = mSize;
			if(mFlag.isOn(FLAG_CLIP)){
				canvas.clipRect(-sz.x/2, -sz.y/2, sz.x, sz.y);
			}

			canvas.save();
			canvas.translate(-sz.x/2, -sz.y/2);
			drawSub(canvas);
			canvas.restore();

			drawChild(canvas);

			debHitsizeDraw(canvas);

			canvas.restore();
		}
	}

	// 描画サブ
	protected void drawSub(SLCanvas canvas){}

	// 子描画
	protected void drawChild(SLCanvas canvas)
	{
		Iterator<SLView> ite = mChildList.iterator();
		while(ite.hasNext()){
			SLView obj = ite.next();
			obj.draw(canvas);
		}
	}

	// 描画
	public void render()
	{
		// mDrawPos is the anchor point, and this shifts it to the left and top edges: with size
		// 100 and draw scale 2, a RIGHT anchor subtracts 200, a centred one subtracts 100 and LEFT
		// subtracts nothing.
		float x = mDrawPos.x;
		float y = mDrawPos.y;

		if((mOffPosType&OFS_POS_TYPE_RIGHT) != 0){		// 右
			x -= mSize.x*mDrawScale.x;
		}else{
			if((mOffPosType&OFS_POS_TYPE_LEFT) != 0){	// 左
				
			}else{													// 中心
				x -= mSize.x*mDrawScale.x/2;
			}
		}

		if((mOffPosType&OFS_POS_TYPE_DOWN) != 0){		// 下
			y -= mSize.y*mDrawScale.y;
		}else{
			if((mOffPosType&OFS_POS_TYPE_UP) != 0){		// 上

			}else{										// 中心
				y -= mSize.y*mDrawScale.y/2;
			}
		}

		render(x, y);
	}

	// 描画
	public void render(float drawX, float drawY){}

	/**
	 * Stores the given position and scale as the draw data, then runs the anchor adjustment in
	 * render().
	 */
	public void render(SLVec2 pos, SLVec2 scale)
	{
		mDrawPos.set(pos);
		mDrawScale.set(scale);
		render();
	}

	// 再帰描画
	public void renderAll()
	{
		// Uses the data stored by renderCalc, so calc must have run. The view is skipped when its
		// scaled box lies wholly outside the parent's draw clip (or gRect for a root), but its
		// children are still visited.
		if(isVisible() == false) return;
		
		float szx = mSize.x*mDrawScale.x;
		float szy = mSize.y*mDrawScale.y;

		SLVec2 p = mDrawPos;

		SLRect clip;
		if(hasParent()){
			clip = mParent.getDrawClip();
		}else{
			clip = gRect;
		}

		if(isClip()){
			SLRect c = mDrawClip;
			// The renderer takes a width and height, so the corner-form clip is converted here;
			// after the children, the parent's clip is set back.
			SLRender3D.setClipRect(c.x, c.y, c.w-c.x, c.h-c.y);
		}

		if((p.x+szx < clip.x)
			||(p.x > clip.w)
			||(p.y+szy < clip.y)
			||(p.y > clip.h)
			){
			;
		}else{
			render();
		}

		// リスト配列
		for(int i = 0 ; i < mCVList.length ; i++){
			SLView obj = mCVList[i];
			obj.renderAll();
		}

		if(isClip()){
			SLRect c = clip;
			SLRender3D.setClipRect(c.x, c.y, c.w-c.x, c.h-c.y);
		}
	}

	// 再帰描画計算
	public void renderAll(SLVec2 pos, SLVec2 scale, SLVec2 clip0, SLVec2 clip1)
	{
		// Computes draw data on the fly rather than reading renderCalc's results, and writes into
		// pos, scale, clip0 and clip1, so every child call gets fresh copies. Example: pos (10,20)
		// and scale 1 with a child at (5,5) and scale 2 give the child pos (15,25) and scale 2.
		if(isVisible() == false) return;

		// 自身の座標
		pos.x += getRealPos().x*scale.x;
		pos.y += getRealPos().y*scale.y;

		// 自身のスケール
		scale.x *= mScale.x;
		scale.y *= mScale.y;

		SLVec2 p = new SLVec2(pos);
		if((mOffPosType&OFS_POS_TYPE_RIGHT) != 0){		// 右
			p.x -= mSize.x*scale.x;
		}else{
			if((mOffPosType&OFS_POS_TYPE_LEFT) != 0){	// 左
				
			}else{												// 中心
				p.x -= mSize.x*scale.x/2;
			}
		}

		if((mOffPosType&OFS_POS_TYPE_DOWN) != 0){		// 下
			p.y -= mSize.y*scale.y;
		}else{
			if((mOffPosType&OFS_POS_TYPE_UP) != 0){		// 上

			}else{												// 中心
				p.y -= mSize.y*scale.y/2;
			}
		}

		boolean draw = true;

		SLVec2 sz = new SLVec2(mSize.x*scale.x, mSize.y*scale.y);
		if((p.x+sz.x < clip0.x)
			||(p.x > clip1.x)
			||(p.y+sz.y < clip0.y)
			||(p.y > clip1.y)
			)
		{
			draw = false;
		}

		// The incoming clip is saved before it is narrowed so it can be put back after the
		// children.
		SLVec2 c0 = new SLVec2(clip0);
		SLVec2 c1 = new SLVec2(clip1);

		if(isClip()){
			// Narrows the clip to the overlap of the incoming bounds and this view's box; children
			// receive the narrowed bounds.
			clip0.x = SLMath.Max(clip0.x, p.x);
			clip0.y = SLMath.Max(clip0.y, p.y);
			clip1.x = SLMath.Min(clip1.x, p.x+mSize.x*scale.x);
			clip1.y = SLMath.Min(clip1.y, p.y+mSize.y*scale.y);
			SLRender3D.setClipRect(clip0.x, clip0.y, clip1.x-clip0.x, clip1.y-clip0.y);
		}

		if(draw) render(new SLVec2(p), new SLVec2(scale));

		for(int i = 0 ; i < mCVList.length ; i++){
			SLView obj = mCVList[i];
			obj.renderAll(new SLVec2(pos), new SLVec2(scale), new SLVec2(clip0), new SLVec2(clip1));
		}

		if(isClip()){
			SLRender3D.setClipRect(c0.x, c0.y, c1.x-c0.x, c1.y-c0.y);
		}
	}

	// 描画座標取得
	public SLVec2 getDrawPos()
	{
		return mDrawPos;
	}

	// 描画スケール取得
	public SLVec2 getDrawScale()
	{
		return mDrawScale;
	}

	// 描画クリップ取得
	public SLRect getDrawClip()
	{
		return mDrawClip;
	}

	// 描画情報計算
	public void renderCalc(float posx, float posy, float scalex, float scaley, SLRect clip)
	{
		// Example: parent draw pos (100,50) and draw scale 2, child real pos (10,5) and scale 1.5
		// give base (120,60) and scale 3; with size 20x10 and clipping on, the clip's far corner
		// becomes at most (180,90).
		SLVec2 realPos = getRealPos();

		float	basex = posx+realPos.x*scalex;
		float	basey = posy+realPos.y*scaley;

		float	sclx = scalex*mScale.x;
		float	scly = scaley*mScale.y;

		if(isClip()){
			mDrawClip.x = SLMath.Max(clip.x, basex);
			mDrawClip.y = SLMath.Max(clip.y, basey);
			mDrawClip.w = SLMath.Min(clip.w, basex+mSize.x*sclx);
			mDrawClip.h = SLMath.Min(clip.h, basey+mSize.y*scly);
		}else{
			// Without clipping, the parent's clip passes down unchanged.
			mDrawClip.set(clip.x, clip.y, clip.w, clip.h);
		}

		mDrawPos.set(basex, basey);
		mDrawScale.set(sclx, scly);
	}

	// 描画情報計算
	public void renderCalc()
	{
		// A root starts at origin (0,0) with unit scale and the screen rectangle; a child reads
		// its parent's stored draw data, which must already be current.
		if(hasParent() == false){
			renderCalc(0, 0, 1, 1, gRect);
		}else{
			// 親情報
			SLVec2 drawPos = mParent.getDrawPos();
			SLVec2 drawScale = mParent.getDrawScale();
			SLRect clipRect = mParent.getDrawClip();
			renderCalc(drawPos.x, drawPos.y, drawScale.x, drawScale.y, clipRect);
		}
	}

	// 表示フラグ設定
	public void setVisible(boolean flag)
	{
		mFlag.setBool(FLAG_DRAW, flag);
	}

	// 表示
	public void visible()
	{
		setVisible(true);
	}

	// 非表示
	public void hide()
	{
		setVisible(false);
	}

	// 表示状態確認
	public boolean isVisible()
	{
		return mFlag.isOn(FLAG_DRAW);
	}

	// 表示か確認
	public boolean checkVisible()
	{
		// True only when this view and every ancestor have FLAG_DRAW on.
		boolean ret = false;

		if(isVisible()){
			if(hasParent()){
				ret = mParent.checkVisible();
			}else{
				ret = true;
			}
		}

		return ret;
	}

	// クリップ設定
	public void setClip(boolean flag)
	{
		// The flag is written only on a change, which asks for a recalculation of the draw clip.
		if(mFlag.isOn(FLAG_CLIP) != flag){
			mFlag.setBool(FLAG_CLIP, flag);
			mFlag.on(FLAG_CALC);
		}
	}

	// クリップ中か確認
	public boolean isClip()
	{
		return mFlag.isOn(FLAG_CLIP);
	}

	// クリップ当たり判定確認
	public boolean isHitClip(int idx)
	{
		// idx selects a touch index in 0..MULTI_TOUCH_MAX-1 and is read from the bits that
		// updateTouchState wrote this frame.
		return (mClipHit & (0x1 << idx)) != 0;
	}

	// クリップタッチアクティブ確認
	public boolean isClipTouchActive(int idx)
	{
		// Walks up the ancestors and fails at the first clipping ancestor whose rectangle does not
		// contain touch idx; non-clipping ancestors never block, and this view's own clip is not
		// checked.
		boolean ret = true;

		SLView p;
		SLView obj = this;

		while((p=obj.getParent()) != null){
			if((p.isClip() == false)||(p.isHitClip(idx))){
			}else{
				ret = false;
				break;
			}
			obj = p;
		}

		return ret;
	}

	// チェック位置指定タッチアクション
	public void setTouchActionCheckAll(boolean flag)
	{
		mFlag.setBool(FLAG_TOUCH_ACTION_CHECK_ALL, flag);
	}

	// チェック位置指定タッチアクション確認
	public boolean isTouchActionCheckAll()
	{
		return mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL);
	}

	// 自身との当たり判定
	public boolean checkHit(SLView view)
	{
		// The base class never reports a hit against another view.
		return false;
	}

	// 座標設定
	public void setPos(float x, float y)
	{
		// Recalculation is requested only when the value really changes, so setting the same
		// position every frame triggers no calc.
		if((mPos.x != x)||(mPos.y != y)){
			mPos.set(x, y);

			mFlag.on(FLAG_CALC);
		}
	}

	// 座標設定
	public void setPos(SLVec2 pos)
	{
		setPos(pos.x, pos.y);
	}

	// 座標取得
	public SLVec2 getPos()
	{
		return new SLVec2(mPos);
	}

	// 実際の座標を取得
	public SLVec2 getRealPos()
	{
		// The layout position plus the temporary drag offset; calc and renderCalc both use this
		// sum.
		SLVec2 v = new SLVec2(mPos);

		v.add(mMovePos);

		return v;
	}

	// 移動座標設定
	public void setMovePos(float x, float y)
	{
		if((x!=mMovePos.x)||(y!=mMovePos.y)){
			mMovePos.set(x, y);

			mFlag.on(FLAG_CALC);
		}
	}

	// 移動座標設定
	public void setMovePos(SLVec2 v)
	{
		setMovePos(v.x, v.y);
	}

	// 移動座標取得
	public SLVec2 getMovePos()
	{
		return new SLVec2(mMovePos);
	}

	//////////////////////
	// タッチ移動用

	// タッチ移動座標取得
	public SLVec2 getTouchMovePos()
	{
		// Hooks that choose which coordinate a drag start is measured against; the base uses mPos.
		return new SLVec2(mPos);
	}

	// タッチ移動座標設定
	public void setTouchMovePos(SLVec2 v)
	{
		setPos(v);
	}

	//////////////////////

	// 移動座標計算
	public void calcMovePos()
	{
		// Folds the move offset into the position: pos (10,10) with offset (3,-2) becomes pos
		// (13,8) with offset (0,0). setPos must run first because it reads mMovePos before the
		// offset is zeroed.
		setPos(mPos.x+mMovePos.x, mPos.y+mMovePos.y);
		setMovePos(0, 0);
	}

	// 移動座標X計算
	public void calcMovePosX()
	{
		// Folds only the X offset and leaves the Y offset in place.
		setPos(mPos.x+mMovePos.x, mPos.y);
		setMovePos(0, mMovePos.y);
	}

	// 移動座標Y計算
	public void calcMovePosY()
	{
		// Folds only the Y offset and leaves the X offset in place.
		setPos(mPos.x, mPos.y+mMovePos.y);
		setMovePos(mMovePos.x, 0);
	}

	// スケール設定
	public void setScale(float sx, float sy)
	{
		if((mScale.x!=sx)||(mScale.y!=sy)){
			mScale.set(sx, sy);

			mFlag.on(FLAG_CALC);
		}
	}

	// スケール設定
	public void setScale(SLVec2 scl)
	{
		setScale(scl.x, scl.y);
	}

	// スケール設定
	public void setScale(float scl)
	{
		setScale(scl, scl);
	}

	// スケール取得
	public SLVec2 getScale()
	{
		return new SLVec2(mScale);
	}

	// 回転設定
	public void setRotate(float rot)
	{
		if(rot != mRotate){
			mRotate = rot;
			mFlag.on(FLAG_CALC);
		}
	}

	// 回転取得
	public float getRotate()
	{
		return mRotate;
	}

	// サイズ設定
	public void setSize(float w, float h)
	{
		if((mSize.x!=w)||(mSize.y!=h)){
			mSize.set(w, h);

			mFlag.on(FLAG_CALC);

			if(mFlag.isOn(FLAG_REDRAW_SIZE)){
				mFlag.on(FLAG_REDRAW);
			}
		}
	}

	// サイズ設定
	public void setSize(SLVec2 size)
	{
		setSize(size.x, size.y);
	}

	// サイズ取得
	public SLVec2 getSize()
	{
		return new SLVec2(mSize);
	}

	// スケールを含めたサイズを取得
	public SLVec2 getRealSize()
	{
		// Uses the signed scale, so a mirrored view can report a negative size.
		SLVec2 v = new SLVec2(mSize);
		v.x *= mScale.x;
		v.y *= mScale.y;
		return v;
	}

	// アニメ更新
	public boolean checkAnim()
	{
		boolean ret;

		// Returns true once the animation has ended; otherwise returns updateAnim's result. The
		// base has no animation, so this is always true here.
		if(isEndAnim()){
			ret = true;
		}else{
			ret = updateAnim();
		}

		return ret;
	}

	// アニメ更新(Allで呼ぶ)
	public void updateAnimAll()
	{
		// A hidden view stops the walk, so nothing under it animates.
		if(isVisible() == false) return;

		// アニメ
		checkAnim();

		// リスト配列
		for(int i = 0 ; i < mCVList.length ; i++){
			SLView obj = mCVList[i];
			obj.updateAnimAll();
		}
	}

	// アニメ終了確認
	public boolean isEndAnim()
	{
		return true;
	}

	// アニメ更新
	public boolean updateAnim()
	{
		return isEndAnim();
	}

	// オフセットによる座標補正値
	public SLVec2 getOffsetPos()
	{
		// Ratio times absolute scale times half size, so mirroring does not move the anchor: LU
		// ratio (-1,-1), size 100x40 and scale (2,-1) give (-100,-20).
		float ofx = mOffPosRatio.x*SLMath.Abs(mScale.x)*mSize.x/2;
		float ofy = mOffPosRatio.y*SLMath.Abs(mScale.y)*mSize.y/2;

		return new SLVec2(ofx, ofy);
	}

	// 再計算
	public void calc()
	{
		// 再計算フラグオフ
		mFlag.off(FLAG_CALC);

		// オフ座標
		SLVec2 ofs = getOffsetPos();

		// マトリクス作成
		mMtx.reset();

		mMtx.postScale(mScale.x, mScale.y);

		mMtx.postRotate(mRotate);

		// 実座標
		SLVec2 pos = getRealPos();

		// 親がある場合には補正(座標を絶対基準にする)
		if(hasParent()){
			// The parent's origin sits at its own centre, so its offset is taken back out to
			// measure from the parent's anchor. A top-left parent of 200x100 gives pofs
			// (-100,-50), and a top-left child of 100x40 at (0,0) then translates to (-50,-30),
			// which is parent centre (100,50) to child centre (50,20).
			SLVec2 pofs = mParent.getOffsetPos();
			ofs.sub(pofs);
		}

		// 位置をセット
		mMtx.postTranslate(pos.x-ofs.x, pos.y-ofs.y);

		// 再計算マトリクス
		if(hasParent()){
			mCalcMtx.setConcat(mParent.getCalcMtx(), mMtx);
		}else{
			mCalcMtx.set(mMtx);
		}
		
		// 当たり判定頂点
		mHitVertex = SLMath.GetSquare(new SLVec2(mSize.x, mSize.y), mCalcMtx);

		// Reduces the transformed vertices to an axis-aligned box so checkHit needs only four
		// comparisons, even when the view is rotated.
		float minx, maxx, miny, maxy;
		
		maxx=minx=mHitVertex[0].x;
		maxy=miny=mHitVertex[0].y;
		
		for(int i = 1 ; i < mHitVertex.length ; i++){
			minx = SLMath.Min(minx, mHitVertex[i].x);
			maxx = SLMath.Max(maxx, mHitVertex[i].x);

			miny = SLMath.Min(miny, mHitVertex[i].y);
			maxy = SLMath.Max(maxy, mHitVertex[i].y);
		}

		mHitRect.set(minx, miny, maxx, maxy);

		mHitVertex = null;		// 保持はしない

		// 描画
		renderCalc();
		// 描画更新
		calcRedraw();

		mFlag.off(FLAG_REDRAW);

		// 子
		for(int i = 0 ; i < mCVList.length ; i++){
			SLView obj = mCVList[i];
			obj.calc();
		}
	}

	// 描画更新(子クラスで)
	public void calcRedraw()
	{
	}

	// 再計算マトリクス取得
	public final Matrix getCalcMtx()
	{
		return mCalcMtx;
	}

	// 座標再計算設定
	public void setRecalc()
	{
		mFlag.on(FLAG_CALC);
	}

	// 再計算確認
	public final boolean isRecalc()
	{
		return mFlag.isOn(FLAG_CALC);
	}

	// 再計算確認(更新で呼ぶ)
	public boolean calcCheck()
	{
		boolean ret;

		// Returns true when a full calc ran, which has already recursed into the children;
		// otherwise only the redraw path runs for this view.
		if(isRecalc()){
			calc();
			ret = true;
		}else{
			// 再描画
			if(mFlag.isOn(FLAG_REDRAW)){
				// 描画計算
				renderCalc();
				// 描画更新
				calcRedraw();

				mFlag.off(FLAG_REDRAW);
			}

			ret = false;
		}

		return ret;
	}

	// 再帰再計算
	public void calcCheckAll()
	{
		// Hidden views and their subtrees keep FLAG_CALC pending until they become visible again.
		if(isVisible()){
			if(calcCheck() == false){
				// 子
				for(int i = 0 ; i < mCVList.length ; i++){
					SLView obj = mCVList[i];
					obj.calcCheckAll();
				}
			}
		}
	}

	// プライオリティ設定
	public void setPriority(int priority)
	{
		// The parent's child list is re-sorted only when the priority changes.
		if(mPriority != priority){
			mPriority = priority;
			updatePriority();
		}
	}

	// プライオリティ更新
	public void updatePriority()
	{
		if(hasParent()){
			mParent.sortChild();
		}
	}

	// プライオリティ取得
	public final int getPriority()
	{
		return mPriority;
	}

	// 親からリセット(外して付け直す)
	public void resetFromParent()
	{
		// The view must be detached first because addChild refuses a view that already has a
		// parent; re-adding re-sorts and marks the view for recalculation.
		if(hasParent()){
			SLView parent = mParent;
			removeFromParent();
			parent.addChild(this);
		}
	}

	// 色セット
	public final void setColor(int col)
	{
		mPaint.setColor(col);
	}

	// 色セット
	public final void setColor(int r, int g, int b)
	{
		mPaint.setColor(r, g, b);
	}

	// 透明度設定
	public void setAlpha(int alpha)
	{
		// Keeps RGB and clamps alpha to 0..255, so 300 becomes 255 and -5 becomes 0.
		SLColor c = mPaint.getColor();

		if(alpha < 0) alpha = 0;
		else{
			if(alpha > 255) alpha = 255;
		}

		mPaint.setColor(c.r, c.g, c.b, alpha);
	}

	// 色取得
	public final int getColor()
	{
		return mPaint.getColor().color;
	}

	// 透明度取得
	public final int getAlpha()
	{
		return mPaint.getColor().a;
	}

	// オフセットタイプ設定
	public void setOffsetType(int type)
	{
		// UP is tested before DOWN and LEFT before RIGHT, so the ratio is -1 for up or left, 1 for
		// down or right and 0 otherwise. FLAG_CALC is not raised here, so the matrix keeps the old
		// anchor until the next recalculation.
		mOffPosType = type;

		// Y
		if((mOffPosType&OFS_POS_TYPE_UP) != 0){
			mOffPosRatio.y = -1.0f;
		}else
		if((mOffPosType&OFS_POS_TYPE_DOWN) != 0){
			mOffPosRatio.y = 1.0f;
		}else{
			mOffPosRatio.y = 0.0f;
		}

		// X
		if((mOffPosType&OFS_POS_TYPE_LEFT) != 0){
			mOffPosRatio.x = -1.0f;
		}else
		if((mOffPosType&OFS_POS_TYPE_RIGHT) != 0){
			mOffPosRatio.x = 1.0f;
		}else{
			mOffPosRatio.x = 0.0f;
		}
	}

	// オフセットタイプデフォルト
	public void offsetTypeDefault()
	{
		setOffsetType(OFS_POS_TYPE_DEFAULT);
	}

	// オフセットタイプ中心
	public void offsetTypeCenter()
	{
		setOffsetType(OFS_POS_TYPE_CENTER);
	}

	// オフセット補正補正率取得
	public SLVec2 getOffsetRatio()
	{
		// Returns the internal vector itself, not a copy.
		return mOffPosRatio;
	}

	// 親設定
	public final void setParent(SLView parent)
	{
		// Only sets the field; addChild and removeChild keep it in step with the parent's list.
		mParent = parent;
	}

	// 親取得
	public final SLView getParent()
	{
		return mParent;
	}

	// 親の有無
	public final boolean hasParent()
	{
		return mParent != null;
	}

	// 親から外す
	public boolean removeFromParent()
	{
		boolean ret = false;

		if(hasParent()){
			ret = mParent.removeChild(this);
		}

		return ret;
	}

	// 子追加
	public boolean addChild(SLView obj)
	{
		boolean ret = false;

		// A child is refused when it is null, already has a parent, or the list rejects it. After
		// adding, the list is re-sorted, the array rebuilt and the child marked so its matrices
		// pick up the new parent.
		if((obj != null)&&(obj.hasParent() == false)&&(mChildList.add(obj))){
			obj.setParent(this);

			mChildList.sort();
			mCVList = getChildList();

			obj.setRecalc();
			
			ret = true;
		}

		return ret;
	}

	// 子削除
	public boolean removeChild(SLView obj)
	{
		// The array is rebuilt even when obj was not a child.
		boolean ret = mChildList.remove(obj);
		if(ret){
			obj.setParent(null);
			obj.setRecalc();
		}

		mCVList = getChildList();

		return ret;
	}

	// 全子削除
	public void removeChildAll()
	{
		// 削除でリストが変わるため毎回先頭から取り直す
		while(true){
			Iterator<SLView> ite = mChildList.iterator();
			if(ite.hasNext() == false) break;

			SLView obj = ite.next();

			if(obj.isAutoDelete()){
				SLFunc.ObjRelease(obj);
			}else{
				removeChild(obj);
			}
		}

		// The final clear and rebuild leave the list and array empty however the loop ended.
		mChildList.clear();
		mCVList = getChildList();
	}

	// 順番子リスト取得
	public SLView[] getChildList()
	{
		// Copies the list in its current sorted order into a new array.
		SLView[] ary = new SLView[mChildList.size()];

		int cnt = 0;

		Iterator<SLView> ite = mChildList.iterator();
		while(ite.hasNext()){
			ary[cnt++] = ite.next();
		}

		return ary;
	}

	// ソート
	public int compareTo(Object o)
	{
		int ret;

		// Casting throws ClassCastException for a non-SLView. The result is the priority
		// difference, so 5 against 2 gives 3 and the first view sorts after the second.
		if(o.equals(this)){
			ret = 0;
		}else{
			SLView obj = (SLView)o;
			int pri = obj.getPriority();

			// Equal priorities return 0, and the stable sort keeps such views in the order they
			// were added.
			if(mPriority == pri) ret = 0;
			else ret = mPriority-pri;
		}

		return ret;
	}

	// 子取得
	public SLView getChild(String name)
	{
		SLView ret = null;

		// Returns the first child in priority order whose name matches, or null when none does.
		for(int i = 0 ; i < mCVList.length ; i++){

			SLView obj = mCVList[i];

			if(obj.getName().equals(name)){
				ret = obj;
				break;
			}
		}

		return ret;
	}

	// 自動削除
	public boolean isAutoDelete()
	{
		return mFlag.isOn(FLAG_AUTO_DELETE);
	}

	public void setAutoDelete(boolean flag)
	{
		mFlag.setBool(FLAG_AUTO_DELETE, flag);
	}

	// タイプ
	public int getType()
	{
		return SLView.OBJ_TYPE_BASE;
	}

	// ソート
	public final void sortChild()
	{
		mChildList.sort();
		mCVList = getChildList();
	}

	// ルートデータ取得
	public SLView getRootView()
	{
		// Follows parents upward; a view with no parent is its own root.
		return hasParent() ? mParent.getRootView() : this;
	}
	
	// 当たり判定
	public boolean checkHit(SLVec2 v)
	{
		// Edges count as hits: with the rect running from (10,10) to (50,30), point (50,30) hits
		// and (51,30) misses. The rect is as current as the last calc.
		return ((mHitRect.x > v.x)||(mHitRect.y > v.y)||(mHitRect.w < v.x)||(mHitRect.h < v.y)) ? false : true;
	}

	///////////////////////////
	// タッチ

	// タッチ状態更新
	public int updateTouchState(SLTouchPanel panel, int mask)
	{
		// mask bit i means an earlier, frontmost view has already claimed touch i; the returned
		// mask adds this subtree's claims. A hidden view resets its children instead of updating
		// them and skips its own touch check.
		int ret = mask;

		boolean reset = false;
		if(isVisible() == false) reset = true;

		// 子も全体チェックフラグ
		boolean childCheck = isTouchActionChild();

		// Recomputed before the children are visited, because their getTouchState calls
		// isClipTouchActive, which reads this field.
		mClipHit = 0;

		// クリップ当たり判定
		if(isClip()){
			for(int i = 0 ; i < SLTouchPanel.MULTI_TOUCH_MAX ; i++){
				if(((mTouchUseMask&(0x1 << i)) != 0)&&(panel.isTouch(i))){
					SLVec2 pos = panel.getPos(i);
					if(checkHit(pos)){
						mClipHit |= (0x1 << i);
					}
				}
			}
		}

		// アニメ中タッチオフ確認
		if(mFlag.isOn(FLAG_TOUCH_ANIM_OFF) && (isEndAnim() == false))
		{
			childCheck = false;
		}

		// 子の全体確認ができる場合(ただしtrueの場合のみ)
		if(childCheck){
			// Children go from last to first, highest priority first, so front views claim touches
			// before those behind and before this parent.
			for(int i = mCVList.length-1 ; i >= 0 ; i--){
				SLView obj = mCVList[i];
				if(reset){
					obj.resetTouchState();
				}else{
					ret = obj.updateTouchState(panel, ret);
				}
			}
		}

		// 以前のタッチ状態
		int oldState = mTouchState;
		// 以前のアクティブ状態
		boolean oldActive = mTouchActive;

		// タッチ状態初期化
		mTouchState = TouchState.NONE;

		// タッチ受付不可
		if(panel.isTouchEvent() == false){
			// 押し中の場合はPRESS
			if((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0){
				// While touch events are off, a view that was pressed stays PRESS and every other
				// state clears.
				mTouchState |= TouchState.PRESS;
			}
		}else{
			// タッチアクションがある場合のみチェック
			if(isTouchAction() && (reset == false)){

				// 同時押し禁止フラグ
				boolean allCk = true;
				if(mFlag.isOn(FLAG_TOUCH_ACTION_CHECK_ALL)){
					allCk = false;
				}

				// 対象がタッチインデックスの場合
				if(mTouchId != -1){
					// A view keeps following the same index across frames until that touch is
					// released.
					mTouchState = getTouchState(panel, mTouchId);
				}

				// ステートが無効な場合(空いているインデックスから取得)
				if(mTouchState == TouchState.NONE){
					for(int i = 0 ; i < SLTouchPanel.MULTI_TOUCH_MAX ; i++){
						// インデックスが有効な場合
						if((mTouchUseMask & (0x1 << i)) != 0){
							int state = getTouchState(panel, i);
							// 押し状態の場合
							if((state & (TouchState.TOUCH | TouchState.PRESS)) != 0){
								// 同時押し可か、他のチェック済みでない場合
								if((allCk == false)||((ret & (0x1 << i)) == 0)){
									mTouchState = state;
									mTouchId = (short)i;
									break;
								}
							}
						}
					}
				}

				// インデックスが有効な場合
				if(mTouchId != -1){
					// Claims the index in the mask so views handled later, which lie behind, skip
					// it unless they check all.
					ret |= (0x1 << mTouchId);
				}

				// トリガー状態の場合アクティブステート設定
				if(mTouchState == TouchState.TOUCH){
					// Active is raised only on the first touch frame and is later cleared by a
					// drag or a release, which decides whether a release becomes SELECT.
					mTouchActive = true;
				}
			}
		}

		// 移動状態
		if(mFlag.isOn(FLAG_TOUCH_MOVE)){
			// インデックスが有効な場合
			if(mTouchId != -1){
				// 移動量取得
				SLVec2 v = panel.getMoveDist(mTouchId);

				// 移動座標取得
				SLVec2 pos = getTouchMovePos();

				// 移動開始時にtrueに
				boolean ck = false;
				// ck is true only on the frame a drag starts. The base is then shifted back by the
				// first distance so the view does not jump: pos (100,50) with first distance (6,0)
				// becomes base (94,50) with offset (6,0), still at (100,50); a later distance of
				// (10,0) puts it at (104,50).
				if((SLMath.IsZero(mMovePos))&&(SLMath.IsZero(v) == false)){
					ck = true;
				}

				// 縦
				if(mFlag.isOff(FLAG_TOUCH_MOVE_V)){
					// On a disabled axis, the move offset stays 0.
					v.y = 0;
				}else if(ck){
					pos.y -= v.y;
				}

				// 横
				if(mFlag.isOff(FLAG_TOUCH_MOVE_H)){
					v.x = 0;
				}else if(ck){
					pos.x -= v.x;
				}

				// 移動開始時の座標更新
				if(ck){
					// 移動座標設定
					setTouchMovePos(pos);
				}

				// 移動値セット
				setMovePos(v);
			}

			// 移動値リセット処理
			if(SLMath.IsZero(mMovePos) == false){
				// アクティブな場合は押し状態をキャンセルする
				if(mTouchActive){
					// Once the view has moved, pressed states in its children are cancelled and
					// its own active flag is dropped, so the drag cannot end as a SELECT.
					resetTouchStateCheck(false, true);
					mTouchActive = false;
				}
			}
		}

		// インデックスが有効な場合
		if(mTouchId != -1){
			// リリース以外
			if(panel.isTouchRelease(mTouchId) == false){
				// 押し中からOUTかチェック
				if((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0){
					// While still held, a view that was pressed but is no longer touched gets OUT.
					if(isTouch() == false){
						mTouchState |= TouchState.OUT;
					}
				}
			}else{
				// 選択処理
				if((oldState & (TouchState.TOUCH | TouchState.PRESS)) != 0){
					// On release, a pressed view that is still active becomes SELECT; a release
					// that was not pressed here becomes OUT_RELEASE.
					if(mTouchActive){
						mTouchState |= TouchState.SELECT;
					}
				}else{
					mTouchState |= TouchState.OUT_RELEASE;
				}

				// スライド中の場合
				if(panel.isSlide(mTouchId)){
					// スライド速度
					mSlideSpeed = panel.getSlideSpeed(mTouchId);

					// スライド状態取得
					int state = panel.getSlideState(mTouchId);

					mTouchState |= TouchState.SLIDE;		// スライド
					// フリック処理
					if(panel.isFlick(mTouchId)){
						mTouchState |= TouchState.FLICK;
					}

					// 各方向へのスライド
					if((state & SLTouchPanel.SLIDE_STATE_UP) != 0){
						// Only the first matching direction is recorded, checked in the order up,
						// down, left, right.
						mTouchState |= TouchState.SLIDE_UP;
					}else if((state & SLTouchPanel.SLIDE_STATE_DOWN) != 0){
						mTouchState |= TouchState.SLIDE_DOWN;
					}else if((state & SLTouchPanel.SLIDE_STATE_LEFT) != 0){
						mTouchState |= TouchState.SLIDE_LEFT;
					}else if((state & SLTouchPanel.SLIDE_STATE_RIGHT) != 0){
						mTouchState |= TouchState.SLIDE_RIGHT;
					}
				}

				// On release the drag offset is folded into the position and the index is freed
				// for the next touch.
				if(mFlag.isOn(FLAG_TOUCH_MOVE)){
					// 移動処理
					calcMovePos();
				}

				// 初期化
				mTouchId = -1;

				mTouchActive = false;
			}
		}

		// ステートが変化したらチェンジ処理実行
		if((oldState != mTouchState)||(oldActive != mTouchActive)){
			// The hook runs only when the state bits or the active flag differ from the last
			// frame.
			changeTouchState();
		}

		return ret;
	}

	// タッチ状態リセット
	public void resetTouchState()
	{
		// 移動処理
		if(mFlag.isOn(FLAG_TOUCH_MOVE)){
			// 移動処理
			calcMovePos();
		}

		// The move offset was folded in above; the hook always runs, even if nothing changed.
		mTouchState = TouchState.NONE;
		mTouchId = -1;

		mTouchActive = false;

		// チェンジ処理実行
		changeTouchState();
	}

	// タッチ状態リセット(選択された場合には処理しない)
	public void resetTouchStateCheck(boolean resetSelf, boolean recursive)
	{
		// 自身のリセット
		if((resetSelf)&&(isTouchRelease() == false)){
			// A view showing RELEASE, TAP or SELECT this frame keeps its state, so a finished
			// selection is not lost. Children are always asked to reset themselves, and recursion
			// passes only through views with TOUCH_ACTION_CHILD on.
			resetTouchState();
		}

		if(recursive){
			if(mFlag.isOn(FLAG_TOUCH_ACTION_CHILD)){
				for(int i = 0 ; i < mCVList.length ; i++){
					mCVList[i].resetTouchStateCheck(true, recursive);
				}
			}
		}
	}

	// ステート変化イベント(オーバーライド用)
	public void changeTouchState(){}

	// タッチ状態取得
	public int getTouchState(SLTouchPanel panel, int idx)
	{
		// Held beats tap, and tap beats release. Any state is then dropped when a clipping
		// ancestor misses the touch or the point lies outside this view's hit rect.
		int ret = TouchState.NONE;

		if(panel.isTouch(idx)){
			if(panel.isTouchTrig(idx)){
				ret = TouchState.TOUCH;
			}else{
				ret = TouchState.PRESS;
			}
		}else if(panel.isTap(idx)){
			ret = TouchState.TAP;
		}else if(panel.isTouchRelease(idx)){
			ret = TouchState.RELEASE;
		}

		// 状態がある場合のみ
		if(ret != TouchState.NONE){
			// クリップ確認
			if(isClipTouchActive(idx) == false){
				ret = TouchState.NONE;
			}else{
				SLVec2 pos = panel.getPos(idx);
				// タッチ位置と対象が重なっているか確認
				if(checkHit(pos) == false){
					ret = TouchState.NONE;
				}
			}
		}

		return ret;
	}

	// 押し状態か
	public boolean isTouch()
	{
		return (mTouchState&(TouchState.TOUCH|TouchState.PRESS)) != 0;
	}

	// TOUCH状態か
	public boolean isTouchTrig()
	{
		return (mTouchState&(TouchState.TOUCH)) != 0;
	}

	// リリース状態か
	public boolean isTouchRelease()
	{
		return (mTouchState&(TouchState.RELEASE|TouchState.TAP|TouchState.SELECT)) != 0;
	}

	// タップ状態か
	public boolean isTap()
	{
		return (mTouchState&(TouchState.TAP)) != 0;
	}

	// スライド中か
	public boolean isSlide()
	{
		return (mTouchState&(TouchState.SLIDE | TouchState.SLIDE_MASK)) != 0;
	}

	// フリック状態か
	public boolean isFlick()
	{
		return (mTouchState&TouchState.FLICK) != 0;
	}

	// 選択状態か
	public boolean isSelect()
	{
		return (mTouchState&TouchState.SELECT) != 0;
	}

	// タッチアクティブ
	public boolean isTouchActive()
	{
		return mTouchActive;
	}

	// タッチアクションステータス
	public void setTouchAction(boolean flag)
	{
		if((flag == false)&&(mFlag.isOn(FLAG_TOUCH_ACTION))){
			// Turning touch action off cancels the children's pressed states but leaves this
			// view's own state.
			resetTouchStateCheck(false, true);
		}

		mFlag.setBool(FLAG_TOUCH_ACTION, flag);
	}

	// タッチアクションステータス
	public boolean isTouchAction()
	{
		return mFlag.isOn(FLAG_TOUCH_ACTION);
	}

	// タッチアクションステータス
	public void setTouchActionChild(boolean flag)
	{
		if((flag == false)&&(mFlag.isOn(FLAG_TOUCH_ACTION_CHILD))){
			resetTouchStateCheck(false, true);
		}

		mFlag.setBool(FLAG_TOUCH_ACTION_CHILD, flag);
	}

	// タッチアクションステータス(子)
	public boolean isTouchActionChild()
	{
		return mFlag.isOn(FLAG_TOUCH_ACTION_CHILD);
	}

	// タッチ移動ONOFF
	public void setTouchMove(boolean flag)
	{
		if((flag == false)&&(mFlag.isOn(FLAG_TOUCH_MOVE))){
			// Turning movement off folds the pending offset into the position first, so the view
			// stays where it was dragged.
			calcMovePos();
		}

		mFlag.setBool(FLAG_TOUCH_MOVE, flag);
	}

	// タッチ移動ONOFF(縦)
	public void setTouchMoveV(boolean flag)
	{
		if((flag == false)&&(mFlag.isOn(FLAG_TOUCH_MOVE))){
			// Disabling one axis folds only that axis's offset; the test uses the combined move
			// flag.
			calcMovePosY();
		}

		mFlag.setBool(FLAG_TOUCH_MOVE_V, flag);
	}

	// タッチ移動ONOFF(横)
	public void setTouchMoveH(boolean flag)
	{
		if((flag == false)&&(mFlag.isOn(FLAG_TOUCH_MOVE))){
			calcMovePosX();
		}

		mFlag.setBool(FLAG_TOUCH_MOVE_H, flag);
	}

	// タッチ移動ON確認
	public boolean isTouchMove()
	{
		return mFlag.isOn(FLAG_TOUCH_MOVE);
	}

	// タッチ移動ON確認(縦)
	public boolean isTouchMoveV()
	{
		return mFlag.isOn(FLAG_TOUCH_MOVE_V);
	}

	// タッチ移動ON確認(横)
	public boolean isTouchMoveH()
	{
		return mFlag.isOn(FLAG_TOUCH_MOVE_H);
	}

	///////////////////////////
	// デバッグ用

	// 当たり判定矩形の描画
	protected void debHitsizeDraw(SLCanvas canvas)
	{
		// Draws a blue rectangle of the view's size, centred on the current canvas origin, only
		// while mHitVertex is non-null.
		if(mHitVertex != null){

			SLDraw.SetLineWidth(1.0f);
	
			canvas.save();
	
			SLDraw.DrawRect(canvas, -mSize.x/2, -mSize.y/2, mSize.x, mSize.y, 0xff0000ff);
	
			canvas.restore();
		}
	}
}
