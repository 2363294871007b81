package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLView;

/**
 * Push-button view built from a frame and a centred text; frame tint, frame alpha and text colour
 * are all derived in updateColor from the light, touch, active and gray flags.
 */
class CUIButton extends CUIViewBase
{
	SLImage mpFrameImg		= null;				// フレーム画像
	CTextView mpTextView	= null;				// テキストビュー

	SLView mpParentView		= null;				// ボタンの親表示
	CFrameView mpFrameView	= null;				// ボタンのフレーム表示

	boolean	mActive			= false;			// 選択状態
	boolean	mLight			= true;				// ライトカラー(タッチ時のカラー変化有無)

	boolean	mGray			= false;			// グレーカラー

	int mBaseFrameIdx		= 0;				// ベース(背景)のフレーム
	int mTextColor			= 0;				// テキストカラー

	public CUIButton() 
	{
		mpFrameImg 		= CUIView.GetImage( CUIView.IMG_FRAME2 );
		mpTextView 		= new CTextView( "", CUIView.COLOR_WHITE );
		mpFrameView 	= new CFrameView( mpFrameImg );
		mpFrameView.setType( mpFrameImg, CFrameView.TYPE_BUTTON_1 );
		setSize( 50, 100 );

		mpParentView = new SLView();
		// The parent view is not auto-deleted, because initialize removes all children and then
		// re-adds this same instance.
		mpParentView.setAutoDelete( false );
		mpParentView.addChild( mpFrameView );
		mpParentView.addChild( mpTextView );

		initialize();
	}

	/** 初期化
	 * @return void
	 */
	public void initialize()
	{
		setClip( false );

		setLight( true );
		mpFrameView.useTitle( false );

		// Clearing children first keeps repeated initialize calls from adding the parent view
		// twice.
		removeChildAll();
		mTextColor = CUIView.COLOR_WHITE;
		
		mpTextView.setName( "" );
		mpTextView.useSubText( false );
		mpTextView.setFontSize( 14 );
		mpTextView.offsetTypeCenter();

		setBaseFrameIdx( 0 );
		addChild( mpParentView );

		setBaseVisible( true );
		setTouchAction( true );
		setVisible( true );

		setTransparent( false );
		setGray( false );
		// Called explicitly because the setters above skip updateColor when the value is
		// unchanged.
		updateColor();

		resetTouchState();
		setTouchActionChild( false );
		mFlag.on( FLAG_CALC );
	}
	@Override
	public void setFontSize( float size )
	{
		mpTextView.setFontSize( size );
	}

	/** ベースの表示設定を行う.
	 * @param flg : パーツの表示設定
	 * @return void
	 */
	public void setBaseVisible( boolean flg )
	{
		mpFrameView.setVisible( flg );
	}
	/**テキストカラーの設定を行う
	 * @return void
	 */
	public void setTextColor( int color )
	{
		if( mTextColor != color ){
			mTextColor = color;
			updateColor();
		}
	}
	/**テキストカラーの設定をデフォルトに戻す
	 * @return void
	 */
	public void setDefaultTextColor()
	{
		setTextColor( CUIView.COLOR_WHITE );
	}
	/** 透明状態の設定を行う
	 * @param flg 		透明状態フラグ
	 * @return void
	 */
	public void setTransparent( boolean flg )
	{
		mpFrameView.setVisible( !flg );
	}

	/** 透明状態か確認する
	 * @return boolean	透明状態なら true
	 */
	public boolean isTransparent()
	{
		return !mpFrameView.isVisible();
	}
	
	/**サイズを設定する
	 * 	SLViewからのオーバーライドメソッド
	 * @param w 		幅
	 * @param h 		高さ
	 * @return void
	 */
	@Override
	public void setSize( float w, float h )
	{
		super.setSize( w, h );
		mpFrameView.setSize( w, h );
		// Keeps the text centred, e.g. a 50 x 100 button puts the text at (25, 50).
		mpTextView.setPos( 
				w / 2, 
				h / 2 );
	}
	
	/**アクティブ状態を取得する
	 * @return boolean	アクティブ状態
	 */
	public boolean isActive()
	{
		return mActive;
	}
	/**アクティブ状態を設定する
	 * 	アクティブ時は、テキストカラーが変化する
	 * @param flg 		アクティブ状態
	 * @return void
	 */
	public void setActive( boolean flg )
	{
		// Colour is only recomputed on a real change, so setting the same state again is cheap.
		boolean oldFlg = mActive;
		mActive = flg;
		if( oldFlg != flg ){
			updateColor();
		}
	}
	/**ライトカラーを設定する
	 * 	ライトカラー設定されている場合は、タッチ時に
	 *  ライトカラーが適用される
	 * @param flg 		ライトカラー設定
	 * @return void
	 */
	public void setLight( boolean flg )
	{
		if( mLight != flg ){
			mLight = flg;
			updateColor();
		}
	}
	/**ライトカラー設定か取得する
	 * @return boolean	ライトカラー設定
	 */
	public boolean isLight()
	{
		return mLight;
	}

	/** テキスト設定を行う
	 * @param text		テキスト
	 * @return void
	 */
	public void setText( String text )
	{
		mpTextView.setText( text );
	}

	/** CTextViewの取得を行う.
	 * @return CTextView 取得したCTextView
	 */
	public CTextView getTextView()
	{
		return mpTextView;
	}
	/** 背景のフレーム設定を行う.
	 * 
	 * @param idx		フレームの位置
	 * @return void
	 */
	public void setBaseFrameIdx( int idx )
	{
		if( idx != mBaseFrameIdx ){
			mBaseFrameIdx = idx;
			updateColor();
		}
	}
	
	/** グレーフラグ設定を行う.
	 * @param flg			グレーフラグ
	 * @return void
	 */
	@Override
	public void setGray( boolean flg )
	{
		// カラーを更新する
		if( flg != mGray ){
			mGray = flg;
			updateColor();
		}

		// 子のコントロールもまとめて設定
		SLView[]	pList = getChildList();
		// Also reaches children that are not CUIViewBase by skipping them, so mixed child lists
		// are allowed.
		for( int i=0; i<pList.length; i++ ){

			CUIViewBase pObj = null;
			if( pList[i] instanceof CUIViewBase ){
				pObj  = (CUIViewBase)pList[i];
			}
			if( pObj != null ){
				pObj.setGray( flg );
			}
		}
	}

	@Override
	public boolean isGray()
	{
		return mGray;
	}
	
	/**カラーの変更を行う
	 * 	アクティブ#選択状態に合わせてカラーを変更する
	 *  
	 * @return void
	 */
	private void updateColor()
	{
		// The light tint shows only while touch actions are enabled and the button is currently
		// touched.
		if( mLight && isTouchActive() && isTouch() ){
			mpFrameView.setBaseColor( CUIView.COLOR_WINDOW_SELECT, true );
		}else{
			mpFrameView.setBaseColor( CUIView.COLOR_WINDOW, false );
		}
		mpFrameView.setAlpha( mGray ? 0xc0 : 0xff );

		// While gray, the text colour and frame index keep whatever they held before graying.
		if( !mGray ){
			if( isActive() ){
				int color = mTextColor;
				mpFrameView.setFrameIdx( 0 );
				mpFrameView.setBaseColor( CUIView.COLOR_WINDOW_SELECT, true );
				// The active highlight always overrides mTextColor, so setTextColor has no visible
				// effect while active.
				color = SLColor.RGB( 255, 192, 0 );
				mpTextView.setTextColor( color );
			}else{
				mpTextView.setTextColor( mTextColor );
				mpFrameView.setFrameIdx( mBaseFrameIdx );
			}
		}
	}
	@Override
	public void changeTouchState()
	{
		updateColor();
	}
	
}
