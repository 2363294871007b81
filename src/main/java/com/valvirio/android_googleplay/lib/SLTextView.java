/*
 * Draws a block of text, possibly over several lines, inside a view, with optional fit-to-text
 * sizing and a character count that shows the text progressively. Setters only store values and
 * raise FLAG_CALC or FLAG_REDRAW on the inherited mFlag. calc() measures the lines and, in fit
 * mode, resizes the view; calcRedraw() places each line; render() draws the lines at an outer
 * offset. mDrawText and mDrawTextPos are rebuilt together in setText and must keep the same
 * length, because one loop indexes both.
 */
package com.valvirio.android_googleplay.lib;

/**
 * テキスト表示クラス.
 */
public class SLTextView extends SLView{
	/**
	 * Has the same value as TEXT_FLAG_JUSTFIT_SIZE, so the flag that init sets is the one
	 * isJustfitSize reads.
	 */
	final static int TEXT_FLAG_DEFAULT = 1;

	/** 文字列の長さに合わせてViewのサイズも設定する */
	final static int TEXT_FLAG_JUSTFIT_SIZE = 1; 
	/** 1文字毎にずらす */
	final static int TEXT_FLAG_CHAR_OFS = 16; 
	
	/** 文字描画フラグ. */
	private SLBit mLocalFlag = new SLBit();
	protected int mTextOffsetType;
	/**
	 * Lines of mText; the entry at the same index of mDrawTextPos holds that line's top-left
	 * corner, which calcRedraw fills in.
	 */
	protected String[] mDrawText = new String[0];
	protected SLVec2[] mDrawTextPos = new SLVec2[0];
	/** 文字列. */
	protected String mText;
	/**
	 * mStrLen counts the characters of all lines, without the separators. mDrawCnt is how many of
	 * them render draws, kept within 0..mStrLen.
	 */
	protected int mStrLen, mDrawCnt;
	protected float mMargin, mCharOfs;
	/**
	 * Only calc writes these, and only in fit mode, so otherwise they stay at the 0 that init
	 * sets.
	 */
	protected float mDrawWidth, mDrawHeight;
	protected SLPaint mTextPaint = new SLPaint();
	
	public SLTextView(){
		init();
		
//		暫定のサイズを設定する.
		setSize(320, 480);
	}

	public SLTextView(String strText, int color){
		init();
		
//		暫定のサイズを設定する.
		setSize(320, 480);
		
		setText(strText);
		setTextColor(color);
	}

	private void init(){
//		フォントの基本設定
		mTextPaint.setColor(0,0,0);
		mTextPaint.setTextSize(14);
		mText = null;

//  	フラグのON.
		mLocalFlag.set(TEXT_FLAG_DEFAULT);
//		フォントの描画位置設定
		setTextOffsetType(OFS_POS_TYPE_CENTER);
//		初期設定. Viewのフォントからの差分
		mMargin = mTextPaint.getUIFont().lineHeight - getFont().getHeight();
//		1文字毎のずらし幅
		mCharOfs = 0;
		mDrawHeight = 0;
		mDrawWidth = 0;
		mStrLen = 0;
		mDrawCnt = 0;
//		描画フラグ設定
		mFlag.on(FLAG_REDRAW_SIZE);
	}

	/**
	 * A null string counts as empty, and an unchanged string returns without resetting anything.
	 * Otherwise the text is split into lines, mDrawCnt is reset to the full length so all of it
	 * shows, and recalculation and redraw are requested. For example, the lines "ab" and "cde"
	 * give mStrLen 5.
	 */
	public void setText(String str){
		if( str == null ){
			str = "";
		}
		if( (mText == null) || !(mText.equals(str)) ){
			if( mText != null ){
				SLFunc.ObjRelease(mText);
				mText = null;
			}
			mText = new String(str);
//			改行で行に分割
			mDrawText = mText.split(SLFunc.GetEscapeString("\n"));
			mDrawTextPos = new SLVec2[mDrawText.length];
			int len = 0;
			for( int i = 0; i < mDrawText.length; i++ ){
				len += mDrawText[i].length();
				mDrawTextPos[i] = new SLVec2();
			}
			mStrLen = len;
			mDrawCnt = len;
//			再計算要求
			mFlag.on(FLAG_CALC);
//			再描画要求
			mFlag.on(FLAG_REDRAW);
		}
	}

	public void addText(String str){
		// With no text set yet, str becomes the first line.
		setText(mText == null ? str : mText + "\n" + str);
	}
	
	public String getText(){
		// With no text set yet, the text is empty, as setText(null) makes it.
		return mText == null ? "" : new String(mText);
	}
	
	public void setFontSize(float fontSize){
//		再計算・再描画要求
		mFlag.on(FLAG_CALC|FLAG_REDRAW);
//  	フォントの基本設定
		mTextPaint.setTextSize(fontSize);
	}

	public float getFontSize(){
		return mTextPaint.getTextSize();
	}

	public SLFont getFont(){
		return mTextPaint.getFont();
	}
	
	public void setTextColor(int color){
		if( mTextPaint.setColor(color) ){
//			再描画要求
			mFlag.on(FLAG_REDRAW);
		}
	}

	public void setTextColor(int r,int g, int b){
		if( mTextPaint.setColor(r,g,b) ){
//			再描画要求
			mFlag.on(FLAG_REDRAW);
		}
	}

	public int getTextColor(){
		return mTextPaint.getColor().color;
	}
	
	public void addDrawCount(int addCnt){
		setDrawCount(mDrawCnt + addCnt);
	}

	/**
	 * Clamps the count to 0..mStrLen and requests a redraw only if the clamped value differs from
	 * the old one. With mStrLen 7, a count of 10 becomes 7 and -3 becomes 0.
	 */
	public void setDrawCount(int cnt)
	{
		int oldCnt = mDrawCnt;

		mDrawCnt = cnt;
		if( mDrawCnt < 0 ){
			mDrawCnt = 0;
		}
		else if( mDrawCnt > mStrLen ){
			mDrawCnt = mStrLen;
		}
		if( oldCnt != mDrawCnt ){
//			再描画要求
			mFlag.on(FLAG_REDRAW);
		}
	}

	public int getDrawCount(){
		return mDrawCnt;
	}
	
//	現在のテキストの文字数
	public int getLength(){
		return mStrLen;
	}

	public void setMargin(float margin){
		if( mMargin != margin ){
//			再計算・再描画要求
			mFlag.on(FLAG_CALC|FLAG_REDRAW);
		}
		mMargin = margin;
	}

	public float getMargin(){
		return mMargin;
	}
	
	public void setTextOffsetType(int val){
		if( mTextOffsetType != val ){
//			再計算・再描画要求
			mFlag.on(FLAG_CALC|FLAG_REDRAW);
		}
		mTextOffsetType = val;
	}

	public int getTextOffsetType(){
		return mTextOffsetType;
	}
	
	public void setJustfitSize(boolean flag){
		if( mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE) != flag ){
//			再計算・再描画要求
			mFlag.on(FLAG_CALC|FLAG_REDRAW);
			mLocalFlag.setBool(TEXT_FLAG_JUSTFIT_SIZE, flag);
		}
	}
	
	/** テキストサイズにViewサイズを合わせるか否か */
	public boolean isJustfitSize(){
		return mLocalFlag.isOn(TEXT_FLAG_JUSTFIT_SIZE);
	}
	
	public void setCharOfs(boolean onflag){
		if( mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS) != onflag ){
//			再計算・再描画要求
			mFlag.on(FLAG_CALC|FLAG_REDRAW);
			mLocalFlag.setBool(TEXT_FLAG_CHAR_OFS, onflag);
		}
	}

	public void setCharOfs(boolean onflag, float ofs){
		setCharOfs(onflag);
		setCharOfsSize(ofs);
	}
	
	public boolean isCharOfs(){
		return mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
	}
	
	/**
	 * The size is stored whenever it differs, but recalculation is requested only while character
	 * offsets are on. Turning them on later with setCharOfs requests it at that point.
	 */
	public void setCharOfsSize(float ofs){
		if( mCharOfs != ofs ){
			mCharOfs = ofs;
			if( isCharOfs() ){
//		 		再計算・再描画要求
				mFlag.on(FLAG_CALC|FLAG_REDRAW);
			}
		}
	}
	
	public float getCharOfsSize(){
		return mCharOfs;
	}
	
	/**
	 * In fit mode the height is the sum of the line heights plus one margin between each pair of
	 * lines. The width is that of the widest line, plus mCharOfs per character when character
	 * offsets are on. For example, three lines with font height 14 and margin 2 give 2*2 + 3*14 =
	 * 46. The base calc runs last, after the new size is set.
	 */
	public void calc(){
//		ViewにSizeを合わせる設定
		if( isJustfitSize() ){
			SLFont font = mTextPaint.getUIFont();
//			描画幅・高さ更新
			float w = 0;
			float h = (mDrawText.length - 1) * mMargin;
			float sz = getFont().getHeight();
			for( int i = 0; i < mDrawText.length; i++ ){
				String s = mDrawText[i];
				h += sz;
				float ww;
				if( mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS) ){
					ww = SLFunc.TextWidthEx(s, font) + s.length() * mCharOfs;
				}
				else{
					ww = SLFunc.TextWidth(s, font);
				}
				if( w < ww ){ w = ww; }
			}
			if( h < 0 ){
				h = 0;
			}
			mDrawHeight = h;
			mDrawWidth = w;
			setSize(w,h);
//			再描画要求
			mFlag.on(FLAG_REDRAW);
		}
		
		super.calc();
	}
	
	/**
	 * The text block is placed inside the view by mTextOffsetType: OFS_POS_TYPE_UP top,
	 * OFS_POS_TYPE_DOWN bottom, else vertical centre; OFS_POS_TYPE_LEFT left, OFS_POS_TYPE_RIGHT
	 * right, else horizontal centre.
	 */
	public void calcRedraw(){
		boolean bCharOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
		SLFont font = mTextPaint.getUIFont();
		float w = mDrawWidth;
		float h = mDrawHeight;
		float sz = getFont().getHeight();
		float fh = sz + mMargin;
//		左上座標の生成
		float x = 0;
		float y;
		// The offset type is tested bit by bit, so one value can combine a vertical and a
		// horizontal choice. UP wins if both vertical bits are set.
		if( (mTextOffsetType & OFS_POS_TYPE_UP) != 0 ) {
//			上
			y = 0;
		}
		else if( (mTextOffsetType & OFS_POS_TYPE_DOWN) != 0 ) {
//			下
			y = mSize.y - h;
		}
		else {
//			中央
			y = (mSize.y-h) / 2;
		}
//		点線の座標ズレ対策
		y += 1;
		
		if( (mTextOffsetType & OFS_POS_TYPE_LEFT) != 0 ) {
//			左寄せ
			x = 0;
		}
		else if( (mTextOffsetType & OFS_POS_TYPE_RIGHT) != 0 ) {
//			右寄せ
			x = mSize.x - w;
		}
		else {
//			中央揃え
			x = (mSize.x-w) / 2;
		}
		
		// Each line starts at the block origin plus an offset within the block width w:
		// right-aligned lines take w minus their own width, and centred lines take half of that.
		// Example: a 320-wide view with a 100-wide block and a 60-wide centred line gives x 110
		// plus offset 20, so the line starts at 130.
		for( int i = 0; i < mDrawText.length; i++ ){
			String str = mDrawText[i];
//			左上座標の生成(x)
			float ofx = 0;
			if( (mTextOffsetType & OFS_POS_TYPE_RIGHT) != 0 ) {
//				右寄せ
				if( bCharOfs ){
					ofx = w - (SLFunc.TextWidthEx(str, font) + str.length() * mCharOfs);
				}
				else{
					ofx = w - SLFunc.TextWidth(str, font);
				}
			}
			else if( (mTextOffsetType & OFS_POS_TYPE_LEFT) != 0 ) {
//				左寄せ
			}
			else {
//				中央揃え
				if( bCharOfs ){
					ofx = (w - (SLFunc.TextWidthEx(str, font) + str.length() * mCharOfs)) / 2;
				}
				else{
					ofx = (w - SLFunc.TextWidth(str, font)) / 2;
				}
			}
			mDrawTextPos[i].set(x + ofx, y);
			y += fh;
		}
	}
	
	/**
	 * Draws the lines in order until mDrawCnt characters are used, cutting the last line short and
	 * stopping there. Example: lines "abc" and "defg" with a count of 5 draw "abc" and then "de".
	 * With a count of 3, the second line gets zero characters and the loop stops.
	 */
	public void render(float X, float Y){
		boolean bCharOfs = mLocalFlag.isOn(TEXT_FLAG_CHAR_OFS);
		int cnt = mDrawCnt;
		SLRender3D.SetTextSize(mTextPaint.getFont().getSize());
		for( int i = 0; i < mDrawText.length; i++ ){
			SLRender3D.SetColor(mTextPaint.getColor().color);
			String str = mDrawText[i];
			SLVec2 p = mDrawTextPos[i];
			int c = str.length();
			cnt -= c;
			if( cnt >= 0 ){
				if( bCharOfs ){
					SLRender3D.DrawTextEx(str, p.x+X, p.y+Y, mCharOfs, mTextPaint);
				}
				else{
					SLRender3D.DrawText(str, p.x+X, p.y+Y);
				}
			}
			else{
				c += cnt;
				if( c > 0 ){
					str = str.substring(0, c);
					if( bCharOfs ){
						SLRender3D.DrawTextEx(str, p.x+X, p.y+Y, mCharOfs, mTextPaint);
					}
					else{
						SLRender3D.DrawText(str, p.x+X, p.y+Y);
					}
				}
				break;
			}
		}
	}

	public float getLineHeight(){
		return getFontSize() + getMargin();
	}
}
