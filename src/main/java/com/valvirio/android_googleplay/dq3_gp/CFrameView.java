/*
 * Draws a resizable window frame or button from a sheet of fixed-size cells. Corners are copied
 * unscaled, the four edge strips are stretched along their length, and the middle is either
 * stretched from the sheet (button and frame2) or filled with the mPaintSub colour (plain frame).
 * drawSub does this through an SLCanvas, while render queues the same pieces as SLStackData
 * entries for one SLRender3D.DrawImage call. Bits in mLFlag hide corners or edges and turn on
 * extra clip rectangles. CreateFrameImage pre-renders button variants for each distinct height
 * into the shared gpBmp atlas, and setSize links a TYPE_BUTTON_1 view to its atlas row by height.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Bitmap;

import com.valvirio.android_googleplay.lib.SLBit;
import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLCanvas;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLPaint;
import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLStackData;
import com.valvirio.android_googleplay.lib.SLVec2;

//
// フレーム用イメージ管理クラス
//
class CFrameView extends SLImageView {
	/* 角・線の省略フラグ(フラグOn値) */
	public		static final int	LOCAL_FLAG_RU_OFF		= 512;				// 右上
	public		static final int	LOCAL_FLAG_LU_OFF		= 256;				// 左上
	public		static final int	LOCAL_FLAG_RD_OFF		= 1024;				// 右下
	public		static final int	LOCAL_FLAG_LD_OFF		= 2048;				// 左下
	/**
	 * The four line flags use bits 0 to 3 in the order top, bottom, left, right, matching the
	 * indexes of the edge rectangles in drawSub and render, so both loops test edge i with 1 << i.
	 */
	public		static final int	LOCAL_FLAG_RIGHT_OFF	= 8;				// 右線
	public		static final int	LOCAL_FLAG_UP_OFF		= 1;				// 上線
	public		static final int	LOCAL_FLAG_LEFT_OFF		= 4;				// 左線
	public		static final int	LOCAL_FLAG_DOWN_OFF		= 2;				// 下線
	public		static final int	LOCAL_FLAG_CORNER_OFF	= LOCAL_FLAG_RU_OFF|LOCAL_FLAG_LU_OFF|LOCAL_FLAG_RD_OFF|LOCAL_FLAG_LD_OFF;	// 角全部省略フラグ
	public		static final int	LOCAL_FLAG_LINE_OFF		= LOCAL_FLAG_RIGHT_OFF|LOCAL_FLAG_UP_OFF|LOCAL_FLAG_LEFT_OFF|LOCAL_FLAG_DOWN_OFF;	// 線全部省略フラグ
	public		static final int	LOCAL_FLAG_ALL_OFF		= LOCAL_FLAG_CORNER_OFF|LOCAL_FLAG_LINE_OFF;	// 全部省略フラグ
	// クリッピング設定用フラグ
	public		static final int	LOCAL_FLAG_CLIP_FRAME	= 1 << 28;	// フレーム用
	/**
	 * Numbered clip slots use bits from 20 upward (LOCAL_FLAG_CLIP_N << slot); LOCAL_FLAG_CLIP is
	 * raised whenever a numbered slot is turned on, and LOCAL_FLAG_CLIP_FRAME marks the frame clip
	 * kept in mCRect[CLIP_MAX].
	 */
	public		static final int	LOCAL_FLAG_CLIP			= 1 << 27;
	public		static final int	LOCAL_FLAG_CLIP_NALL	= 0xFF << 20;
	public		static final int	LOCAL_FLAG_CLIP_N		= 1 << 20;

	/**
	 * TYPE_FRAME reads square cells as tall as the whole image; the other types read cells half
	 * the image height, the top half normal and the bottom half pushed.
	 */
	public		static final int	TYPE_NONE		= -1;
	public		static final int	TYPE_FRAME		= 0;	// フレーム
	public		static final int	TYPE_BUTTON_1	= 1;	// ボタン1
	public		static final int	TYPE_FRAME_2	= 2;	// フレーム2
	public		static final int	TYPE_MAX		= 3;

	/**
	 * Shared by every instance: written by CreateFrameImage, read by the button atlas path and
	 * freed by ReleaseFrameImage.
	 */
	public		static	SLBitmap gpBmp;
	
	public		static final int	FRAME_WIDTH = 3;	// フレームサイズ
	
	/**
	 * Atlas layout: each registered height gets a row under the previous rows; frame index n
	 * starts at x = n * BIMG_SIZE_W and pushed variants add BIMG_SIZE_OFSX, e.g. index 4 pushed
	 * starts at 4*24+128 = 224.
	 */
	private		static final int	BIMG_SIZE_WIDTH = 256;
	private		static final int	BIMG_SIZE_HEIGHT = 256*2;
	private		static final int	BIMG_SIZE_W = 24;		// １イメージあたりの幅
	/**
	 * Also the border thickness, called size, in both drawing paths.
	 */
	private		static final int	BIMG_SIZE_SW = 8;		// １イメージあたりのフレーム幅
	private		static final int	BIMG_SIZE_OFSX = 128;	// 押下状態イメージの配置開始X
	private		static final int	BIMG_POS1 = 8;
	private		static final int	BIMG_POS2 = 16;			// 左右フレーム分の幅
	/**
	 * gSizeList holds distinct button heights and gSizeData the y of that height's atlas row at
	 * the same index; gSizeListCnt is how many entries are valid.
	 */
	protected	static int[]		gSizeList = new int[32];
	protected	static int[]		gSizeData = new int[32];
	protected	static	int		gSizeListCnt;
	
	public		static final int	CLIP_MAX = 5;

	/**
	 * Index into gSizeList for the current height, or -1 when the height is not registered or
	 * after initialize.
	 */
	private	int	mSizeIdx;	// ボタン限定
	private	int mType;
	/**
	 * Selects the source cell horizontally; TYPE_FRAME_2 ignores it and always uses cell 3.
	 */
	private	int	mFrameIdx;
	private boolean mbPush;
	private	boolean mUseTitle;
	
	SLPaint mPaintSub = new SLPaint();	// フレームを透過状態にして背景の透け具合を調整するためのpaint。
	SLBit mLFlag = new SLBit();	// フレーム省略・クリップ用のフラグ
	/**
	 * Slots 0 to CLIP_MAX-1 hold numbered clips and slot CLIP_MAX the frame clip; the caller's
	 * rect objects are stored, so changing them later changes the next draw.
	 */
	SLRect[] mCRect = new SLRect[CLIP_MAX + 1];
	
	//----------------
	// 作成
	//-----------------
	public CFrameView( SLImage pImage ){
		super( pImage );
		initialize( pImage );
	}
	
	/**
	 * Shared by the constructor and setType: resets type, cell, push state, mPaintSub colour,
	 * alpha and every mLFlag bit (hidden parts and clips), and clears mSizeIdx so the atlas path
	 * stays off until setSize runs again.
	 */
	public void initialize( SLImage image ){
		mType=TYPE_FRAME;
		mUseTitle=false;
		mFrameIdx=0;	// 外フレーム
		mPaintSub.setColor(0, 0, 0, 128);
		mLFlag.set(0);
		mbPush=false;
		setImage(image);
		setAlpha(255);
		mSizeIdx = -1;
	}
	
	//----------------
	// 種類変更
	//-----------------
	public void setType( SLImage pImage, int type ){
		// Only a real change runs initialize, which drops frame index, push state, hidden parts,
		// clips and the size link, so callers must set those and call setSize again afterwards.
		if( type != mType ){
			initialize( pImage );
			mType = type;
			// FLAG_REDRAW marks this view for redraw. Every setter raises it only when a value
			// actually changes.
			mFlag.on(FLAG_REDRAW);
		}
	}
	
	// フレーム透過
	public void setFrameOff(int bit, boolean flag){
		// bit may be any single or combined LOCAL_FLAG_*_OFF mask.
		if(mLFlag.isOn(bit) != flag){
			mLFlag.setBool(bit, flag);
			mFlag.on(FLAG_REDRAW);
		}
	}
	// フレーム全部不透過
	public void resetFrameOff(){
		// Redraw is requested only when something was hidden; the clear itself always runs.
		if( mLFlag.isOn(CFrameView.LOCAL_FLAG_ALL_OFF) ){
			mFlag.on(FLAG_REDRAW);
		}
		mLFlag.setBool(CFrameView.LOCAL_FLAG_ALL_OFF, false);
	}
	public void clipRectOn(SLRect rect){
		// The frame clip lives in the extra slot CLIP_MAX, so it never shares a slot with numbered
		// clips.
		mCRect[CFrameView.CLIP_MAX] = rect;
		mLFlag.on(CFrameView.LOCAL_FLAG_CLIP_FRAME);
		mFlag.on(FLAG_REDRAW);
	}
	/**
	 * drawSub scans slots 0 to CLIP_MAX-1 in order and applies every enabled one.
	 */
	public void clipRectOn(int slot, SLRect rect){
		mCRect[slot] = rect;
		mLFlag.on(CFrameView.LOCAL_FLAG_CLIP);
		mLFlag.on(CFrameView.LOCAL_FLAG_CLIP_N << slot);
		mFlag.on(FLAG_REDRAW);
	}
	/**
	 * Stored rects stay in mCRect but are ignored until a clipRectOn call enables them again.
	 */
	public void clipRectOff(){
		mLFlag.off(CFrameView.LOCAL_FLAG_CLIP);
		mLFlag.off(CFrameView.LOCAL_FLAG_CLIP_FRAME);
		mLFlag.off(CFrameView.LOCAL_FLAG_CLIP_NALL);
		mFlag.on(FLAG_REDRAW);
	}
	
	@Override
	public void setSize( float w, float h ){
		// サイズ変更部分
		super.setSize(w, h);
		
		// Only an exact match of the truncated height links an atlas row, e.g. h = 30.7 matches a
		// registered 30; width needs no match because the atlas middle slice is stretched.
		mSizeIdx = -1;	// 初期化
		for (int i = 0; i < gSizeListCnt; i++ ){
			if( gSizeList[i] == (int)h ){
				mSizeIdx = i;
				break;
			}
		}
	}
	//-----------------
	// 描画(毎描画１回だけ呼ばれる処理)
	//-----------------
	@Override
	public void drawSub( SLCanvas canvas ){
		// Atlas drawing is used only for TYPE_BUTTON_1 with a registered height; all other cases
		// slice mpImage live.
		if(mSizeIdx == -1 || mType != CFrameView.TYPE_BUTTON_1){
			Bitmap pBmp = mpImage.getUIImage();
			int i,k;
			int fIdx = mFrameIdx;
			
			if( mType == CFrameView.TYPE_FRAME_2 ){
				fIdx = 3;
			}
			float size = CFrameView.BIMG_SIZE_SW;	// フレームのサイズ
			float ww = mpImage.getHeight();		// フレーム外部のサイズ
			float hh = mpImage.getHeight();		// フレーム内部のサイズ

			float ox = 0f;
			float oy = 0f;
			float cox = 0f;	// コーナーoffset
			float coy = 0f;
			float sz;
			int clipCnt;
			
			SLRect[] rect;
			SLRect[] crect = new SLRect[20];
			clipCnt = 0;

			// Enabled numbered clips are gathered in slot order and each applied inside one save,
			// which is restored after the corners.
			if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP) ){
				canvas.save();
				for(i=0;i<CFrameView.CLIP_MAX;++i){
					if( mLFlag.isOn(LOCAL_FLAG_CLIP_N << i) ){
						crect[clipCnt] = mCRect[i];
						clipCnt++;
					}
				}
				for( i=0;i<clipCnt;++i){
					// クリッピング実行
					canvas.clipRectEx(crect[i].x, crect[i].y, crect[i].w, crect[i].h);
				}
			}
			
			//---------------------
			// 配置計算
			//---------------------
			if( mType == TYPE_FRAME ){
				// Plain frame: square cells with side equal to the image height, so index 2 of a
				// 24 px image starts at x = 48; edges start at the view border (cox = coy = 0).
				hh = mpImage.getHeight();
				sz = size;
				ww = hh;
				ox = fIdx * hh;
			}else{	// type == TYPE_BUTTON_1||type == TYPE_FRAME_2
				// Button and frame2: pushed state reads the lower half (oy = hh), and edges start
				// after the corner square (cox = coy = size).
				hh = mpImage.getHeight()/2;
				sz = size;
				ww = hh;
				ox = fIdx * hh;
				
				if( mbPush ){
					oy = hh;
				}else{
					oy = 0f;
				}
				cox = size;
				coy = size;
			}
			

			// Each entry is mLFlag.isOn over the mask of one corner and its two adjoining lines;
			// it both removes that corner's cut from the background and skips the corner piece.
			boolean []lflag = new boolean[4];
			lflag[0] = mLFlag.isOn(CFrameView.LOCAL_FLAG_LU_OFF|CFrameView.LOCAL_FLAG_LEFT_OFF|CFrameView.LOCAL_FLAG_UP_OFF);	// 左上
			lflag[1] = mLFlag.isOn(CFrameView.LOCAL_FLAG_RU_OFF|CFrameView.LOCAL_FLAG_RIGHT_OFF|CFrameView.LOCAL_FLAG_UP_OFF);	// 右上
			lflag[2] = mLFlag.isOn(CFrameView.LOCAL_FLAG_RD_OFF|CFrameView.LOCAL_FLAG_RIGHT_OFF|CFrameView.LOCAL_FLAG_DOWN_OFF);	// 右下
			lflag[3] = mLFlag.isOn(CFrameView.LOCAL_FLAG_LD_OFF|CFrameView.LOCAL_FLAG_LEFT_OFF|CFrameView.LOCAL_FLAG_DOWN_OFF);	// 左下
			
			
			canvas.save();
			// 背景色
			{
				float []sz2 = new float[4];
				// A hidden corner gets no cut (0), so the background reaches the view corner.
				sz2[0] = (lflag[0])?0.f:sz;
				sz2[1] = (lflag[1])?0.f:sz;
				sz2[2] = (lflag[2])?0.f:sz;
				sz2[3] = (lflag[3])?0.f:sz;

				if( mType == TYPE_FRAME ){
					// Octagon with each kept corner cut diagonally by sz; the mPaintSub fill is
					// limited to it.
					SLVec2[] cl = new SLVec2[]{
						new SLVec2(sz2[0],0f),
						new SLVec2(mSize.x - sz2[1],0f),
						new SLVec2(mSize.x,sz2[1]),
						new SLVec2(mSize.x,mSize.y-sz2[2]),
						new SLVec2(mSize.x - sz2[2],mSize.y),
						new SLVec2(sz2[3],mSize.y),
						new SLVec2(0f,mSize.y-sz2[3]),
						new SLVec2(0f,sz2[0]),
					};
					canvas.clipRectEx(cl, cl.length);
					canvas.drawFillRect(0, 0, mSize.x, mSize.y, mPaintSub.get());
				}else{	// if mType == TYPE_BUTTON_1 || type == TYPE_FRAME_2
					// Rectangle with a square notch of sz at each kept corner; this clip stays
					// until the restore after the edges, so stretched edge strips also stay out of
					// the corner squares.
					SLVec2[] cl = new SLVec2[]{
						new SLVec2( sz2[0],0f),
						new SLVec2( mSize.x - sz2[1], 0f),
						new SLVec2( mSize.x - sz2[1], sz2[1]),
						new SLVec2( mSize.x, sz2[1]),
						new SLVec2( mSize.x, mSize.y - sz2[2]),
						new SLVec2( mSize.x - sz2[2], mSize.y - sz2[2]),
						new SLVec2( mSize.x - sz2[2], mSize.y),
						new SLVec2( sz2[3], mSize.y),
						new SLVec2( sz2[3], mSize.y - sz2[3]),
						new SLVec2( 0f, mSize.y - sz2[3]),
						new SLVec2( 0f,sz2[0]),
						new SLVec2( sz2[0],sz2[0]),
					};
					canvas.clipRectEx(cl, cl.length);
					// Stretches the cell interior over the view interior, e.g. view width 100,
					// cell 24, size 8: (100-16)/(24-16) = 10.5.
					SLVec2 scale = new SLVec2((mSize.x - size*2f)/(ww - size*2f),(mSize.y-size*2f)/(hh - size*2f));
					canvas.save();
					{
						canvas.clipRect( size, size, mSize.x - size*2f, mSize.y - size*2f );
						// Chosen so the source point (ox+size, oy+size) lands at (size, size)
						// after scaling: -ox + (ox+size)(1-s) + s(ox+size) = size.
						canvas.translate(-ox+(ox+size)*(1f-scale.x), -oy-(oy+size)*(scale.y-1f));
						canvas.scale(scale.x, scale.y);
						canvas.drawImage(pBmp, mPaint.get());
					}
					canvas.restore();
				}
			}
			
			//---------------------
			// フレーム線描画
			//---------------------
			{
				// Left and right are painted first, then top and bottom, which cover the verticals
				// where they overlap.
				int []idx = new int[]{2,3,0,1};
				SLVec2[] pos = new SLVec2[4];
				
				pos[0] = new SLVec2(cox,0f);
				pos[1] = new SLVec2(cox,mSize.y-size);
				pos[2] = new SLVec2(0f,coy);
				pos[3] = new SLVec2(mSize.x-size,coy);
				
				// Source strips between the cell's corners; array index equals the line flag bit.
				rect = new SLRect[]{
					new SLRect(size+ox, oy, ww - size * 2f, size),			// 上フレーム
					new SLRect(size+ox, oy+hh-size, ww - size*2f, size),	// 下フレーム
					new SLRect(ox, size+oy, size, hh - size*2f),			// 左フレーム
					new SLRect(ww - size + ox, size + oy, size, hh - size*2f),	// 右フレーム
				};
				
				// 拡縮率
				float rw,rh;
				if( mType == TYPE_FRAME ){
					// The source strip (ww - 2*size wide) is scaled by view width over size, so
					// its length equals the view only when the strip is size wide, e.g. a 24 px
					// cell with size 8.
					rw = mSize.x/size;	// 面で拡縮されるから注意
					rh = mSize.y/size;
				}else{
					// Same ratios as the interior scale, so the strips line up with the stretched
					// middle.
					rw = (mSize.x-2f*size)/(ww-2f*size);
					rh = (mSize.y-2f*size)/(hh-2f*size);
				}
				
				SLVec2[] sc = new SLVec2[4];
				sc[0] = new SLVec2(rw, 1f);
				sc[1] = new SLVec2(rw, 1f);
				sc[2] = new SLVec2(1f, rh);
				sc[3] = new SLVec2(1f, rh);
				
				// The frame clip wraps only edges and corners, not the background.
				if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) ){
					canvas.save();
					canvas.clipRectEx(mCRect[CFrameView.CLIP_MAX].x, mCRect[CFrameView.CLIP_MAX].y,
							mCRect[CFrameView.CLIP_MAX].w, mCRect[CFrameView.CLIP_MAX].h);
				}
				// 左右上下の４種類
				for( k = 0;k<idx.length;++k ){
					i = idx[k];
					// 不要フラグがたっている場合は描画しない
					if(mLFlag.isOn(1<<i))continue;
					
					// バーの描画
					canvas.save();
					{
						// After scaling, the strip's origin lands on pos[i]; (sc-1)*(size+ox)
						// equals (sc-1)*rect.x on the scaled axis, and the term is 0 on the
						// unscaled one.
						canvas.translate( pos[i].x - rect[i].x -(sc[i].x-1)*(size+ox) , pos[i].y - rect[i].y -(sc[i].y-1)*(size + oy));
						canvas.scale(sc[i].x, sc[i].y);
						// Applied in source coordinates after the transform, so only this strip of
						// the sheet is drawn.
						canvas.clipRect(rect[i].x,rect[i].y,rect[i].w,rect[i].h);
						canvas.drawImage(pBmp, mPaint.get());
					}
					canvas.restore();
				}
				if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) ){
					canvas.restore();
				}
								

				//-----------------------
				// タイトル部
				//-----------------------
				if( mType == TYPE_FRAME && mUseTitle){
					// A 4 px bar inset 15 from both ends of the top edge; for TYPE_FRAME pos[0] is
					// (0,0), so it spans x 15 to mSize.x-15.
					float ofs = 15;
					i = 0;

					canvas.save();
					canvas.translate( pos[i].x + ofs, pos[i].y );
					canvas.drawFillRect(0, 0, mSize.x-2f*ofs, 4, mPaint.get());
					canvas.restore();
				}
			}
			// Ends the background outline clip; corners are drawn outside it.
			canvas.restore();
			 
			//---------------------
			// 角描画
			//---------------------
			{
				int[] idx = new int[]{0,1,2,3};
				SLVec2[] pos;
				
				// Unscaled size x size squares from the four corners of the cell.
				rect = new SLRect[]{
					new SLRect(ox,oy,size,size),
					new SLRect(ww - size+ox,oy,size,size),
					new SLRect(ww - size +ox, hh - size + oy,size,size),
					new SLRect(ox,hh - size + oy,size,size),
				};
				pos = new SLVec2[]{
					new SLVec2(0f,0f),
					new SLVec2(mSize.x-size,0f),
					new SLVec2(mSize.x-size,mSize.y-size),
					new SLVec2(0f,mSize.y-size),
				};
				
				if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) ){
					canvas.save();
					canvas.clipRectEx(mCRect[CFrameView.CLIP_MAX].x, mCRect[CFrameView.CLIP_MAX].y,
							mCRect[CFrameView.CLIP_MAX].w, mCRect[CFrameView.CLIP_MAX].h);
				}
				for( i = 0; i< idx.length; ++i){
					int i2 = idx[i];
					// 不要フラグがたっている場合は描画しない
					if(lflag[i2])continue;

					// 角描画
					canvas.save();
					{
						canvas.translate( pos[i2].x - rect[i2].x, pos[i2].y - rect[i2].y);
						canvas.clipRect(rect[i2].x,rect[i2].y,rect[i2].w,rect[i2].h);
						canvas.drawImage(pBmp, mPaint.get());
					}
					canvas.restore();
				}
				if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) ){
					canvas.restore();
				}
			}
			 
			// Closes the save opened for the numbered clips.
			if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP) ){
				canvas.restore();
			}
		}else{
			// ボタン
			Bitmap pBmp = gpBmp.getUIImage();
			int sz = BIMG_SIZE_SW;
			float scale;
			int h = gSizeList[mSizeIdx];	// 高さ
			// Left cap of this variant's atlas column; pushed variants sit BIMG_SIZE_OFSX further
			// right.
			int x = mFrameIdx * CFrameView.BIMG_SIZE_W + (mbPush ? CFrameView.BIMG_SIZE_OFSX : 0);
			int y = gSizeData[mSizeIdx];

			canvas.save();
			{
				canvas.drawImage(pBmp, 0f, 0f, x, y, sz, h, mPaint.get());
				canvas.drawImage(pBmp, mSize.x - sz, 0f,x + CFrameView.BIMG_SIZE_W - sz, y, sz, h, mPaint.get());
				
				// Middle slice of sz px stretched over the width minus both caps, e.g. width 100:
				// (100-16)/8 = 10.5.
				scale = (mSize.x-BIMG_POS2)/sz;
				canvas.clipRect(sz, 0f, mSize.x-BIMG_POS2, h);
				// Places atlas column x+sz at view x = sz after scaling, and moves the row at y up
				// to the top.
				canvas.translate(sz-(x+sz)*scale, -y);
				canvas.scale(scale, 1f);
				canvas.drawImage(pBmp, mPaint.get());
			}
			canvas.restore();
		}
	}
	
	//---------------
	// タイトルの使用
	//---------------
	public void useTitle( boolean use ){
		if( mUseTitle != use ){
			mUseTitle = use;
			// useTitle sets FLAG_CALC in addition to FLAG_REDRAW.
			mFlag.on(FLAG_CALC|FLAG_REDRAW);
		}
	}
	
	/**
	 * Scratch shared by all instances and refilled on each render, so contents hold only during
	 * one call; a general render queues at most 13 entries (1 background, 2 per edge, 4 corners).
	 */
	static	SLStackData[]			gStack = SLStackData.CreateArray(20);
	static	SLRect[]				gRect = SLRect.CreateArray(20);
	static	SLVec2[]	gPos = SLVec2.CreateArray(20);
	static	SLVec2	gPos2[][][] = new SLVec2[4][2][2];
	
	
	static	SLVec2	pos = new SLVec2();
	static	SLVec2	scale = new SLVec2();
	//-----------------
	// 描画
	//-----------------
	@Override
	public void render( float drawX, float drawY ){
		// graphics描画時のコンバート(transformを適用させてしまう)
		pos.set(drawX,drawY);
		scale.set(mDrawScale);
		// This scale transform is in effect for the background polygon, which is drawn at once.
		SLRender3D.SetTransform(scale.x, scale.y, 0);
		if(mSizeIdx == -1 || mType != CFrameView.TYPE_BUTTON_1){
			SLStackData[] stack = CFrameView.gStack;
			int i, j;
			int stackCnt = 0;
			
			// The general path needs mpImage; the transform above is already set when it returns.
			if(mpImage == null)return;
		
			// All 20 entries are reset because corners leave dw/dh untouched and rely on init
			// values.
			for( i = 0; i< 20; ++i )stack[i].init();
			{
				int frameIdx = mFrameIdx;
				
				if( mType == CFrameView.TYPE_FRAME_2 ){
					frameIdx = 3;
				}
				
				float size = BIMG_SIZE_SW;	// フレームのサイズ
				float hh,ww;		// フレーム内部のサイズ
				float ox = 0f;
				float oy = 0f;
				
				SLRender3D.SetColor(255, 255, 255, mAlpha);
				
				//---------------------
				// 配置計算
				//---------------------
				if( mType == TYPE_FRAME ){
					hh = mpImage.getHeight();
					ww = hh;
					ox = frameIdx * hh;
				}else{	// type == TYPE_BUTTON_1||type == TYPE_FRAME_2
					hh = mpImage.getHeight()/2;
					ww = hh;
					ox = frameIdx * hh;
					
					if( mbPush ){
						oy = hh;
					}else{
						oy = 0f;
					}
				}
				
				boolean []lflag = new boolean[4];
				//---------------------
				// 座標計算
				//---------------------
				{
					float[] fofs = new float[4];
					float[] cof = new float[4];
					
					// Inset of the background polygon from the top, bottom, left and right
					// borders.
					fofs[0] = 1.5f;
					fofs[1] = 1.5f;
					fofs[2] = 1.5f;
					fofs[3] = 1.5f;
					
					lflag[0] = mLFlag.isOn(CFrameView.LOCAL_FLAG_LU_OFF|CFrameView.LOCAL_FLAG_LEFT_OFF|CFrameView.LOCAL_FLAG_UP_OFF);	// 左上
					lflag[1] = mLFlag.isOn(CFrameView.LOCAL_FLAG_RU_OFF|CFrameView.LOCAL_FLAG_RIGHT_OFF|CFrameView.LOCAL_FLAG_UP_OFF);	// 右上
					lflag[2] = mLFlag.isOn(CFrameView.LOCAL_FLAG_RD_OFF|CFrameView.LOCAL_FLAG_RIGHT_OFF|CFrameView.LOCAL_FLAG_DOWN_OFF);	// 右下
					lflag[3] = mLFlag.isOn(CFrameView.LOCAL_FLAG_LD_OFF|CFrameView.LOCAL_FLAG_LEFT_OFF|CFrameView.LOCAL_FLAG_DOWN_OFF);	// 左下
				
					// 角の切り欠きサイズ(省略時は0)
					float ssz = size-1f;
					// Corner cut of size - 1 = 7 px, or 0 for a hidden corner.
					cof[0] = (lflag[0])?0:ssz;
					cof[1] = (lflag[1])?0:ssz;
					cof[2] = (lflag[2])?0:ssz;
					cof[3] = (lflag[3])?0:ssz;
					
					if( mType == TYPE_FRAME ){
						int cnt = 0;
						// gPos is overwritten by the edge points just below, so the polygon must
						// be drawn before that.
						SLVec2[] cl = CFrameView.gPos;

						// 背景ポリゴン
						cl[cnt++].set(  cof[0]+fofs[2],fofs[0]);
						cl[cnt++].set(  mSize.x-cof[1]-fofs[3],fofs[0]);
						cl[cnt++].set(  mSize.x-fofs[3],cof[1]+fofs[0]);
						cl[cnt++].set(  mSize.x-fofs[3],mSize.y-cof[2]-fofs[1]);
						cl[cnt++].set( mSize.x-cof[2]-fofs[3],mSize.y-fofs[1]);
						cl[cnt++].set( cof[3]+fofs[2],mSize.y-fofs[1]);
						cl[cnt++].set( fofs[2],mSize.y-cof[3]-fofs[1]);
						cl[cnt++].set( fofs[2],cof[0]+fofs[0]);

						float []px = new float[10];
						float []py = new float[10];
						for( i = 0; i< cnt; ++i ){
							px[i] = pos.x+cl[i].x;
							py[i] = pos.y+cl[i].y;
						}
						
						// After the loop i equals cnt (8), the vertex count.
						SLRender3D.DrawPolygon(px,py,i,mPaintSub.getColor().color);
					}else{
						// Background as a stack entry: the cell interior inset by size, stretched
						// to the view interior, e.g. a 24 px cell gives an 8x8 source spread over
						// (mSize.x-16) x (mSize.y-16).
						stack[stackCnt].x = size;			stack[stackCnt].y = size;
						stack[stackCnt].cx = ox+size;	stack[stackCnt].cy = oy + size;
						stack[stackCnt].w = ww - size*2f;	stack[stackCnt].h = hh - size*2f;
						stack[stackCnt].dw = mSize.x - size*2f;		stack[stackCnt].dh = mSize.y - size*2f;
						stackCnt++;
					}

					{
						int	cnt = 0;
						// Each segment is a top-left and bottom-right point in view coordinates,
						// two segments per edge; the second is all zero so the empty-segment test
						// skips it unless it gets split.
						SLVec2 [] pp = CFrameView.gPos;
						//------------------
						// フレーム線の描画範囲(各線２分割分)
						//------------------
						SLVec2[][][] p = CFrameView.gPos2;
						// 上
						pp[cnt++].set(cof[0], 0);				pp[cnt++].set(mSize.x-cof[1], size);
						pp[cnt++].set(0, 0);				pp[cnt++].set(0,0);
						// 下
						pp[cnt++].set(cof[3], mSize.y-size);			pp[cnt++].set(mSize.x - cof[2], mSize.y);
						pp[cnt++].set(0,0);					pp[cnt++].set(0,0);
						// 左
						pp[cnt++].set(0, cof[0]);				pp[cnt++].set(size,mSize.y-cof[3]);
						pp[cnt++].set(0,0);					pp[cnt++].set(0,0);
						// 右
						pp[cnt++].set(mSize.x-size, cof[1]);	pp[cnt++].set(mSize.x,mSize.y-cof[2]);
						pp[cnt++].set(0,0);					pp[cnt++].set(0,0);
						cnt=0;
						// gPos2 receives references to gPos entries, so later set calls on p
						// change gPos.
						for( i =0 ;i< p.length;++i ){
							for( j = 0; j < p[i].length; ++j ){
								for( int k= 0; k< p[i][j].length; k++){
									p[i][j][k] = pp[cnt++];
								}
							}
						}
						
						int cnt2 = 0;
						SLRect[] rect = gRect;
						
						//------------------
						// フレーム画像(上下左右）
						//------------------
						rect[cnt2++].set(size+ox, oy, ww - size*2f, size);			// 上フレーム
						rect[cnt2++].set(size+ox, oy+hh-size, ww - size*2f, size);	// 下フレーム
						rect[cnt2++].set(ox, size+oy, size, hh - size*2f);			// 左フレーム
						rect[cnt2++].set(ww - size + ox, size + oy, size, hh - size*2f);	// 右フレーム
						
						int [] idx = new int[]{2,3,0,1};
						for( j = 0; j< idx.length;++j){
							i = idx[j];
							// 不要フラグがたっている場合は描画しない
							if(mLFlag.isOn(1 << i))continue;
						
							// フレーム用クリップ範囲と重なる縦線は上下に分割する
							if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) && 
									(mCRect[CFrameView.CLIP_MAX].x < p[i][0][1].x && 
									 mCRect[CFrameView.CLIP_MAX].x+mCRect[CFrameView.CLIP_MAX].w > p[i][0][0].x &&
									 mCRect[CFrameView.CLIP_MAX].y < p[i][0][1].y &&
									 mCRect[CFrameView.CLIP_MAX].y + mCRect[CFrameView.CLIP_MAX].h > p[i][0][0].y) && i >= 2 ){
								// Only left and right edges (i >= 2) are split: segment 1 copies
								// segment 0, then 0 ends at the clip's top and 1 starts at its
								// bottom, e.g. left edge y 7..93 with clip y 40, h 20 gives 7..40
								// and 60..93.
								for(int k=0;k<p[i][1].length;++k)
									p[i][1][k].set(p[i][0][k]);
								p[i][0][1].y = mCRect[CFrameView.CLIP_MAX].y;
								p[i][1][0].y = mCRect[CFrameView.CLIP_MAX].y+mCRect[CFrameView.CLIP_MAX].h;
							}

							for( int k = 0; k< 2; ++k ){
								// Skips empty or inverted segments: the unused zero segment, or a
								// clip reaching past an edge's end.
								if(p[i][k][0].x >= p[i][k][1].x || p[i][k][0].y >= p[i][k][1].y)
									continue;
								float dw,dh;
								dw = p[i][k][1].x - p[i][k][0].x;
								dh = p[i][k][1].y - p[i][k][0].y;
								
								stack[stackCnt].x = p[i][k][0].x;
								stack[stackCnt].y = p[i][k][0].y;
								// Source is the whole strip and the destination the segment size,
								// so each part of a split edge holds the whole strip.
								stack[stackCnt].cx = rect[i].x;
								stack[stackCnt].cy = rect[i].y;
								stack[stackCnt].w = rect[i].w;
								stack[stackCnt].h = rect[i].h;
								stack[stackCnt].dw = dw;
								stack[stackCnt].dh = dh;
								stackCnt++;
							}
						}
					}
				}
				
				//-------------------------
				// コーナー
				//-------------------------
				SLRender3D.InitTransform();
				{
					int [] idx = new int[] {0,1,2,3};
					int cnt2 = 0;
					int cnt = 0;
					SLVec2[] p = CFrameView.gPos;
					SLRect[] rect = CFrameView.gRect;
					
					// Destinations are written into gPos only after the edge points were copied
					// into the stack.
					rect[cnt2++].set(ox,oy,size,size);
					rect[cnt2++].set(ww - size+ox,oy,size,size);
					rect[cnt2++].set(ww - size +ox, hh - size + oy,size,size);
					rect[cnt2++].set(ox,hh - size + oy,size,size);

					p[cnt++].set(0f,0f);
					p[cnt++].set(mSize.x - size,0f);
					p[cnt++].set(mSize.x - size,mSize.y - size);
					p[cnt++].set(0f,mSize.y - size);

					for( i = 0; i< idx.length;++i){
						// 不要フラグがたっている場合は描画しない
						if(lflag[idx[i]])continue;
						
						// フレーム用クリップ範囲と重なる角は描画しない
						if( mLFlag.isOn(CFrameView.LOCAL_FLAG_CLIP_FRAME) && 
								(mCRect[CFrameView.CLIP_MAX].x < p[i].x + size && 
								 mCRect[CFrameView.CLIP_MAX].x+mCRect[CFrameView.CLIP_MAX].w > p[i].x &&
								 mCRect[CFrameView.CLIP_MAX].y < p[i].y + size &&
								 mCRect[CFrameView.CLIP_MAX].y + mCRect[CFrameView.CLIP_MAX].h> p[i].y) ){
							// A corner touching the frame clip is skipped whole rather than cut.
							continue;
						}

						stack[stackCnt].x = p[i].x;
						stack[stackCnt].y = p[i].y;
						stack[stackCnt].cx = rect[i].x;
						stack[stackCnt].cy = rect[i].y;
						stack[stackCnt].w = rect[i].w;
						stack[stackCnt].h = rect[i].h;
						stackCnt++;
					}
				}
				
				//-------------------------
				// 描画
				//-------------------------
				{
					// Everything goes in one call, in queue order: background, left, right, top,
					// bottom, corners.
					if( stackCnt > 0 ){
						for(i=0;i<stackCnt;++i){
							stack[i].color.set( 255, 255, 255, mAlpha );
						}
						// DrawImage
						SLRender3D.DrawImage(mpImage, pos.x, pos.y, 0, 0, stack, stackCnt);
					}
				}
			}
		}else{
			// グラフィックに描画時の各パラメータブロック
			SLStackData[] stack = CFrameView.gStack;
			int i;

			SLRender3D.SetColor(255, 255, 255, mAlpha);
			{
				// ボタン
				int x,y,h;
				int sz = BIMG_SIZE_SW;
				// Only the length 3 is used, as the entry count.
				int []stackCnt = new int[3];
			
				h = gSizeList[mSizeIdx];	// 高さ
				x = mFrameIdx * CFrameView.BIMG_SIZE_W + (mbPush ? CFrameView.BIMG_SIZE_OFSX : 0);
				y = gSizeData[mSizeIdx];
			
				// Only entries 0 to 2 are reset; all share width sz and the row height.
				for(i=0;i<stackCnt.length;++i){
					stack[i].init();
					stack[i].w = sz;
					stack[i].h = h;
					stack[i].color.set(255, 255, 255, mAlpha);
				}

				// 左端
				stack[0].cx = x;	stack[0].cy = y;
				// 右端
				stack[1].x = mSize.x - sz;
				stack[1].cx = x + CFrameView.BIMG_SIZE_W - sz;	stack[1].cy = y;
				// 中央
				stack[2].x = sz;
				stack[2].cx = x + sz;	stack[2].cy = y;
				// Middle stretched over the width minus both caps.
				stack[2].dw = mSize.x - BIMG_POS2;
				
				// DrawImage
				SLRender3D.DrawImage(CFrameView.gpBmp, pos.x, pos.y, 0, 0, stack, 3);
			}
		}
	}

	//-----------------------------------
	// setter getter
	//-----------------------------------
	public void setFrameIdx( int idx ){
		if( idx != mFrameIdx ){
			mFrameIdx = idx;
			mFlag.on(FLAG_REDRAW);
		}
	}
	public void setBaseColor( int argb, boolean push ){
		if( mPaintSub.setColor(argb) ){
			mFlag.on(FLAG_REDRAW);
		}
		setPush(push);
	}
	public void setPush( boolean push ){
		if( mbPush != push ){
			mbPush = push;
			mFlag.on(FLAG_REDRAW);
		}
	}
	public boolean isPush() {
		return mbPush;
	}
	@Override
	public int getType(){
		return mType;
	}

	
	//-----------------------------------
	// static
	//-----------------------------------
	
	//-----------------
	// フレーム画像作成
	//-----------------
	public static void CreateFrameImage(SLImage image, int[] CursolHeightList, int max){
		// For each distinct height among the first max entries of CursolHeightList, a temporary
		// TYPE_BUTTON_1 view 24 px wide renders ten variants, frame indexes 0 to 4 unpushed and
		// pushed, into a new atlas row. SwapSubBuffer sends drawing to gpBmp and SwapReset
		// restores the frame buffer, so the rendering must stay between them.
		gpBmp = SLBitmap.CreateRenderBuffer(BIMG_SIZE_WIDTH, BIMG_SIZE_HEIGHT);
		image.setNearest(true);
		CFrameView pWinImage = new CFrameView(image);
		
		pWinImage.setType(image, CFrameView.TYPE_BUTTON_1);
		
		int cursolCnt = 0;
		int cursolFillHeight = 0;
		// Kept 0 while building, so setSize on the builder view finds no row and it draws from the
		// source image.
		gSizeListCnt = 0;
		gpBmp.genTexture();
		SLRender3D.SwapSubBuffer(gpBmp);
		SLRender3D.SetBlend(false);
		SLRender3D.SetBGColor(0);
		SLRender3D.SetBasePriority(3);
		for( int i = 0; i< max; ++i ){
			int j;
			// 同じ画像がエントリーに無いか検査
			for( j = 0; j < cursolCnt; ++j ){
				if(gSizeList[j] == CursolHeightList[i]){
					break;
				}
			}
			// 同じ画像がない
			if(j == cursolCnt){
				int h = CursolHeightList[i];
				gSizeList[cursolCnt] = h;
				// Row y is the sum of earlier heights, e.g. heights 30 then 40 give rows at 0 and
				// 30, and the next at 70.
				gSizeData[cursolCnt] = cursolFillHeight;
				pWinImage.setSize( BIMG_SIZE_W, h );
				for( j = 0; j< 10; ++j ){
					pWinImage.setFrameIdx(j % 5);
					pWinImage.setBaseColor(0, (j / 5) == 1);
					pWinImage.calc();
					
					// 出現位置のオフセット計算
					SLVec2 a = new SLVec2((j % 5) * CFrameView.BIMG_SIZE_W+(j / 5) * CFrameView.BIMG_SIZE_OFSX, cursolFillHeight);
					SLVec2 s = new SLVec2(1,1);
					pWinImage.render(a,s);
				}
				cursolFillHeight += h;
				cursolCnt++;
			}
		}
		// Rows become visible to setSize only after every row is drawn.
		gSizeListCnt = cursolCnt;
		
		if(pWinImage!=null)SLFunc.ObjRelease( pWinImage );
		
		// ここでフレームバッファに戻す
		SLRender3D.SwapReset();
	}
	
	public static void ReleaseFrameImage(){
		// A second call does nothing once gpBmp is null.
		if(gpBmp!=null){
			SLFunc.ObjRelease(gpBmp);
			gpBmp=null;
		}
	}
}
