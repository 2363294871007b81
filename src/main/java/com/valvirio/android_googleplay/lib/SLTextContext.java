/*
 * Draws text through a cache of glyphs kept in one square texture of 256*fontScale pixels per
 * side, split into pitch-by-pitch cells. drawString splits the string into UTF-8 characters and
 * looks up each one in a 256-bucket hash keyed on its lead byte. A missing character is rendered
 * into a small bitmap and uploaded into the least recently used cell. One SLStackData per
 * character is then queued in the shared pool, and all of them are drawn in a single
 * SLRender3D.DrawImage call.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

//! テキストコンテキストクラス
public class SLTextContext extends SLBitmap
{

	// スタックデータ
	static private SLStackData[] gStackData = SLStackData.CreateArray(1024);
	
	
	//====================================
	// 構造体定義
	//====================================
	class Glyph
	{
		/**
		 * One cache cell. code, size and fontIndex identify the character, and width is its
		 * advance times 100. next chains cells in the same bucket, nextMRU and prevMRU link the
		 * recency list with -1 at both ends, and batch is the number of the call that last drew
		 * the cell.
		 */
		int size;
		int code;
		int fontIndex;
		float width;
		short nextMRU;
		short prevMRU;
		short next;
		int batch;
		
		public Glyph(){
			size = 0;
			code = 0;
			fontIndex = 0;
			width = 0;
			nextMRU = 0;
			prevMRU = 0;
			next = 0;
		}
	}
	
	//====================================
	// メンバ変数
	//====================================
	private int fontSize;
	private SLPaint mPaint = new SLPaint();
	private int size;
	private int pitch;
	private Glyph[] glyph;
	private short[] table = new short[256];
	private short headMRU;
	private short tailMRU;
	private int fontScale;
	private short index;
	private int batchNo;
	private Bitmap mTextBmp;
	private SLCanvas mCanvas;
	
	
	//====================================
	// コンストラクタ
	//====================================
	public SLTextContext(int fsize)
	{
	
		fontSize = fsize;
		// The cell size adds a quarter margin to the font size. For fsize 32, size is 40 and pitch
		// is 256/40 = 6, giving 36 cells.
		size = fontSize + fontSize/4;
		pitch = 256/size;
		// 描画スケール(最低2倍)
		fontScale = (int)SLRender3D.RENDER_SCALE;
		if(fontScale < 2){
			fontScale = 2;
		}
		
		// グリフデータ
		glyph = new Glyph[pitch*pitch];
		for(int i=0; i<glyph.length; i++){
			glyph[i] = new Glyph();
		}
		
		for(int i=0; i<table.length; i++){
			table[i] = -1;
		}

		headMRU = 0;
		// At first every cell is in the recency list in index order, with cell 0 the most recent,
		// so the first characters cached fill cells from the last one backwards.
		tailMRU = (short)(pitch*pitch-1);
		
		for(int i=0; i<pitch*pitch; i++){
			glyph[i].next		= -1;
			glyph[i].prevMRU	= (short)(i - 1);
			glyph[i].nextMRU	= (short)(i + 1);
			glyph[i].fontIndex	= -1;
		}
		
		glyph[tailMRU].nextMRU = -1;
		glyph[headMRU].prevMRU = -1;
		
		// ビットマップ実体の確保
		if(!create(0, 256*fontScale, 256*fontScale, true)){
		}
		
		// テクスチャ元データの生成
		if(createContext() == null){
		}

		// テクスチャを生成
		genTexture();

		// テキストコンテキストのバッファを解放
		releaseContext();
		// BMPバッファを解放
		releaseBuffer();
		
		//===============================================================
		// 一文字分の描画用Bitmapを作成し、描画時にテクスチャへ転送する
		int labelSize = size * fontScale;
		// One cell-sized bitmap and canvas are reused for every newly cached character; only this
		// bitmap is drawn into and uploaded.
		mTextBmp = Bitmap.createBitmap(labelSize, labelSize, Bitmap.Config.ARGB_8888);

		// キャンバスも生成
		mCanvas = new SLCanvas(mTextBmp);

		mPaint.setColor(255, 255, 255, 255);
		mPaint.get().setAntiAlias(true);

	}


	//====================================
	// 解放
	//====================================
	@Override
	public void release()
	{
		mTextBmp = null;
		if(mCanvas != null){
			SLFunc.ObjRelease(mCanvas);
			mCanvas = null;
		}
		super.release();
	}
	

	//====================================
	// クリア
	//====================================
	public void clear()
	{

		return;
	}

	//====================================
	// 更新
	//====================================
	public void update()
	{

		return;
	}

	
	//==================================================================
	// ﾃｷｽﾄ描画
	//==================================================================
	public void drawString(String str, float x, float y, SLPaint paint)
	{
		drawString(str, x, y, false, 0, paint);
	}
	
	public void drawString(String str, float x, float y, boolean isOfs, float ofs, SLPaint paint)
	{
		byte[] p;
		try {
			p = str.getBytes("UTF-8");
		} catch (Exception e) {
			return;
		}

		boolean draw;
		int i;
		int bytes;// 1文字のバイト数
		int glIdx;// glyph index
		int color;
		int fontSize;
		float scTex;
		float texU, texV;
		float h, fsize;
		int fontIdx;

		i=0;
		color = paint.getColor().color;
		// Glyphs are rendered at fontScale times their size, so the transform shrinks by
		// 1/fontScale and positions are multiplied by fontScale below to compensate.
		SLRender3D.SetTransform(1.0f/fontScale, 1.0f/fontScale, 0);
		scTex = size*fontScale;
		fontSize = (int)paint.getFont().getSize();
		h = y+paint.getFontOffset();
		fontIdx = paint.getFont().getFontIndex();
		int vtxCnt = 0;
		SLStackData[] pStackData = gStackData;
		draw = true;

		fsize = paint.getTextSize();
		mPaint.setTextSize(fontScale*fsize);

		boolean texBind = false;
		batchNo++;

		for ( ; i<p.length; i += bytes){
			if ((p[i] & 0x000000FF) < 128   ) bytes = 1;
			else if((p[i] & 0x000000FF) < 224) bytes = 2;
			else if((p[i] & 0x000000FF) < 240) bytes = 3;
			else                               bytes = 4;

			if (p[i] == 0)break;

			byte[] s ;
			s = new byte[5];
			s[0] = (p[i]);
			s[1] = (bytes >= 2)?p[i+1]:0;
			s[2] = (bytes >= 3)?p[i+2]:0;
			s[3] = (bytes >= 4)?p[i+3]:0;

			// Packs up to four bytes little-endian, so "é" (C3 A9) becomes 0xA9C3. The low byte is
			// the lead byte, which is also the bucket index.
			int code = (s[0]&0x000000FF) |
					(s[1]&0x000000FF) << 8 |
					(s[2]&0x000000FF) << 16 |
					(s[3]&0x000000FF) << 24;

			// check the glyph is cached
			for(glIdx = table[p[i]&0x000000FF]
				;glIdx != -1;glIdx = glyph[glIdx].next)
			{
				// A match needs the same code, font size and font index, so the same character at
				// another size gets its own cell.
				if(glyph[glIdx].code == code && glyph[glIdx].size == fontSize
						&&glyph[glIdx].fontIndex == fontIdx)break;
			}

			int labelSize = 0;

			// When every cell already holds a glyph of this string, none can be reused before the
			// batched draw: this glyph is only measured and left out, so the earlier ones stay right.
			boolean full = (glIdx == -1 && glyph[tailMRU].batch == batchNo);
			float width;
			if(glIdx==-1 && !full){
				// The least recently used cell is evicted. Because it was not drawn in this call,
				// its texture area can be overwritten before the batched draw.
				glIdx = tailMRU;

				// create the glyph with temporary object
				labelSize = size*fontScale;
				String bs = new String(s,0, bytes);
				width=mPaint.get().measureText(bs);
				// Width is kept in hundredths of an unscaled pixel and truncated. A measured
				// 45.678 at fontScale 2 gives 2283, which later advances x by 22.83.
				width=(int)(100.0f*width/fontScale);

				// キャンバスをクリアして文字を描画
				if(draw){
					mCanvas.clear();
					mCanvas.drawText(bs, 0, 0, mPaint.get());
				}

				// 描画した文字をテクスチャへ転送する
				if(draw)
				{
					if(!texBind){
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTexName());
						texBind = true;
					}

					// Cell glIdx sits at column glIdx%pitch and row glIdx/pitch. With pitch 6 and
					// labelSize 80, cell 8 is uploaded at (160, 80).
					GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, glIdx%pitch*labelSize, glIdx/pitch*labelSize, mTextBmp);

				}

				// update the table to point to new glyph

				int hash =glyph[glIdx].code & 0x000000FF;
				// The reused cell must leave its old code's bucket first; otherwise a lookup for
				// the old character would still find it, now holding a different image.
				int idx = table[hash];
		        if (idx != -1)
		        {
		        	// remove old pair

		        	if (idx != glIdx)
		        	{
		        		int prevIdx = idx;
		        		for (;; )
		        		{
		        			idx = glyph[idx].next;
		        			if (idx == -1) break;
		        			else if (idx == glIdx)
		        			{
		        				// remove from list
		        				glyph[prevIdx].next = glyph[glIdx].next;
		        				break;
		        			}
		        			prevIdx = idx;
		        		}
		        	}
		        	else
		        	{
		        		table[hash] = glyph[glIdx].next;
		        	}
				}

				// add to front
				hash = code & 0x000000FF;

				glyph[glIdx].code = code;
				glyph[glIdx].size = fontSize;
				glyph[glIdx].fontIndex = fontIdx;
				glyph[glIdx].next = table[hash];
				glyph[glIdx].width = width;
				table[hash] = (short)glIdx;
			}else if(full){
				width=(int)(100.0f*mPaint.get().measureText(new String(s,0, bytes))/fontScale);
			}else width = (short)glyph[glIdx].width;

			//====================================
			// draw the glyph
			//====================================

			if(draw && !full){
				glyph[glIdx].batch = batchNo;

				// move to head of MRU list
				if (glyph[glIdx].prevMRU == -1) headMRU = glyph[glIdx].nextMRU;
				else glyph[glyph[glIdx].prevMRU].nextMRU = glyph[glIdx].nextMRU;
				if (glyph[glIdx].nextMRU == -1) tailMRU = glyph[glIdx].prevMRU;
				else glyph[glyph[glIdx].nextMRU].prevMRU = glyph[glIdx].prevMRU;

				glyph[glIdx].prevMRU = -1;
				glyph[glIdx].nextMRU = headMRU;
				glyph[headMRU].prevMRU = (short)glIdx;
				headMRU = (short)glIdx;

				texU = glIdx % pitch;
				texV = glIdx / pitch;

				pStackData[vtxCnt].x = fontScale*x;
				pStackData[vtxCnt].y = fontScale*h;
				pStackData[vtxCnt].cx = scTex*texU;
				pStackData[vtxCnt].cy = scTex*texV;
				pStackData[vtxCnt].w = scTex;
				pStackData[vtxCnt].h = scTex;
				pStackData[vtxCnt].color.set(color);
				pStackData[vtxCnt].pri = 0;
				vtxCnt++;
			}

			// With isOfs the pen moves by the paint font's size plus ofs for each character;
			// otherwise it moves by the measured width.
			x += isOfs?fontSize+ofs:width/100.0f;
		}

		// All queued characters are drawn after the loop, which is why cells already used in this
		// call must not be overwritten before this point.
		SLRender3D.DrawImage(this
				, 0.0f, 0.0f, 0.0f, 0.0f
				, pStackData, vtxCnt);
		SLRender3D.SetColor(255, 255, 255, 255);
		SLRender3D.InitTransform();

		return;
	}


}
