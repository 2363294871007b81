/*
 * Runs a touch keyboard for entering a name of up to NAME_BUF_MAX characters. addPage builds a tab
 * of character keys from a '|'-separated table, and updateLayout places the tabs, function
 * buttons, name slots and scroll bar. updateCheck polls every control once per frame and returns
 * FLAG_END or FLAG_TOUCH bits. Each name slot stores the whole table entry of the pressed key plus
 * an index that chooses which of its characters is shown, so case and voicing marks can change
 * after entry. Scrolling sets a target offset, mMovePos, which updateAnim approaches step by step.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

class CNameInput extends CUIView {

	/**
	 * Grid pitch of the key buttons; the buttons themselves are BTN_SW by BTN_SH, which leaves a 6
	 * by 4 gap between them.
	 */
	private final float BTN_W = 50;
	private final float BTN_H = 44;
	private final float BTN_SW = 44;
	private final float BTN_SH = 40;
	private final float BAR_H = 250;
	private final float BAR_HIT_W = 30;
	/**
	 * Inset of the scroll bar's black inner frame within its white outline.
	 */
	private final float BAR_OFS_X = 2;
	private final float BAR_OFS_Y = 2;

	
	public	static	final	int	NAME_BUF_MAX	= 12 ;

	/**
	 * Bits returned by updateCheck: FLAG_END alone when the end button is selected, otherwise
	 * FLAG_TOUCH when any control was first touched this frame.
	 */
	public	static	final	int	FLAG_END		= 1 << 0 ;
	public	static	final	int	FLAG_TOUCH		= 1 << 1 ;


    /**
     * Indices into mpBtnView.
     */
    public static final int BTN_NONE = -1;
    public static final int BTN_BACK = 0;
    public static final int BTN_CHANGE = 1;
    public static final int BTN_TEN = 2;
    public static final int BTN_MARU = 3;
    public static final int BTN_MAX = 4;

    public static final int TAB_MAX = 5;



	private CUIView	mpEndView;					// 終了ボタン

	private CUIView	mpNameWindow;
	private CUIView	mpNameFrame;

	private CUIView[]	mpTabView = new CUIView[ TAB_MAX ];
	private CUIView[]	mpTabBaseView = new CUIView[ TAB_MAX ];
	private SLView[]	mpWordView = new SLView[ TAB_MAX ];
	private SLView		mpSView;

	private CUIView[]	mpBtnView = new CUIView[ BTN_MAX ];
	private SLRectView  mpBarView;
	private SLRectView  mpBarBtnView;
	private SLView      mpBarHitView;
	private SLView      mpClipView;

	private int     	mPage;
	private int     	mPageMax;
	private int     	mLine;
	private int     	mLineMax;
	private float   	mMovePos;
	private float   	mMoveSpeed;
	private boolean	    mUseSubMenu;
	/**
	 * True while fewer than three pages have been added; it chooses between voicing-mark buttons
	 * with bar scrolling and the case-change button.
	 */
	private boolean	    mIsJa;
	/**
	 * Lowercase mode; newly entered characters take index 1 of their entry.
	 */
	private boolean	    mIsLittle;

	private	int         	mNameIdx;
	private	int         	mNameIdxMax;
	private	String[]	    mNameBuffer = new String[ NAME_BUF_MAX ];
	/**
	 * Per slot, which character of the slot's entry is shown: 0 base, 1 lowercase, 2 voiced mark,
	 * 3 semi-voiced mark.
	 */
	private	int[]	        mNameBufferIdx = new int[ NAME_BUF_MAX ];
    private CUIView[]    	mpNameView = new CUIView[ NAME_BUF_MAX ];

    private String[][]      mWordTable = new String[ TAB_MAX ][];
	
	/**
	 * Labels for the case button (0 while lowercase is on, 1 otherwise), the delete key and the
	 * end button.
	 */
	private String[]	localText = new String[ 4 ];
	

	public CNameInput() {
		super();
		for ( int i = 0; i < mWordTable.length; ++i ) {
			// One-element placeholders, so length checks on mWordTable[mPage] work before any page
			// is added.
			mWordTable[ i ] = new String[ 1 ];
		}
		init();
	}

	// 初期化
	private void init()
	{
		mIsJa = true;
		mIsLittle = false;
		
		setTouchAction( false );

		mPageMax = 0;
		mPage = 0;
		mUseSubMenu = false;
		// Window that clips the key grid; its children scroll inside it while it stays fixed.
		mpClipView = new SLView( 12, 12, 250, 220 );
		mpClipView.setClip( true );
		mpClipView.setTouchAction( true );
		mpClipView.setTouchActionCheckAll( true );

		for ( int i = 0; i < TAB_MAX; ++i ) {
			mpTabView[ i ] = new CUIView();
			mpTabView[ i ].setTouchType( TOUCH_TYPE_SINGLE );
			mpTabView[ i ].setTouchActionChild( false );
			mpTabView[ i ].setFrameType( CFrameView.TYPE_BUTTON_1 );
			mpTabBaseView[ i ] = new CUIView();
			mpTabBaseView[ i ].setPriority( 10 );
			mpTabBaseView[ i ].hide();
			mpTabBaseView[ i ].setTouchAction( false );
			mpTabBaseView[ i ].addChild( mpTabView[ i ] );
			addChild( mpTabBaseView[ i ] );
			mpWordView[ i ] = new SLView();
			mpWordView[ i ].hide();
			mpWordView[ i ].setTouchAction( true );
			// Word views are 1024 tall, so rows scrolled out of the 220-high clip still exist.
			mpWordView[ i ].setSize( mpClipView.getSize().x, 1024 );
			mpClipView.addChild( mpWordView[ i ] );
		}

	    mpSView = new SLView();
	    
		setPos( 0, 40 + 55 );
		// Size must be set before the end button and scroll bar below, because both are placed
		// from mSize.
		setSize( 320, 286 );

		mpSView.setPos( mpClipView.getPos() );

		addChild( mpClipView );
		mpClipView.addChild( mpSView );

		for ( int i = 0; i < BTN_MAX; ++i ) {
			mpBtnView[ i ] = new CUIView();
			mpBtnView[ i ].setTouchActionChild( false );
			mpBtnView[ i ].setFrameType( CFrameView.TYPE_BUTTON_1 );
			addChild( mpBtnView[ i ] );
		}

		{
			mpEndView = new CUIView();
			mpEndView.setFrameType(CFrameView.TYPE_FRAME);
			mpEndView.setSize(120, 36);
			// Sits just below the panel: 286 + 4 = 290.
			mpEndView.setPos(100, mSize.y + 4);
			mpEndView.setText("おわる");
			mpEndView.setLight(false);
			mpEndView.createSubButton(0);
			mpEndView.setTouchType(TOUCH_TYPE_SINGLE);
			addChild(mpEndView);
		}

		for ( int i = 0; i < NAME_BUF_MAX; ++i ){
			mNameBuffer[ i ] = new String("");
		}

		mpNameWindow = new CUIView();
		mpNameWindow.setTouchActionChild( false );
		mpNameWindow.setTouchAction( false );
		mpNameWindow.setSize( 200, 40 );
		mpNameWindow.getTextView().setCharOfs( true );
		mpNameWindow.getTextView().setCharOfsSize( 2 );

		mNameIdx = 0;
		setNameMax( 4 );

		// def Textの設定
        localText[0] = new String("A");
        localText[1] = new String("a");
        localText[2] = new String("Delete");
        localText[3] = new String("Finish");


		mpNameFrame = new CUIView();
		mpNameFrame.setTouchActionChild( false );
		mpNameFrame.setTouchAction( false );
		mpNameFrame.setSize( 200, 40 );
		mpNameFrame.getTextView().setCharOfs( true );
		mpNameFrame.getTextView().setCharOfsSize( 2 );
		addChild(mpNameFrame);
		
		for (int i = 0; i < NAME_BUF_MAX; i++) {
			mpNameView[i] = new CUIView();
			mpNameView[i].getFrameView().hide();
			mpNameView[i].setTouchActionChild( false );
			mpNameView[i].setTouchAction( false );
			mpNameView[i].setSize( 12, 40 );
			addChild( mpNameView[i] );
		}

		// Bar at x = 320 - 35 = 285, spanning the clip's top and height (12 and 220).
		mpBarView = new SLRectView(mSize.x - 35, mpClipView.getPos().y, 15, mpClipView.getSize().y, SLColor.RGB( 255,255,255 ));
		mpBarView.setOffsetType( OFS_POS_TYPE_UP );
		SLVec2 size = mpBarView.getSize();
		SLRectView pFrameView = new SLRectView(0, BAR_OFS_Y, size.x - BAR_OFS_X * 2, size.y - BAR_OFS_Y * 2, SLColor.RGB( 0,0,0 ));
		pFrameView.setOffsetType( OFS_POS_TYPE_UP );
		mpBarView.addChild( pFrameView );

		// The thumb is 100 tall, so it can travel 220 - 100 = 120 units.
		mpBarBtnView = new SLRectView( 0, 0, size.x, 100, SLColor.RGB( 0,0,0 ));
		mpBarBtnView.setOffsetType( OFS_POS_TYPE_UP );

		SLRectView btnView = new SLRectView(0, BAR_OFS_X / 2, size.x - BAR_OFS_X, 98, SLColor.RGB( 255,255,255 ));
		btnView.setOffsetType( OFS_POS_TYPE_UP );
		mpBarBtnView.addChild( btnView );
		
		size = mpBarBtnView.getSize();
		// Hidden until a touch lands on the thumb; while visible, it marks an active drag in
		// updateCheck.
		mpBarHitView = new SLView(0, 0, BAR_HIT_W, size.y);
		mpBarHitView.setOffsetType( OFS_POS_TYPE_UP );
		mpBarBtnView.addChild( mpBarHitView );
		mpBarHitView.hide();

		mpBarView.addChild( mpBarBtnView );
		addChild( mpBarView );

		mLine		= 0;
		mLineMax	= 1;
	}

	public void initialize( int max )
	{
		initScrollPos();
		mNameIdx			= 0;
		setNameMax( max );
		updatePage( 0 );
	}
	
	public void initScrollPos()
	{
		mpBarBtnView.setPos( 0, 0 );
		mLine		= 0;
	}

	// タブの追加
	public void addPage( String title, String table ){
		// A new page takes the next free tab index, and no more than TAB_MAX pages fit in the tab
		// arrays.
		final	int	page  = mPageMax;

		++mPageMax;
		mIsJa = mPageMax < 3;
		
		mpTabView[ page ].setText( title );
		mpTabBaseView[ page ].visible();

		// Entries are split on '|'. An empty entry becomes a hidden spacer key. Each key is named
		// with its whole entry, so later lookups and name slots get every variant character.
		mWordTable[page] = table.split(SLFunc.GetEscapeString("|"));
		
		final int tableLen = mWordTable[page].length;
		for ( int i=0; i < tableLen; ++i ){
			final boolean bSpace = mWordTable[ page ][ i ].length() == 0;
			final String pStr = bSpace ? "" : mWordTable[ page ][ i ].substring( 0, 1 );
			CUIButton pView = new CUIButton();
			pView.setText(pStr);
			pView.setSize( BTN_SW, BTN_SH );
			// long tables leave room for the scroll bar
			final int cols = tableLen > 30 ? 5 : 6;
			pView.setPos( i % cols * BTN_W, i / cols * BTN_H );
			{
				pView.setSize(BTN_SW, BTN_SH);
				pView.setName(mWordTable[page][i]);
			}
			pView.setTouchActionChild(false);

			if ( bSpace ) {
				pView.hide();
			}
			mpWordView[ page ].addChild( pView );
		}
		// Scroll range in lines, kept as the largest over all pages; a 50-entry table gives 50 / 5
		// - 5 = 5 lines.
		int	lLineMax = tableLen / 5 - 5;
		if ( lLineMax > mLineMax ){
			mLineMax = lLineMax;
		}
	}
	
	public void updateButtonName()
	{
		// In non-Japanese mode the first tab's title follows the case as well.
		if (!mIsJa) {
			String pText = mpTabView[0].getTextView().getText();
			pText = mIsLittle ? pText.toLowerCase() : pText.toUpperCase(); 
			
			mpTabView[0].setText(pText);
		}

		for ( int i = 0; i < mPageMax; ++i ) {

			final int tableLen = mWordTable[ i ].length;
			for ( int j = 0; j < tableLen; ++j ) {

				final boolean bSpace = mWordTable[ i ][ j ].length() == 0;
				
				if (!bSpace) {

					CUIButton pView = null;
					if ( mpWordView[ i ].getChild( mWordTable[ i ][ j ] ) instanceof CUIButton ) {
						pView = (CUIButton)mpWordView[ i ].getChild( mWordTable[ i ][ j ] );
					}


					// Character 1 of an entry is its lowercase form; '#' in that place means the
					// entry has none, so the base character is shown instead.
					int	charOfs = mIsLittle ? 1 : 0;

					String pStr = mWordTable[ i ][ j ].substring( charOfs, charOfs + 1 );
					if ( pStr.equals( "#") ) {
						pStr = mWordTable[ i ][ j ].substring( 0, 1 );
					}

					pView.setText( pStr );

				}

			}

		}

	}
	
	public void updateLayout() {
		// Tabs share the width evenly, e.g. 320 / 2 = 160 each. All but the last are one unit
		// wider so their borders overlap, and y = -37 puts them above the panel, overlapping it by
		// 3.
		float w = getSize().x / mPageMax;
		float h = 40;
		float x = 0;
		float y = 0 - h + 3;
		for (int i = 0; i < mPageMax; ++i) {
			mpTabBaseView[i].setPos(x, y);
			mpTabBaseView[i].setSize(w + (i == mPageMax - 1 ? 0 : 1), h);
			float n = 5;
			mpTabView[i].setPos(n, n);
			mpTabView[i].setSize(w - n * 2, h - n * 2);
			mpTabView[i].resetTouchState(true);
			x += w;
			mpWordView[i].setVisible(mPage == i);
		}

		// Function buttons go 5 below the clip: 12 + 220 + 5 = 237.
		float yy = mpClipView.getSize().y + mpClipView.getPos().y;
		yy += 5;
		mpBtnView[ BTN_BACK ].setPos( 180, yy );
		mpBtnView[ BTN_BACK ].setSize(120, h);

		float	pad = 5 ;
		float xx = mpClipView.getPos().x + pad ;
		
		if ( mIsJa ) {
			float markWidth = 60;
			mpBtnView[ BTN_BACK ].setText("もどる");
			mpBtnView[ BTN_TEN ].setText("゛");
			mpBtnView[ BTN_TEN ].visible();
			mpBtnView[ BTN_TEN ].setPos( xx, yy );
			mpBtnView[ BTN_TEN ].setSize( markWidth, BTN_SH );

			mpBtnView[ BTN_MARU ].setText("゜");
			mpBtnView[ BTN_MARU ].visible();
			mpBtnView[ BTN_MARU ].setPos( xx + markWidth + pad, yy );
			mpBtnView[ BTN_MARU ].setSize( markWidth, BTN_SH );

			mpBtnView[ BTN_CHANGE ].hide();

			// 日本語
			mpEndView.setText("おわる");

		} else {

			// 他言語
			mpBtnView[ BTN_CHANGE ].setText( mIsLittle ? localText[0] : localText[1] );
			// The text set just above names the case the button switches to, so it shows
			// localText[0] while lowercase is on.
			mpBtnView[ BTN_CHANGE ].setPos( xx, yy );
			mpBtnView[ BTN_CHANGE ].setSize( 120, BTN_SH );
			mpBtnView[ BTN_CHANGE ].visible();

			mpBtnView[ BTN_BACK ].setText( localText[2] );
			mpBtnView[ BTN_BACK ].visible();

			mpBtnView[ BTN_TEN ].hide();
			mpBtnView[ BTN_MARU ].hide();
			
			// 日本語以外
			mpEndView.setText(localText[3]);

		}

		SLVec2 size = mpNameWindow.getSize();
		mpNameWindow.setPos( (mSize.x - size.x) / 2, -(size.y + BTN_H) );
		mpNameFrame.setPos( (mSize.x - size.x) / 2, -(size.y + BTN_H) );
		
		
		// Name slots are 12 wide and centred: for 4 slots the row is 48 wide and starts at (320 -
		// 48) / 2 = 136, placed 84 above the panel.
		for (int i = 0; i < NAME_BUF_MAX; i++) {
			if (i < mNameIdxMax) {
				mpNameView[i].visible();
				size = mpNameView[i].getSize();
				float	posX = size.x * mNameIdxMax ;
				mpNameView[i].setPos( (mSize.x - posX) / 2 + size.x * i, -(size.y + BTN_H) );
			} else {
				mpNameView[i].hide();
			}
		}
		
		updateName();
		
		// Pages with more than 30 keys use 5 columns and show the scroll bar; the clip is narrowed
		// to match.
		mpBarView.setVisible( mWordTable[ mPage ].length > 30 );
		
		{
			int	cnt ;
			if ( mWordTable[ mPage ].length > 30 ) {
				cnt = 5 ;
			} else {
				cnt = 6 ;
			}
			mpClipView.setSize( BTN_W * cnt, BTN_H * 5 );
		}
		
		// Frame edges are turned off so that neighbouring tabs join and the selected tab opens
		// into the panel; the selected tab is also made transparent and untouchable.
		for (int i = 0; i < mPageMax; ++i) {
			// tab frame
			mpTabBaseView[i].getFrameView().resetFrameOff();
			int flag = CFrameView.LOCAL_FLAG_RD_OFF | CFrameView.LOCAL_FLAG_LD_OFF;
			if ( i > 0) {
				flag |= CFrameView.LOCAL_FLAG_LU_OFF | CFrameView.LOCAL_FLAG_LEFT_OFF;
			}
			if (i < mPageMax - 1) {
				flag |= CFrameView.LOCAL_FLAG_RU_OFF;
			}
			if ( i == mPage) {
				flag |= CFrameView.LOCAL_FLAG_DOWN_OFF;
			}
			mpTabBaseView[i].getFrameView().setFrameOff(flag, true);

			mpTabView[i].setTouchAction(i != mPage);
			mpTabView[i].setTransparent(i == mPage);
		}
		// The panel's top edge is hidden so that the tabs form it.
		getFrameView().resetFrameOff();
		getFrameView().setFrameOff(CFrameView.LOCAL_FLAG_UP_OFF, true);
	}

	public	void	changeTextLittle( String	strUp, String strDo ){
		
		// Existing labels are released before being replaced; the new text shows on the next
		// updateLayout.
		if (localText[0] != null) {
			SLFunc.ObjRelease(localText[0]);
			localText[0] = null;
		}
		if (localText[1] != null) {
			SLFunc.ObjRelease(localText[1]);
			localText[1] = null;
		}
			
		localText[ 0 ] = new String( strUp );
		localText[ 1 ] = new String( strDo );
	}
	
	public	void	changeTextDelete( String	str ){

		if (localText[2] != null) {
			SLFunc.ObjRelease(localText[2]);
			localText[2] = null;
		}

		localText[ 2 ] = new String( str );
	}
	
	public	void	changeTextfinish( String	str ){
		
		if ( localText[3] != null ){
			SLFunc.ObjRelease( localText[3] );
			localText[3] = null;
		}
		
		localText[ 3 ] = new String( str );
	}
	
	public void updatePage( int page )
	{
		mPage = page;
		updateLayout();
		mMovePos = -mLine * BTN_H;
		mpWordView[ mPage ].setPos( 0, mMovePos );
	}
	
	public	void	setNameMax( int max )
	{
		mNameIdxMax = max;
	}

	public void checkLine()
	{
		float sy = mpBarView.getSize().y - mpBarBtnView.getSize().y;
		float  ofs = mpBarBtnView.getPos().y;

		float h = sy / mLineMax;
		mLine = (int)(ofs / h);
		ofs = ofs - h * mLine;
		if ( ofs >= h / 2 ) {
			++mLine;
		}
		mpBarBtnView.setPos( 0, h * mLine );
	}

	public	int updateCheck( SLTouchPanel pPanel )
	{
		int		ret		= 0;

		// Selecting end resets the button so the next frame does not report it again, and returns
		// before any other control is read.
		if ( mpEndView.isTouchTrig() ){
			ret	|=	FLAG_TOUCH ;
		} else if ( mpEndView.isSelect() ){
			mpEndView.resetTouchState( true );
			
			return	FLAG_END ;
		}
		
		// The labelled single-pass loop lets a tab change skip the rest of this frame's input,
		// since the other controls were just laid out for a different page.
		check:
		do {
			for ( int i = 0; i < TAB_MAX; ++i ) {
				if ( mpTabView[ i ].isTouchTrig() ){
					ret	|=	FLAG_TOUCH ;

				} else if ( mpTabView[ i ].isSelect() ){
					if ( mPage != i ) {
						updatePage( i );
						break check;
					}
				}
			}

			if ( mIsJa ) {
				// 上下スクロール
				float sy = mpBarView.getSize().y - mpBarBtnView.getSize().y;
				// While dragging, the thumb's move is clipped to stay within 0 to sy; on release
				// it is snapped to a line and the drag ends. A mMoveSpeed of sy lets the keys
				// follow the drag in large steps, while 5 gives a slow glide after the snap.
				if ( mpBarHitView.isVisible() ) {
					if ( pPanel.isTouch() ) {
						SLVec2 move = pPanel.getMoveDist( 0 );
						SLVec2 ofs = mpBarBtnView.getPos();
						float oy = ofs.y;
						ofs.y += move.y;
						if ( ofs.y > sy ) {
							move.y = sy - oy;

						} else if ( ofs.y < 0 ) {
							move.y = -oy;

						}
						mpBarBtnView.setMovePos( 0, move.y );

					} else {
						mpBarBtnView.calcMovePos();
						mpBarHitView.hide();
						checkLine();
					}

					mMoveSpeed = sy;

				} else {
					if ( pPanel.isTouchTrig() ) {
						if ( mpBarHitView.checkHit( pPanel.getNowPos() ) ) {
							mpBarHitView.visible();

						}
					}
					mMoveSpeed = 5;

				}

				// Maps the thumb position onto the key grid: a thumb at 48 of 120 with mLineMax 5
				// gives -(0.4 * 220) = -88, two rows up, which matches updatePage's -mLine *
				// BTN_H.
				float ofs = mpBarBtnView.getRealPos().y;
				mMovePos = -(ofs / sy * (BTN_H * mLineMax));
			}

			SLView[] chlist = mpWordView[ mPage ].getChildList();
			
			// Unless the clip area is being touched or was just released, its touch state is reset
			// through resetTouchStateCheck before the keys are read.
			if ( mpClipView.isTouch() || mpClipView.isTouchRelease() ) {
				
			} else {
				mpClipView.resetTouchStateCheck( false, true );
			}
			
			for ( int i = 0; i < chlist.length; ++i ) {
				SLView pView = chlist[ i ];

				// Only the first selected key is handled each frame, and when the name is full the
				// press is dropped. The slot keeps the key's whole entry and the current case
				// index.
				if ( pView.isTouchTrig() ) {
					ret	|=	FLAG_TOUCH ;
				} else if ( pView.isSelect() ) {
					if ( mNameIdx < mNameIdxMax ) {
						pView.getName();
						if ( mNameBuffer[ mNameIdx ] != null ) {
							SLFunc.ObjRelease( mNameBuffer[ mNameIdx ] );
							mNameBuffer[ mNameIdx ] = null;
						}
						mNameBuffer[ mNameIdx ] = new String( pView.getName() );
						mNameBufferIdx[ mNameIdx ] = mIsLittle ? 1 : 0;

						++mNameIdx;
						updateName();
					}
					break;

				}
			}

			for ( int i = 0; i < BTN_MAX; ++i ) {
				if ( mpBtnView[ i ].isTouchTrig() ){
					ret	|=	FLAG_TOUCH ;
				} else if ( mpBtnView[ i ].isSelect() ){
					// A case change relabels the keys and redoes the layout, then stops reading
					// buttons for this frame.
					if ( i == BTN_CHANGE ) {
						mIsLittle = !mIsLittle;
						updateButtonName();
						updateLayout();
						updatePage( mPage );
						break;

					} else {
						// The other buttons act on the last entered character, so with an empty
						// name they do nothing.
						if (mNameIdx == 0) {
							continue;
						}
						
						int idx = mNameIdx - 1;
						switch ( i ) {
						// The mark buttons toggle: 0 becomes 2 and 2 becomes 0, and the other mark
						// replaces the current one, e.g. index 2 followed by the semi-voiced
						// button gives 3. Lowercase characters (index 1) are left unchanged.
						case BTN_TEN:
							if (mNameBufferIdx[ idx ] != 1) {
								mNameBufferIdx[ idx ] = mNameBufferIdx[ idx ] == 2 ? 0 : 2;
							}
							break;

						case BTN_MARU:
							if (mNameBufferIdx[ idx ] != 1) {
								mNameBufferIdx[ idx ] = mNameBufferIdx[ idx ] == 3 ? 0 : 3;
							}
							break;

						// Delete only moves the cursor back; the old entry stays in the buffer, is
						// shown as '*', and is overwritten by the next key.
						case BTN_BACK:
							--mNameIdx;
							break;

						}
						updateName();
					}
				}
			}
		} while ( false );

		return ret;
	}

	@Override
	public boolean isEndAnim()
	{
		SLVec2 pos = mpWordView[ mPage ].getPos();
		return (mMovePos == pos.y);
	}

	@Override
	public boolean updateAnim()
	{
		// Moves the word view toward mMovePos by mMoveSpeed and clamps at the target: from -80
		// toward -88 at speed 5, it goes to -85, then -88.
		SLVec2 pos = mpWordView[ mPage ].getPos();
		if ( pos.y < mMovePos ) {
			pos.y += mMoveSpeed;
			if ( pos.y > mMovePos ) {
				pos.y = mMovePos;
			}

		} else {
			pos.y -= mMoveSpeed;
			if ( pos.y < mMovePos ) {
				pos.y = mMovePos;
			}
			
		}
		mpWordView[ mPage ].setPos( pos );

		return isEndAnim();
	}
	
	public	String	getName( boolean isFull ){
		String ret = "";
		int	max ;
		// With isFull, the name is padded to mNameIdxMax with '*', e.g. two characters out of four
		// give "ab**".
		if ( isFull ){
			max = mNameIdxMax ;
		}else{
			max = mNameIdx ;
		}
		for (int i = 0; i < max; i++) {
			if (i < mNameIdx) {
				int idx = mNameBufferIdx[ i ];
				String pStr = mNameBuffer[ i ].substring( idx, idx + 1 );
				// An index pointing at '#' means that variant is absent, so the base character is
				// used and the index is reset to 0; calling this can therefore change
				// mNameBufferIdx.
				if ( pStr.equals( "#") ) {
					pStr = mNameBuffer[ i ].substring( 0, 1 );
					mNameBufferIdx[ i ] = 0;
				}
				ret += pStr;
				
			} else {
				ret += "*";
				
			}
		}
		
		return ret;
	}

	public void updateName() {
		
		// The padded name has exactly mNameIdxMax characters, one for each visible slot view.
		String pName = getName( true );

		mpNameWindow.setText(pName);
		
		for (int i = 0; i < mNameIdxMax; i++) {
			mpNameView[i].setText(pName.substring(i, i + 1));
		}
	}

}
