package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLVec2;

/**
 * Button showing an image cut into cnt columns by 2 rows: row one is the normal look, row two the
 * pressed look.
 */
class CUIImageButton extends CUIViewBase
{
	private SLImage mpImage			= null;
	private SLImageView mpView		= null;
	private CTextView mpTextView	= null;
	private int mId					= -1;

	/**
	 * Number of cells per row; the pressed cell is found by adding this to the normal one.
	 */
	private int mMax;
	
	public CUIImageButton( SLImage img, int cnt, int index )
	{
		mMax		= cnt;
		mpImage		= img;
		mpView		= new SLImageView( img );
		mpView.setCutDataIndex( cnt, 2, index );
		SLVec2 size = new SLVec2( mpView.getSize() );
		setSize( size );

		mpTextView	= new CTextView( "", CUIView.COLOR_WHITE );
		mpTextView.setPos( size.x / 2, size.y / 2 );

		addChild( mpView );
		addChild( mpTextView );
		initialize();
	}

	/**　初期化
	 * @return void
	 */
	public void initialize()
	{
		mpTextView.setName( "" );
		mpTextView.useSubText( false );
		mpTextView.setFontSize( 11 );
		mpTextView.offsetTypeCenter();
		setTouchAction( true );
	}
	
	/** 識別用IDの取得
	 * 	識別用に利用できるIDを任意に設定させる
	 * @return int 識別用ID
	 */
	@Override
	public int getId()
	{
		return mId;
	}
	/** 識別用IDの設定
	 * 	識別用に利用できるIDを任意に設定させる
	 * @param id ID
	 * @return void
	 */
	public void setId( int id )
	{
		mId = id; 
	}
	
	/** グレー状態の設定を行う
	 * @param flg グレー状態フラグ
	 * @return void
	 */
	@Override
	public void setGray( boolean flg )
	{
		mpView.setAlpha( flg ? 0xc0 : 0xFF );
		updateColor();
	}
	/** グレー状態を確認する
	 * @return boolean グレー状態
	 */
	@Override
	public boolean isGray()
	{
		// Gray state is read back from the alpha, so any other alpha set on the view also reads as
		// gray.
		return mpView.getAlpha() != 0xFF ? true : false;
	}
	
	/** フォントサイズの変更を行う
	 * @param size サイズ
	 * @return void
	 */
	@Override
	public void setFontSize( float size )
	{
		mpTextView.setFontSize( size );
	}

	/** テキストのセットを行う.
	 * @param text		テキスト
	 * @return void
	 */
	public void setText( String text )
	{
		mpTextView.setText( text );
	}
	
	/** タッチ状態の変化通知を受け取る
	 * @return void
	 */
	@Override
	public void changeTouchState()
	{
		updateColor();
	}

	/**カラーの変更を行う
	 *  
	 * @return void
	 */
	public void updateColor()
	{
		boolean gray = isGray();
		mpTextView.setTextColor( 
				gray ? CUIView.COLOR_GRAY : CUIView.COLOR_WHITE );
		
		// タッチ時は画像を入れ替える
		int idx = mpView.getCutIndex();
		// Gray buttons keep their current cell and get no touch feedback.
		if( !gray ){
			if( isTouch() ){
				// For example, with mMax 4 and index 1, touch shows cell 5 and release shows cell
				// 1 again.
				mpView.setCutIndex( idx % mMax + mMax );
			}else{
				mpView.setCutIndex( idx % mMax );
			}
		}
	}

}
