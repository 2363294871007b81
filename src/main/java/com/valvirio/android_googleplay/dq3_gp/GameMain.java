/*
 * Game control built on the init, calc, draw3D and release hooks. init loads the UI archive, hands
 * its images to the view classes and shows the licence. calc then moves through three screens in
 * order: licence, name input, field. The first non-null of mpLicense, mpNameInput and mpKey
 * decides which branch runs. Leaving a screen releases its view and builds the next one in the
 * same frame, passing the typed name on to the field, where draw3D puts the chip map at the back,
 * shifted by the offset that pad presses change.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLBinary;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLGameCtrl;
import com.valvirio.android_googleplay.lib.SLImage;
import com.valvirio.android_googleplay.lib.SLRender3D;
import com.valvirio.android_googleplay.lib.SLResData;
import com.valvirio.android_googleplay.lib.SLStackObj;
import com.valvirio.android_googleplay.lib.SLSystem;

/**
 * The game's own control: owns the screens that GameLoop drives each frame. The licence view
 * comes first, then the name input, then the field (map, pad and a row with the name).
 */
class GameMain extends SLGameCtrl
{
	private static final int	NAME_MAX = 8;			// 名前の最大文字数
	private static final int	CHIP_SIZE = 32;			// マップチップの大きさ
	private static final int	MAP_W = 16;				// マップのチップ数(横)
	private static final int	MAP_H = 16;				// マップのチップ数(縦)

	private SLResData		mpRes = null;				// UIアーカイブ
	private SLImage[]		mpKeyImage = null;			// パッド画像(ベース、矢印、ノブ)
	private SLImage			mpChipImage = null;			// マップチップ画像

	private CLicenseView	mpLicense = null;
	private CNameInput		mpNameInput = null;
	private CMapchip		mpMap = null;
	private CKeyView		mpKey = null;
	private CCtrlView		mpNameView = null;

	private int				mMapX = 0;					// マップ位置(チップ単位)
	private int				mMapY = 0;
	private int				mKeyOld = 0;				// 前フレームのキー状態

	/** UIの画像とテキストを読み込み、ライセンス画面を出します.<br>
	 * GameLoopから2回呼ばれるため、2回目は何もしません.
	 */
	@Override
	public void init()
	{
		// mpRes doubles as the loaded flag; release sets it back to null, so an init after release
		// loads everything again.
		if( mpRes != null ){ return; }
		mpRes = SLResData.CreateObjectEx( "", "ui.dat", 0 );

		// One arrow image is shared by the page, button and cursor slots.
		SLImage arrow = getImage( "arrow.png" );
		CUIView.SetImage( CUIView.IMG_FRAME, getImage( "frame.png" ) );
		CUIView.SetImage( CUIView.IMG_PAGE, arrow );
		CUIView.SetImage( CUIView.IMG_BUTTON, arrow );
		CUIView.SetImage( CUIView.IMG_FRAME2, getImage( "button.png" ) );
		CCtrlView.SetImage( CCtrlView.IMG_EQUIP, getImage( "equip.png" ) );
		CCtrlView.SetImage( CCtrlView.IMG_ARROW, getImage( "pointer.png" ) );
		CCtrlView.SetImage( CCtrlView.IMG_STATUS, getImage( "status.png" ) );
		CCtrlView.SetImage( CCtrlView.IMG_CURSOR, arrow );
		// Loaded now but used only when startField builds the pad, which receives this array in
		// this order.
		mpKeyImage = new SLImage[]{ getImage( "pad.png" ), getImage( "padkey.png" ), getImage( "knob.png" ) };
		mpChipImage = getImage( "chip.png" );

		mpLicense = new CLicenseView();
		mpLicense.addText( getText( "license.txt" ) );
		mpLicense.initialize( 0 );
		registView( PRIORITY_CENTER, mpLicense );
	}

	/** 毎フレームの処理: 画面の切り替え、パッドによるマップ移動、バックキーでの終了. */
	@Override
	public int calc()
	{
		if( mpLicense != null ){
			if( ( mpLicense.updateCheck( mpTouchPanel ) & CLicenseView.FLAG_END ) != 0 ){
				SLFunc.ObjRelease( mpLicense );
				mpLicense = null;
				// The next screen is built in this same frame; from the next calc on, the
				// name-input branch runs because mpLicense is now null.
				startNameInput();
			}
		}
		else if( mpNameInput != null ){
			if( ( mpNameInput.updateCheck( mpTouchPanel ) & CNameInput.FLAG_END ) != 0 ){
				// The name is read before the view is released.
				String name = mpNameInput.getName( false );
				SLFunc.ObjRelease( mpNameInput );
				mpNameInput = null;
				startField( name );
			}
		}
		else if( mpKey != null ){
			mpKey.checkState();
			int key = mpKey.getKeyState();
			// 押した瞬間だけ1チップ動かす
			if( key != mKeyOld ){
				if( key == 1 ){ mMapX--; }
				else if( key == 2 ){ mMapY--; }
				else if( key == 4 ){ mMapX++; }
				else if( key == 8 ){ mMapY++; }
			}
			mKeyOld = key;
		}

		// Back is checked on every screen, not only on the field.
		if( mpTouchPanel.pushBackKey() ){
			SLSystem.EndApp();
		}
		return 0;
	}

	/** マップを背面に描きます. */
	@Override
	public void draw3D( int pri )
	{
		if( mpMap != null && pri == PRIORITY_BACK ){
			SLStackObj stack = mpMap.getStack();
			// Chip offsets become pixels: mMapY = -1 gives a Y translation of -32.
			stack.fd[SLStackObj.FD_TRANS_X] = mMapX * CHIP_SIZE;
			stack.fd[SLStackObj.FD_TRANS_Y] = mMapY * CHIP_SIZE;
			SLRender3D.AddStack( stack );
		}
	}

	@Override
	public void release()
	{
		super.release();
		if( mpRes != null ){
			SLFunc.ObjRelease( mpRes );
			mpRes = null;
		}
	}

	// 名前入力画面を出す(ページは"タイトル\n表"の繰り返し)
	private void startNameInput()
	{
		mpNameInput = new CNameInput();
		String[] page = getText( "name.txt" ).split( "\n" );
		// Lines pair as title then table; an odd last line has no partner and is skipped, so five
		// lines give two pages.
		for( int i=0; i+1<page.length; i+=2 ){
			mpNameInput.addPage( page[i], page[i+1] );
		}
		mpNameInput.initialize( NAME_MAX );
		registView( PRIORITY_CENTER, mpNameInput );
	}

	// フィールドを出す: マップ、パッド、名前の行
	private void startField( String name )
	{
		mpMap = new CMapchip( MAP_W * MAP_H );
		mpMap.initMapchip( mpChipImage, CHIP_SIZE );
		for( int y=0; y<MAP_H; y++ ){
			for( int x=0; x<MAP_W; x++ ){
				// 外周は水、内側は草
				boolean edge = ( x == 0 || y == 0 || x == MAP_W-1 || y == MAP_H-1 );
				mpMap.setMapchip( x, y, edge ? 1 : 0, 0, 1, 0 );
			}
		}
		// Called once after every chip is set, so the stack that draw3D reads holds the whole map.
		mpMap.updateStack();

		mpKey = new CKeyView( mpKeyImage, mpTouchPanel );
		mpKey.setPos( 110, getHeight() - 110 );
		registView( PRIORITY_FRONT, mpKey );

		mpNameView = new CCtrlView();
		mpNameView.setParam( 2, 10, 10, 140, 40, name, 0 );
		registView( PRIORITY_FRONT, mpNameView );
	}

	private SLImage getImage( String name )
	{
		// Needs mpRes, so it works only after init has loaded the archive; getText has the same
		// need.
		return SLImage.CreateImage( mpRes.getData( name ) );
	}

	private String getText( String name )
	{
		SLBinary bin = mpRes.getData( name );
		return SLFunc.CreateString( bin.getBuffer(), 0, bin.size() );
	}
}
