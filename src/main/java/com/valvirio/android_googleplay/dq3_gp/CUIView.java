/*
 * Builds a reusable window or button widget out of a frame, centered text, an optional title, a
 * clipped paged scroll area with arrow buttons and a page counter, an optional side sub-frame and
 * an inset sub-button, all hung under one container child. Frame images come from a static table
 * that must be filled through SetImage before any instance is built. Touch input drives an active
 * flag and a tap count that, together with the touch type, decide when isSelect reports a
 * selection. Most state setters end in updateColor, which picks frame color, frame index, alpha
 * and text color from the gray, active and touch state and from any running blink animation. Views
 * linked with connectView let connectViewUpdate hide frame edges and corners and clip strips where
 * neighbors touch, and initialize resets everything so an instance can be recycled.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFrameCtrl;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLImageView;
import com.valvirio.android_googleplay.lib.SLMath;
import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLScrollView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CUIView extends CUIViewBase {
	
	// -- 画像管理 --
	private static SLImage gpImage[] = new SLImage[CUIView.IMG_MAX];
	// Set
	public static void SetImage(int id, SLImage img) {
		// Ids are the IMG_ constants below, so only 0 to 3 fit the table; any other id throws
		// ArrayIndexOutOfBoundsException. The constructor and initialize both read IMG_FRAME, so
		// that slot has to be set before the first CUIView is built.
		gpImage[id] = img;
	}
	// Get
	public static SLImage GetImage(int id) {
		return gpImage[id];
	}
	public static final int IMG_NONE   = -1;
	public static final int IMG_FRAME  = 0;	// フレーム画像
	public static final int IMG_PAGE   = 1;	// ページ画像
	public static final int IMG_BUTTON = 2;	// ボタン画像
	public static final int IMG_FRAME2 = 3;	// サブフレーム画像
	public static final int IMG_MAX	   = 4;

	// -- 色 --
	public static final int COLOR_WINDOW_SELECT = -2139062080;
	public static final int COLOR_WHITE   = -252647169;
	public static final int COLOR_TEXT    = -252647169;
	public static final int COLOR_WINDOW  = 128;
	public static final int COLOR_SELECT  = 1090470143;
	public static final int COLOR_GRAY		  = -1734831873;
	public static final int COLOR_DEAD        = -8812801;
	public static final int COLOR_NEAR_DEATH  = -2686721;
	// 方向
	public static final int CDIR_UP = 0;
	public static final int CDIR_DOWN = 1;
	public static final int CDIR_LEFT=2;
	public static final int CDIR_RIGHT=3;

	// ボタンタイプ
	public static final int BUTTON_TYPE_NONE  = -1;
	public static final int BUTTON_TYPE_PAGE  = 0;		// ページ送り
	public static final int BUTTON_TYPE_PAGE_DOWN  = 1;// ページ送り(矢印が下に移動する)
	public static final int BUTTON_TYPE_COUNT1 = 2;		// カウントアップ1
	public static final int BUTTON_TYPE_COUNT2 = 3;		// カウントアップ2
	public static final int BUTTON_TYPE_MAX	  = 4;

	
	// -- タッチタイプ --
	public static final int TOUCH_TYPE_NORMAL = 0;
	/**
	 * SINGLE adds two to the tap count per select, so one tap already reaches the count of two
	 * that isSelect waits for; DOUBLE adds one, so two taps are needed; NORMAL leaves isSelect to
	 * the base class.
	 */
	public static final int TOUCH_TYPE_SINGLE = 1;
	public static final int TOUCH_TYPE_DOUBLE = 2;

	// 接続方向(クリップ方向)
	public static final int CONNECT_CHILD = 0x100;
	/**
	 * Number of link slots in mConnect and mConnectView; a sixth link is not recorded.
	 */
	public static final int CONNECT_MAX	    = 5;
	
	// -- 文字列 --
	private CTextView mpTextView = null;			// 文字

	/**
	 * Container for the frame, text, clip area, page text and, when present, the sub-frame;
	 * initialize removes all children and adds this container back.
	 */
	private SLView mpParentView = null;
	// -- クリップ --
	private SLView mpClipView = null;				// クリップ
	private CFrameView mpFrameView = null;			// 親フレーム
	private CFrameView mpSubFrameView = null;		// サブフレーム
	/**
	 * Corner-off flags gathered by setSubFrame; cleared only by initSubFrame and merged into the
	 * frame flags by connectViewUpdate while the sub-frame is attached.
	 */
	private int mSubFrameFlag = 0x0;
	private SLImage mpFrameImg = null;
	// -- タイトル --
	private SLTextView mpTitleView = null;
	// -- スクロール --
	private SLScrollView mpScrollView = null;
	private SLTextView mpPageTextView = null;		// 数値
	
	// -- サブボタン --
	private CUIView mpSubButton = null;				// アクティブボタン
	
	// -- 点滅 --
	private CUIView mpBlinkView = null;
	
	private boolean mActive = false;				// アクティブ？
	/**
	 * True for SINGLE and DOUBLE; makes isSelect wait for the tap count and enables the active
	 * text and frame colors in updateColor.
	 */
	private boolean mActiveType = false;			// アクティブタイプ
	
	private int mTouchType = TOUCH_TYPE_NORMAL;		// タッチタイプ
	/**
	 * Amount added to mTouchCnt on each select in changeTouchState.
	 */
	private int mAddCnt = 1;						// タッチアップ回数値
	private int mTouchCnt = 0;						// タッチ回数
	
	private boolean mLight = true;					// 光る
	private boolean mGray = false;					// グレー

	/**
	 * Used as the frame index only for TYPE_FRAME and only while not gray; gray forces index 1.
	 */
	private int mBaseFrameIdx = 0;					// フレーム画像インデックス
	private int mTextColor = 0;
	
	/**
	 * Read only by createLRButton for parent type 0, where it shifts the arrows vertically.
	 */
	private float mOffsetY = 0.0f;					// Y方向にオフセットを加算

	private int [] mConnect = new int[CONNECT_MAX];			// 接続方向
	private CUIView [] mConnectView = new CUIView[CONNECT_MAX];	// 接続View
	/**
	 * Mask rect built by setSubFrame and applied again by connectViewUpdate while the sub-frame is
	 * attached.
	 */
	private SLRect mSubFrameRect;
	
	/**
	 * Non-null only from startAnim until endAnim or initialize; its frame count drives the color
	 * blend and the blink cross-fade.
	 */
	private SLFrameCtrl mpFrameCtrl = null;			// フレーム制御
	
	// -- 生成 --
	public CUIView() {
		// Reads the static table, so SetImage for IMG_FRAME has to run first.
		mpFrameImg = gpImage[IMG_FRAME];
		// メンバ生成
		mpTextView = new CTextView( "", COLOR_WHITE );
		mpFrameView = new CFrameView( mpFrameImg );
		mpSubFrameView = new CFrameView( mpFrameImg );
		// Attached and detached repeatedly by setSubFrame and removeSubFrame, so it is kept from
		// auto deletion.
		mpSubFrameView.setAutoDelete( false );
		SLVec2 size = new SLVec2( 50.0f, 50.0f );
		// クリップViewのオフセットを渡す
		mpClipView = new SLView( 3, 0, size.x, size.y );
		mpClipView.setClip( true );
		mpScrollView = new SLScrollView( 0, 0, size.x, size.y, 1 );
		mpScrollView.setPos( -3, 0 );			// クリップオフセットx分の座標を渡す
		mpScrollView.setName( "scroll" );
		mpClipView.addChild( mpScrollView );
		mpPageTextView = new SLTextView( "", COLOR_WHITE );
		mpPageTextView.setOffsetType( OFS_POS_TYPE_UP );
		mpPageTextView.setFontSize( 11 );

		mpParentView = new SLView();
		mpParentView.setAutoDelete( false );	// 自動削除しない
		mpParentView.addChild( mpFrameView );
		mpParentView.addChild( mpTextView );
		mpParentView.addChild( mpClipView );
		mpParentView.addChild( mpPageTextView );

		// Sizes the clip, scroll pages and text position for the 50 by 50 default before
		// initialize attaches everything.
		setSize( size.x, size.y );
		// 初期化
		initialize();
	}
	
	// -- 初期化 --
	public void initialize() {
		// Views tracked through fields or by name (arrows, title, sub-button) are released before
		// removeChildAll, while they can still be found and their fields cleared.
		setPriority( 0 );
		setOffsetY( 0.0f );
		setClip( false );
		setLight( true );
		// LR削除
		deleteLRButton();
		// タイトル削除
		if( mpTitleView != null ) {
			SLFunc.ObjRelease( mpTitleView );
			mpTitleView = null;
		}
		// フレーム
		mpFrameImg = gpImage[IMG_FRAME];
		// setFrameType may have swapped in another image, so the default frame image is restored
		// here.
		mpFrameView.initialize( mpFrameImg );
		mpSubFrameView.initialize( mpFrameImg );
		removeSubFrame();
		deleteSubButton();
		removeChildAll();
		// クリップ内
		mpScrollView.removeChildAll();
		mpScrollView.setTouchAction( false );
		mpScrollView.setPageMax( 1 );
		mpScrollView.setPage( 0 );
		// Hidden until addScrollChild puts something in the scroll area.
		mpClipView.hide();
		updatePageText();
		// 文字
		mTextColor = COLOR_WHITE;
		mpTextView.setName( "" );
		mpTextView.useSubText( false );
		mpTextView.setFontSize( 11 );
		mpTextView.offsetTypeCenter();

		setBaseFrameIdx( 0 );
		
		// Re-attached after removeChildAll so the frame and text come back.
		addChild( mpParentView );

		setBaseVisible( true );
		setTouchType( TOUCH_TYPE_NORMAL );	// 通常
		setTouchAction( true );
		setVisible( true );
		setTransparent( false );
		setGray( false );
		updateColor();
		// Passing true clears the tap count and active flag directly, without the recolor that
		// setActive would do.
		resetTouchState( true );
		disconnectViewAll();
		mFlag.on( FLAG_CALC );
		
		// The animation controller and blink overlay are released last; the overlay is a child of
		// the frame view, not of this view.
		if( mpFrameCtrl != null ) {
			SLFunc.ObjRelease( mpFrameCtrl );
			mpFrameCtrl = null;
		}
		if( mpBlinkView != null ) {
			SLFunc.ObjRelease( mpBlinkView );
			mpBlinkView = null;
		}
	}

	// ***************************************************************
	// 基本関数
	// ***************************************************************
	public CFrameView getFrameView() {
		return mpFrameView;
	}
	// フォントサイズ指定
	@Override
	public void setFontSize( float size ) {
		mpTextView.setFontSize( size );
	}
	// フレーム見るかみないか
	public void setBaseVisible( boolean visible ) {
		mpFrameView.setVisible( visible );
	}
	// テキストカラー指定
	public void setTextColor( int color ) {
		// Recolors only when the color actually changes.
		if( mTextColor != color ) {
			mTextColor = color;
			updateColor();
		}
	}
	// デフォルトカラー指定
	public void setDefaultTextColor() {
		setTextColor( COLOR_WHITE );
	}
	// フレーム非表示
	public void setTransparent( boolean is_transparent ) {
		// Hides the sub-frame too, but isTransparent reads only the main frame.
		mpFrameView.setVisible( !is_transparent );
		mpSubFrameView.setVisible( !is_transparent );
	}
	public boolean isTransparent() {
		return !mpFrameView.isVisible();
	}
	// タイトル指定
	public void setTitle( String string ) {
		if( mpTitleView != null ) {
			SLFunc.ObjRelease( mpTitleView );
			mpTitleView = null;
		}
		// A null or empty string leaves the title removed; otherwise the title is centered at the
		// top edge's midpoint and takes the current text color.
		if( string != null && !string.equals( "" ) ) {
			mpTitleView = new SLTextView( string, mTextColor );
			mpTitleView.setOffsetType( OFS_POS_TYPE_CENTER );
			mpTitleView.setPos( mSize.x / 2, 0 );
			addChild( mpTitleView );
			updateColor();
		}
		// The frame color is set whether or not a title was added, and the frame is told if a
		// title exists.
		mpFrameView.setColor( SLColor.RGBA( 0, 0, 0, 192 ) );
		mpFrameView.useTitle( ( mpTitleView != null ) );
	}

	// -- サイズ指定 --
	@Override
	public void setSize( float width, float height ) {
		super.setSize( width, height );
		mpFrameView.setSize( width, height );
		// Six units narrower than the view to match the 3-unit inset on each side from the
		// constructor.
		mpClipView.setSize( width - 6, height );
		mpScrollView.setPageSize( width, height );
		mpTextView.setPos( width / 2, height / 2 );
		// Keeps the sub-button's 3-unit inset in step with the new size.
		updateSubButton();
	}
	// ***************************************************************
	// タッチ制御
	// ***************************************************************
	// -- クリップ座標指定 --
	public void setClipOfs( float y, float h ) {
		// Changes only y and height; x keeps the 3-unit inset.
		mpClipView.setPos( mpClipView.getPos().x, y );
		mpClipView.setSize( mpClipView.getSize().x, h );
	}
	// -- タッチタイプ指定 --
	public void setTouchType( int type ) {
		// An unknown type returns before anything changes.
		switch( type ) {
		case TOUCH_TYPE_NORMAL:
			mActiveType = false;
			mAddCnt = 1;
			break;
		case TOUCH_TYPE_SINGLE:
			// シングルタイプ
			mActiveType = true;
			mAddCnt = 2;
			break;
		case TOUCH_TYPE_DOUBLE:
			// ダブルタイプ
			mActiveType = true;
			mAddCnt = 1;
			break;
		default:
			return;
		}
		// The active type and step are rewritten on every valid call, but updateColor runs only
		// when the type changes.
		if( mTouchType != type ) {
			mTouchType = type;
			updateColor();
		}
	}
	// -- タッチタイプ取得 --
	public int getTouchType() { return mTouchType; }
	// -- アクティブがある？ --
	public boolean isActive() { return mActive; }
	// -- アクティブ指定 --
	public void setActive( boolean active ) {
		// The tap count is cleared only on a change from active to inactive.
		boolean prev = mActive;
		mActive = active;
		if( prev != active ) {
			updateColor();
			if( !active ) mTouchCnt = 0;
		}
	}
	// -- 光る指定 --
	public void setLight( boolean light ) { 
		if( mLight != light ) {
			mLight = light;
			updateColor();
		}
	}
	// -- 光る状態取得 --
	public boolean isLight() { return mLight; }
	// -- 文字列指定 --
	public void setText( String string ) {
		mpTextView.setText( string );
	}
	// -- テキストビュー取得 --
	public CTextView getTextView() { return mpTextView; }
	// -- フレームインデックス指定 --
	public void setBaseFrameIdx( int idx ) {
		if( idx != mBaseFrameIdx ) {
			mBaseFrameIdx = idx;
			updateColor();
		}
	}
	// -- グレーモード --
	@Override
	public void setGray( boolean gray ) {
		// Children, scroll children and arrows get the gray state even when this view's own flag
		// did not change.
		if( gray != mGray ) {
			mGray = gray;
			updateColor();
		}
		// 子のグレー反映
		SLView []list = getChildList();
		for( int i=0 ; i<list.length ; i++ ) {
			CUIViewBase view = null;
			if( list[i] instanceof CUIViewBase ) view = (CUIViewBase)list[i];
			if( view != null ) {
				view.setGray( gray );
			}
		}
		// クリップのグレー反映
		list = mpScrollView.getChildList();
		for( int i=0 ; i<list.length ; i++ ) {
			CUIViewBase view = null;
			if( list[i] instanceof CUIViewBase ) view = (CUIViewBase)list[i];
			if( view != null ) {
				view.setGray( gray );
			}
		}
		// LRボタン
		String res[] = { "left_arrow", "right_arrow" };
		for( int i=0 ; i<res.length ; i++ ) {
			SLView view = getChild( res[i] );
			if( view == null ) continue;
			SLImageView img = null;
			// The arrow's first child is the image added by createLRButton; cut index 1 is used
			// while gray, 0 otherwise.
			if( view.getChildList()[0] instanceof SLImageView ) img = (SLImageView)view.getChildList()[0];
			if( img != null ) img.setCutIndex( gray ? 1: 0 );
		}
	}
	@Override
	public boolean isGray() {
		return mGray;
	}
	// -- 色設定 --
	private void updateColor() {
		// TYPE_FRAME is the plain framed window; the other types are image buttons whose frame index
		// encodes the active, double or normal look.
		boolean is_frame = mpFrameView.getType()==CFrameView.TYPE_FRAME;
		// フレーム色指定
		if( mLight && isTouchActive() && isTouch() ) {
			// The frame is highlighted only while it lights, can be touched and is touched; the
			// text and frame index are picked after this.
			mpFrameView.setBaseColor( COLOR_WINDOW_SELECT, true );
		} else	if( mGray ) {
			mpFrameView.setBaseColor( COLOR_WINDOW, false );
		} else {
			mpFrameView.setBaseColor( COLOR_WINDOW, false );
		}
		if( mGray ) {
			mpTextView.setTextColor( COLOR_GRAY );
			if( mpTitleView != null ) mpTitleView.setTextColor( COLOR_GRAY );
			if( mpPageTextView != null ) mpPageTextView.setTextColor( COLOR_GRAY );
		} else if( isActive() && mActiveType ) {
			// Active state of SINGLE or DOUBLE: TYPE_FRAME uses COLOR_SELECT for text, DOUBLE
			// image buttons switch to frame index 1, and other image buttons keep index 0 with the
			// select base color and RGB 255,192,0 text.
			int color = mTextColor;
			if( !is_frame ) {
				// フレームではない
				if( mTouchType == TOUCH_TYPE_DOUBLE ) {
					mpFrameView.setFrameIdx( 1 );
				} else {
					mpFrameView.setFrameIdx( 0 );
					mpFrameView.setBaseColor( COLOR_WINDOW_SELECT, true );
					color = SLColor.RGB( 255, 192, 0 );
				}
			} else {
				color = COLOR_SELECT;
			}
			mpTextView.setTextColor( color );
			if( mpTitleView != null ) mpTitleView.setTextColor( color );
			if( mpPageTextView != null ) mpPageTextView.setTextColor( color );
		} else {
			// Inactive state: text uses mTextColor, the page counter stays white, and DOUBLE image
			// buttons use frame index 2.
			mpTextView.setTextColor( mTextColor );
			if( mpTitleView != null ) mpTitleView.setTextColor( mTextColor );
			if( mpPageTextView != null ) mpPageTextView.setTextColor( COLOR_WHITE );
			if( !is_frame ) {
				if( mTouchType == TOUCH_TYPE_DOUBLE ) {
					mpFrameView.setFrameIdx( 2 );
				} else {
					mpFrameView.setFrameIdx( 0 );
				}
			}
		}
		// For TYPE_FRAME this overrides any index chosen above: gray uses 1, otherwise
		// mBaseFrameIdx, on both main and sub frame.
		if( is_frame ) {
			// 四隅
			if( mGray ) {
				mpFrameView.setFrameIdx( 1 );
				mpSubFrameView.setFrameIdx( 1 );
			} else {
				mpFrameView.setFrameIdx( mBaseFrameIdx );
				mpSubFrameView.setFrameIdx( mBaseFrameIdx );
			}
			if( mpFrameCtrl != null ) {
				// The frame-to-max quotient is doubled and folded above 1, then mapped into 0.5 to
				// 1; a quotient of 0.75 gives 1.5, folded to 0.5, then 0.75 of the way from
				// COLOR_WINDOW to COLOR_WINDOW_SELECT.
				float ratio = ( mpFrameCtrl.getFrame() / mpFrameCtrl.getFrameMax() ) * 2.0f;
				if( ratio > 1.0f ) ratio = 2.0f - ratio;
				ratio = 0.5f + 0.5f * ratio;
				SLColor col0 = new SLColor();
				SLColor col1 = new SLColor();
				col0.set( COLOR_WINDOW );
				col1.set( COLOR_WINDOW_SELECT );
				int r = (int)(col0.r + (col1.r-col0.r) * ratio);
				int g = (int)(col0.g + (col1.g-col0.g) * ratio);
				int b = (int)(col0.b + (col1.b-col0.b) * ratio);
				int a = (int)(col0.a + (col1.a-col0.a) * ratio);
				col0.set( r, g, b, a );
				mpFrameView.setBaseColor( col0.color, false );
			}
		} else {
			// Gray image buttons drop to alpha 192 and hide the blink overlay.
			if( mGray ) {
				mpFrameView.setFrameIdx( 0 );
				mpFrameView.setAlpha( 192 );
				if( mpBlinkView != null ) {
					mpBlinkView.getFrameView().setAlpha( 0 );
				}
			} else {
				mpFrameView.setAlpha( 255 );
				// 点滅
				if( mpBlinkView != null ) {
					// The overlay copies the pressed state so both layers draw alike.
					mpBlinkView.getFrameView().setPush( mpFrameView.isPush() );
					if( mpFrameCtrl != null && isActive() && mActiveType ) {
						final float WAIT_RATE = 1.3f;
						// Cross-fade between the frame and the overlay: at frame 0 the ratio is
						// 1.3, clamped to 1, sine 1, so the overlay gets alpha 0 and the frame
						// 255; at half the max it wraps to 0, giving overlay 255 and frame 0; at a
						// quarter it folds to 0.65, sine of 58.5 degrees is about 0.853, giving
						// overlay 69 and frame 249.
						float ratio = 1.0f * ( 2.0f * WAIT_RATE ) * mpFrameCtrl.getFrame() / mpFrameCtrl.getFrameMax() + WAIT_RATE;
						if( ratio >= 2.0f * WAIT_RATE ) ratio -= 2.0f * WAIT_RATE;
						if( ratio > WAIT_RATE ) ratio = 2.0f * WAIT_RATE - ratio;
						if( ratio > 1.0f ) ratio = 1.0f;
						ratio = SLMath.SinDeg( ratio * 90.0f );
						mpBlinkView.getFrameView().setAlpha( (int)(255 * ( 1.0f - ( ratio * ratio ) ) ) );
						mpFrameView.setAlpha( (int)(255 * ( 1.0f - ( 1.0f - ratio ) * ( 1.0f - ratio ) ) ) );
					} else {
						mpBlinkView.getFrameView().setAlpha( 0 );
					}
				}
			}
		}
		// サブボタン
		if( mpSubButton != null ) {
			// With a sub-button the main frame gets base color 0 and the sub-button's frame shows
			// the touch highlight instead.
			mpFrameView.setBaseColor( 0, false );
			if( isTouchActive() && isTouch() ) {
				mpSubButton.getFrameView().setBaseColor( 0, true );
			} else {
				mpSubButton.getFrameView().setBaseColor( 0, false );
			}
		}
	}
	public void setSelectColor() {
		// Sets the highlight directly without changing state; the next updateColor replaces it.
		mpFrameView.setBaseColor( COLOR_WINDOW_SELECT, true );
	}
	// -- タッチ --
	@Override
	public void changeTouchState() {
		// With SINGLE the first select makes the count 2, so isSelect passes at once; with DOUBLE
		// it makes 1 and a second select is needed.
		if( super.isSelect() ) {
			setActive( true );
			mTouchCnt += mAddCnt;
		}
		updateColor();
	}
	public void setTouchActive() {
		// Only SINGLE and DOUBLE react; starting from a count of 1, the next select brings SINGLE
		// to 3 and DOUBLE to 2, so either passes isSelect after one more tap.
		if( mActiveType ) {
			setActive( true );
			mTouchCnt = 1;
			updateColor();
		}
	}
	public boolean isCursorActive() {
		// Reads the raw SELECT bit of the base touch state, without the tap-count gating of
		// isSelect.
		return ( ( mTouchState & TouchState.SELECT ) != 0 );
	}
	// -- 選択リセット --
	public void resetTouchState( boolean active ) {
		// With false only the base touch state is reset and the count and active flag are kept.
		if( active ) {
			mTouchCnt = 0;
			mActive = false;
		}
		super.resetTouchState();
	}
	// -- 選択 --
	@Override
	public boolean isSelect() {
		// For SINGLE and DOUBLE a selection is reported only once the tap count reaches 2 and the
		// base class also reports it.
		if( mActiveType ) {
			if( mTouchCnt < 2 ) return false;
		}
		return super.isSelect();
	} 
	public boolean isStateSelect() {
		// Base-class selection, ignoring the tap count.
		return super.isSelect();
	}
	// -- Activeチェック --
	public void checkActiveChild( CUIViewBase view ) {
		// Resets touch state on every direct child and scroll child except the given view;
		// CUIViewBase children get resetTouchStateAll with its id, others the plain reset.
		int viewId = view.getId();
		SLView []list = getChildList();
		for( int i=0 ; i<list.length ; i++ ) {
			if( list[i] == view ) continue;
			CUIViewBase cview = null;
			if( list[i] instanceof CUIViewBase ) cview = (CUIViewBase)list[i];
			if( cview != null ) {
				cview.resetTouchStateAll( viewId );
			} else {
				list[i].resetTouchState();
			}
		}
		list = mpScrollView.getChildList();
		for( int i=0 ; i<list.length ; i++ ) {
			if( list[i] == view ) continue;
			CUIViewBase cview = null;
			if( list[i] instanceof CUIViewBase ) cview = (CUIViewBase)list[i];
			if( cview != null ) {
				cview.resetTouchStateAll( viewId );
			} else {
				list[i].resetTouchState();
			}
		}
	}
	// ***************************************************************
	// 子
	// ***************************************************************
	// -- Child取得 --
	public SLView getChildEx( String path ) {
		// 通常子チェック
		SLView baseView = getChild( path );
		// Direct children are searched first, so a scroll child with the same path is found only
		// when no direct child matches.
		if( baseView == null ) {
			// クリップ内のスクロール子チェック
			baseView = mpScrollView.getChild( path );
		}
		return baseView;
	}
	// -- Yオフセット指定 --
	public void setOffsetY( float offsetY ) { mOffsetY = offsetY; }
	// -- LRボタン追加 --
	public void createLRButton( int parentType ) {
		// Existing arrows are removed first so repeated calls never stack a second pair.
		deleteLRButton();
		String res[] = { "left_arrow", "right_arrow" };
		for( int i=0 ; i<res.length ; i++ ) {
			SLView view = new SLView();
			switch( parentType ) {
			case 0:
			case 1:
				{
					// 矢印サイズ
					float cellw = gpImage[IMG_PAGE].getWidth() / 2;
					float h = cellw;
					float w = cellw * 2;
					float offset = ( w - cellw ) / 2;
					float x = ( i==0 )? -offset: mSize.x - w + offset;
					if( parentType == 0 ) {
						float SIZE_LIST_W = 120;
						// Type 0 places the arrows around a 120-wide band centered in the view;
						// with width 200 and the 32-wide box above, the left arrow sits at x 16
						// and the right at x 152, raised or lowered by mOffsetY.
						view.setPos( ( i==0 )? 
							( mSize.x - SIZE_LIST_W ) / 2 - ( w - offset ): 
							( mSize.x + SIZE_LIST_W ) / 2 - offset, mOffsetY + ( mSize.y - h ) );
					} else {
						view.setPos( x, mSize.y - h );
					}
					view.setSize( w, h );
					SLImageView img = new SLImageView( gpImage[IMG_PAGE] );
					img.setCutDataIndex( 2, 1, 0 );
					img.offsetTypeCenter();
					img.setScale( (i==0)? -1: 1, 1 );
					img.setPos( w / 2, h / 2 );
					view.addChild( img );
				}
				break;
			default:
				{
					// 矢印サイズ
					float cellw = gpImage[IMG_BUTTON].getHeight();
					float w = 35;
					float h = 50;
					float x = mSize.x / 2 + ( ( i==0 )? (-cellw/2 -15) : (cellw/2 + 15 ) );
					// Type 2 puts the pair 20 below the bottom edge, each 15 plus half a cell left
					// and right of center; any other type stacks them at center x, the right arrow
					// above and the left below.
					if( parentType == 2 ) {
						view.setPos( x, mSize.y + 20 );
					} else {
						float y = 15 + mSize.y / 2;
						view.setPos( mSize.x / 2 , mSize.y / 2 + ((i==1)? -y: y) );
					}
					view.setSize( w, h );
					SLImageView img = new SLImageView( gpImage[IMG_BUTTON] );
					img.setCutDataIndex( 2, 1, 0 );
					img.offsetTypeCenter();
					img.setScale( (i==0)? -1: 1, 1 );
					img.setRotate( -90 );
					view.addChild( img );
					view.offsetTypeCenter();
				}
				break;
			}
			// The names are what getChild, deleteLRButton, setGray and isSelectL/R look up;
			// priority 10 keeps the arrows above other children.
			view.setTouchAction( true );
			view.setName( res[i] );
			view.setPriority( 10 );
			addChild( view );
		}
	}
	public void deleteLRButton() {
		SLView view = getChild( "left_arrow" );
		if( view != null ) {
			if( view != null ) SLFunc.ObjRelease( view );
		}
		view = getChild( "right_arrow" );
		if( view != null ) {
			if( view != null ) SLFunc.ObjRelease( view );
		}
	}
	public SLView getLButton() {
		return getChild( "left_arrow" );
	}
	public SLView getRButton() {
		return getChild( "right_arrow" );
	}
	public boolean isSelectL() {
		SLView view = getChild( "left_arrow" );
		// Returns false when no arrows exist.
		return ( view == null )? false: view.isTouchTrig();
	}
	public boolean isSelectR() {
		SLView view = getChild( "right_arrow" );
		return ( view == null )? false: view.isTouchTrig();
	}
	// ***************************************************************
	// スクロール
	// ***************************************************************
	// -- ページ指定(クリップ含む) --
	public void setPageMax( int pageMax, float lineNum ) {
		// Uses arrow layout type 0.
		setPageMax( pageMax, lineNum, 0 );
	}
	public void setPageMax( int pageMax, float lineNum, int type ) {
		mpScrollView.setPageMax( pageMax );
		// 矢印ボタン追加
		if( pageMax > 1 ) {
			createLRButton( type );
			setPageTextPos( mSize.x / 2, lineNum );
		} else {
			deleteLRButton();
		}
		updatePageText();
	}
	// -- ページ指定(クリップ含む) --
	public void setPage( int page ) {
		mpScrollView.setPage( page );
		updatePageText();
	}
	// -- ページ取得 --
	public int getPage() { return mpScrollView.getPage(); }
	// -- 最大ページ取得(text用) --
	public int getPageMax() { return mpScrollView.getPageMax(); }
	
	// -- ページテキスト指定 --
	public void setPageTextPos( float x, float y ) {
		mpPageTextView.setPos( x, y );
	}
	public void updatePageText() {
		String string = "";
		// The page is shown one-based: page 1 of 5 gives "2/5"; with one page or fewer the counter
		// is blank.
		int max = mpScrollView.getPageMax();
		int now = mpScrollView.getPage()+1;
		if( max > 1 ) {
			string += SLFunc.ValueToStr( now );
			string += "/";
			string += SLFunc.ValueToStr( max );
		}
		mpPageTextView.setText( string );
	}
	// -- スクロール子追加 --
	public boolean addScrollChild( SLView child ) {
		// Shows the clip area that initialize hid.
		mpClipView.visible();
		return mpScrollView.addChild( child );
	}
	// -- リセット --
	@Override
	public void resetTouchStateAll( int viewId ) {
		// Ignores the id and clears the tap count, active flag and base touch state.
		resetTouchState( true );
	}
	// -- フレームテクスチャ追加 --
	public void setFrameType( int type ) {
		// TYPE_BUTTON_1 and TYPE_FRAME_2 both use the IMG_FRAME2 image; any other type leaves the
		// frame as it was.
		if( type == CFrameView.TYPE_FRAME ) {
			mpFrameImg = gpImage[IMG_FRAME];
		} else if( type == CFrameView.TYPE_BUTTON_1 ) {
			mpFrameImg = gpImage[IMG_FRAME2];
		} else if( type == CFrameView.TYPE_FRAME_2 ) {
			mpFrameImg = gpImage[IMG_FRAME2];
		} else {
			return;
		}
		mpFrameView.setType( mpFrameImg, type );
	}
	// -- サブフレーム追加 --
	public void initSubFrame() {
		// Clears the sub-frame's and main frame's edge state and detaches the sub-frame; only this
		// clears mSubFrameFlag.
		mpSubFrameView.resetFrameOff();
		mSubFrameFlag = 0;
		removeSubFrame();
		mpFrameView.clipRectOff();
	}
	public void setSubFrame( float offsetY, float w, float h, float size, boolean up, boolean down ) {
		// The sub-frame is added to the container only once and stays until removeSubFrame.
		if( !mpSubFrameView.hasParent() ) {
			mpSubFrameView.setTouchAction( false );
			mpSubFrameView.setBaseColor( 0, false );
			mpParentView.addChild( mpSubFrameView );
		}
		mpSubFrameView.resetFrameOff();
		// Both side lines are always hidden, and up and down hide the top and bottom lines too.
		int flag = CFrameView.LOCAL_FLAG_LEFT_OFF|CFrameView.LOCAL_FLAG_RIGHT_OFF;
		float flen = 3;
		float nh = h;
		float nw = w;
		// The bottom test uses the offset before the top shift; with offsetY 10, h 40, size 5 and
		// both flags set, height becomes 50 and the offset 5, and the lower or upper corner is
		// hidden when the sub-frame reaches the view's edge.
		if( down ) {
			// 下
			nh += size;
			flag |= CFrameView.LOCAL_FLAG_DOWN_OFF;
			if( offsetY + nh >= mSize.y ) {
				mSubFrameFlag |= CFrameView.LOCAL_FLAG_LD_OFF;
			}
		}
		if( up ) {
			// 上
			nh += size;
			offsetY -= size;
			flag |= CFrameView.LOCAL_FLAG_UP_OFF;
			if( offsetY <= 0 ) {
				mSubFrameFlag |= CFrameView.LOCAL_FLAG_LU_OFF;
			}
		}
		mpSubFrameView.setFrameOff( flag, true );
		mpFrameView.setFrameOff( mSubFrameFlag, true );
		mpSubFrameView.setPos( -w, offsetY );
		mpSubFrameView.setSize( nw, nh );
		// フレームマスク座標指定
		SLRect rect = new SLRect();
 		// A 4-wide mask on the main frame's left edge, inset 3 from each end of the sub-frame;
 		// with offset 5 and height 50 it spans y 8 to 52.
 		rect.x = 0;
 		rect.y = offsetY + flen;
 		rect.w = 4;
 		rect.h = nh - flen*2;
		mpFrameView.clipRectOn( rect );
		mSubFrameRect = rect;
	}
	public void removeSubFrame() {
		mpSubFrameView.removeFromParent();
	}
	
	// -- 子接続 --
	public void connectView( boolean enable, CUIView cuiview ) {
		// Takes the first empty slot whether or not the view is already linked; with all five
		// slots full nothing is recorded.
		int emptyIndex = -1;
		for( int i=0 ; i<CONNECT_MAX ; i++ ) {
			if( mConnectView[i] == null && mConnectView[i] != cuiview ) { emptyIndex = i; break; }
		}
		if( emptyIndex != -1 ) {
			mConnectView[emptyIndex] = cuiview;
			mConnect[emptyIndex] = 0;
			if( enable ) {
				mConnect[emptyIndex] |= CONNECT_CHILD;
				// The reciprocal call passes false, so the other view records this one as a
				// sibling and does not call back again.
				cuiview.connectView( !enable, this );
			}
		}
	}
	// -- 子接続削除 --
	public void disconnectView( CUIView view ) {
		for( int i=0 ; i<CONNECT_MAX ; i++ ) {
			// Only the view slot is cleared; its flag stays until connectView reuses the slot.
			if( mConnectView[i] == view ) { mConnectView[i] = null; }
		}
	}
	// -- 全削除 --
	public void disconnectViewAll() {
		for( int i=0 ; i<CONNECT_MAX ; i++ ) {
			mConnect[i] = 0;
			mConnectView[i] = null;
		}
	}
	// -- ワールド取得 --
	public SLVec2 getWorldPos() {
		// Adds the real positions of every ancestor to this view's own.
		SLVec2 v = new SLVec2( getRealPos() );
		for( SLView parent=this ; parent.hasParent() ; ) {
			parent = parent.getParent();
			v.add( parent.getRealPos() );
		}
		return v;
	}
	// -- 子接続反映 --
	public void connectViewUpdate() {
		// Edge flags and clip slots are rebuilt from scratch on each call, and hidden or detached
		// linked views are skipped.
		mpFrameView.resetFrameOff();
		int flag = 0;
		int clipIndex = 0;
		// Two views count as touching when their overlap along one axis is between 0 and 3 units.
		int LIMIT_RANGE = 3;
		// 子
		for( int i=0 ; i<CONNECT_MAX ; i++ ) {
			if( mConnectView[i] == null ) continue;
			if( !mConnectView[i].isVisible() ) continue;
			if( !mConnectView[i].hasParent() ) continue;
			// 接続タイプ
			int connect = mConnect[i];
			// 方向
			CUIView connectView = mConnectView[i];
			// サイズ、座標取得
			SLVec2 connect_pos = connectView.getWorldPos();
			SLVec2 connect_size = connectView.getSize();
			SLVec2 pos = getWorldPos();
			float ch;
			float cx;
			// cx, cy, cw and ch describe the world-space overlap of the two rectangles; a negative
			// width or height means they are apart on that axis.
			float cy = SLMath.Max( pos.y, connect_pos.y );
			float cw;
			float cy2 = SLMath.Min( pos.y+mSize.y, connect_pos.y + connect_size.y );
			ch = cy2 - cy;
			float cx2 = SLMath.Min( pos.x+mSize.x, connect_pos.x + connect_size.x );
			cx = SLMath.Max( pos.x, connect_pos.x );
			cw = cx2 - cx;
			boolean isChild = (( connect & CONNECT_CHILD ) != 0 );
			// A child link hides frame edges and corners and also masks the shared strip; a
			// sibling link only hides corners.
			if( isChild ) {
				// 子として接続
				if( cw >=0 && cw <=LIMIT_RANGE ) {
					// 上下重なってる(Y幅あり)
					if( ch > 0 ) {
						// When the joined view covers the whole height, the full side edge
						// (LOCAL_FLAG_LEFT_OFF or LOCAL_FLAG_RIGHT_OFF) is turned off and the clip
						// is stretched 3 units past each end.
						if( ch >= mSize.y ) {
							ch = mSize.y + LIMIT_RANGE * 2;
							cy -= LIMIT_RANGE;
							if( pos.x < connect_pos.x ) flag |= CFrameView.LOCAL_FLAG_RIGHT_OFF;
							else flag |= CFrameView.LOCAL_FLAG_LEFT_OFF;
						} else {
							// Partial overlap: with this view at y 0 to 50 and the linked one at y
							// 20 to 100 on its right, ch is 30 and the lower right corner is
							// hidden.
							if( pos.y < connect_pos.y ) {
								if( pos.y+mSize.y <= connect_pos.y+connect_size.y ){
									if( pos.x < connect_pos.x ) {
										flag |= CFrameView.LOCAL_FLAG_RD_OFF;
									} else {
										flag |= CFrameView.LOCAL_FLAG_LD_OFF;
									}
								}
							} else {
								if( pos.x < connect_pos.x ) {
									flag |= CFrameView.LOCAL_FLAG_RU_OFF;
								} else {
									flag |= CFrameView.LOCAL_FLAG_LU_OFF;
								}
							}
						}
						// The strip is pinned to the side that faces the linked view.
						if( pos.x < connect_pos.x ) cx = mSize.x - cw;
						else cx = 0;
					}
					// Converts to local y and trims 3 from each end; for the full-height case this
					// undoes the stretch, so a view 50 high gets a strip from y 0 to 50.
					cy -= pos.y;
					cy += LIMIT_RANGE;
					ch -= LIMIT_RANGE * 2;
				}
				// 左右重なってる(X幅)
				else if( ch >= 0 && ch <= LIMIT_RANGE ) {
					// Same rules as the side-by-side case, with the axes swapped for views
					// touching above or below.
					if( cw > 0 ) {
						if( cw >= mSize.x ) {
							cw = mSize.x + LIMIT_RANGE * 2;
							cx -= LIMIT_RANGE;
							if( pos.y < connect_pos.y ) flag |= CFrameView.LOCAL_FLAG_DOWN_OFF;
							else flag |= CFrameView.LOCAL_FLAG_UP_OFF;
						} else {
							if( pos.x < connect_pos.x ) {
								if( pos.x+mSize.x <= connect_pos.x+connect_size.x ){
									if( pos.y < connect_pos.y ) {
										flag |= CFrameView.LOCAL_FLAG_RD_OFF;
									} else {
										flag |= CFrameView.LOCAL_FLAG_RU_OFF;
									}
								}
							} else {
								if( pos.y < connect_pos.y ) {
									flag |= CFrameView.LOCAL_FLAG_LD_OFF;
								} else {
									flag |= CFrameView.LOCAL_FLAG_LU_OFF;
								}
							}
						}
						if( pos.y < connect_pos.y ) cy = mSize.y - ch;
						else cy = 0;
					}
					cx -= pos.x;
					cx += LIMIT_RANGE;
					cw -= LIMIT_RANGE * 2;
				}
				// サイズチェック
				if( ch < 0 || cw < 0 ) continue;
				
				// Each child link that passes the size check gets its own clip slot, numbered in
				// link order.
				SLRect rect = new SLRect();
				rect.x = cx;
				rect.y = cy;
				rect.h = ch;
				rect.w = cw;
				// フレーム座標制御
				mpFrameView.clipRectOn( clipIndex, rect );
				clipIndex++;
			} else {
				// 兄弟
				if( cw >=0 && cw <=LIMIT_RANGE ) {
					// 上下重なってる(Y幅あり)
					if( ch > 0 ) {
						// Siblings touching along the full height hide both corners on that side,
						// otherwise only the corner next to the other view.
						if( ch >= mSize.y ) {
							if( pos.x < connect_pos.x )	flag |= CFrameView.LOCAL_FLAG_RU_OFF|CFrameView.LOCAL_FLAG_RD_OFF;
							else flag |= CFrameView.LOCAL_FLAG_LU_OFF|CFrameView.LOCAL_FLAG_LD_OFF;
						} else {
							if( pos.y < connect_pos.y ) {
								if( pos.y+mSize.y <= connect_pos.y + connect_size.y ) {
									if( pos.x < connect_pos.x ) {
										flag |= CFrameView.LOCAL_FLAG_RD_OFF;
									} else {
										flag |= CFrameView.LOCAL_FLAG_LD_OFF;
									}
								}
							} else {
								if( pos.x < connect_pos.x ) {
									flag |= CFrameView.LOCAL_FLAG_RU_OFF;
								} else {
									flag |= CFrameView.LOCAL_FLAG_LU_OFF;
								}
							}
						}
					}
				}
				else if( ch >= 0 && ch <= LIMIT_RANGE ) {
					if( cw > 0 ) {
						if( cw >= mSize.x ) {
							if( pos.y < connect_pos.y )	flag |= CFrameView.LOCAL_FLAG_RD_OFF|CFrameView.LOCAL_FLAG_LD_OFF;
							else flag |= CFrameView.LOCAL_FLAG_LU_OFF|CFrameView.LOCAL_FLAG_RU_OFF;
						} else {
							if( pos.x < connect_pos.x ) {
								if( pos.x+mSize.x <= connect_pos.x + connect_size.x ) {
									if( pos.y < connect_pos.y ) {
										flag |= CFrameView.LOCAL_FLAG_RD_OFF;
									} else {
										flag |= CFrameView.LOCAL_FLAG_RU_OFF;
									}
								}
							} else {
								if( pos.y < connect_pos.y ) {
									flag |= CFrameView.LOCAL_FLAG_LD_OFF;
								} else {
									flag |= CFrameView.LOCAL_FLAG_LU_OFF;
								}
							}
						}
					}
				}
			}
		}
		// The sub-frame's corner flags and mask are added to the link results.
		if( mpSubFrameView.hasParent() ) {
			flag |= mSubFrameFlag;
			// フレーム座標制御
			mpFrameView.clipRectOn( mSubFrameRect );
		}
		// Flags are applied only when at least one is set; the reset at the start already cleared
		// the old ones.
		if( flag != 0 ) {
			mpFrameView.setFrameOff( flag, true );
		}
	}
	// -- 色点滅開始 --
	public void startAnim( float speed ) {
		// A running animation and its overlay are released first, so a repeated call restarts from
		// a fresh state.
		if( mpFrameCtrl != null ) {
			SLFunc.ObjRelease( mpFrameCtrl );
			mpFrameCtrl = null;
		}
		if( mpBlinkView != null ) {
			SLFunc.ObjRelease( mpBlinkView );
			mpBlinkView = null;
		}
		// One looping cycle is 60 frames, scaled by the given speed and the current frame ratio.
		final int FRAME_MAX = 60;
		mpFrameCtrl = new SLFrameCtrl();
		mpFrameCtrl.setFrameRatio( SLFunc.GetFpsObj().getFrameRatio() );
		mpFrameCtrl.setFrameMax( FRAME_MAX );
		mpFrameCtrl.setSpeed( speed );
		mpFrameCtrl.setLoop( true );
		mpFrameCtrl.set();
		// Only DOUBLE gets the frame-index-2 overlay that updateColor cross-fades against the main
		// frame.
		if( mTouchType == TOUCH_TYPE_DOUBLE ) {
			CUIView vv = new CUIView();
			vv.setFrameType( CFrameView.TYPE_BUTTON_1 );
			vv.getFrameView().setFrameIdx( 2 );
			vv.setTouchAction( false );
			vv.setSize( mSize.x, mSize.y );
			mpFrameView.addChild( vv );
			mpBlinkView = vv;
		}
	}
	// -- 色点滅停止 --
	public void endAnim() {
		if( mpFrameCtrl != null ) {
			// updateColor runs once more at frame 0 before release; for TYPE_FRAME that sets the
			// blend ratio to 0.5.
			mpFrameCtrl.setFrame( 0 );
			updateColor();
			if( mpFrameCtrl != null ) {
				SLFunc.ObjRelease( mpFrameCtrl );
				mpFrameCtrl = null;
			}
			if( mpBlinkView != null ) {
				SLFunc.ObjRelease( mpBlinkView );
				mpBlinkView = null;
			}
		}
	}
	// -- 色点滅終了 --
	@Override
	public boolean isEndAnim() {
		// With no controller the animation counts as ended.
		return ( mpFrameCtrl == null )? true: mpFrameCtrl.isEnd();
	}
	// -- 色点滅更新 --
	@Override
	public boolean updateAnim() {
		if( mpFrameCtrl == null ) { return true; }
		// updateColor runs only when update returns false.
		if( !mpFrameCtrl.update() ) {
			updateColor();
		}
		return isEndAnim();
	}
	// ***************************************************************
	// サブボタン
	// ***************************************************************
	// -- ボタン追加 --
	public void createSubButton( int type ) {
		// The sub-button is a non-touchable button frame at priority -1, below the arrows and
		// other children, inset by updateSubButton.
		CUIView vv = new CUIView();
		vv.setFrameType( CFrameView.TYPE_BUTTON_1 );
		vv.setTouchAction( false );
		vv.setPriority( -1 );
		addChild( vv );
		mpSubButton = vv;
		updateSubButton();
	}
	private void updateSubButton() {
		if( mpSubButton != null ) {
			// With width 100 and height 40 the sub-button covers 94 by 34 starting at 3,3.
			final float wi = 3;
			mpSubButton.setPos( wi, wi );
			mpSubButton.setSize( mSize.x-wi*2, mSize.y-wi*2 );
		}
	}
	public void deleteSubButton() {
		if( mpSubButton != null ) {
			SLFunc.ObjRelease( mpSubButton );
			mpSubButton = null;
 		}
	}
}
