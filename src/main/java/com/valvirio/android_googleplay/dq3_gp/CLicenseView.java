/*
 * Shows a scrollable panel of text lines with a close button and a draggable scroll bar. Callers
 * clear the panel and append lines; each line becomes its own text view stacked LINE_H apart
 * inside mpWordView, which slides under the clipped mpClipView. Each frame, updateCheck reads the
 * touch panel. It reports close-button activity, drags the bar knob while a drag is active, and
 * turns the knob position and text height into the target offset mMovePos. updateAnim then steps
 * mpWordView toward that target, and isEndAnim reports arrival. linepos is shared by all of these:
 * it counts the lines added and fixes both placement and scroll range.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLColor;
import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLRectView;
import com.valvirio.android_googleplay.lib.SLTextView;
import com.valvirio.android_googleplay.lib.SLTouchPanel;
import com.valvirio.android_googleplay.lib.SLVec2;
import com.valvirio.android_googleplay.lib.SLView;

//******************************************************************************
//
//  ライセンスビュー
//
//******************************************************************************
class CLicenseView extends CUIView {
  //==========================================================================
  //  定数定義
  //--------------------------------------------------------------------------
  // 基本定数
  //--------------------------------------------------------------------------
  public static final int  LINE_COLOR_W  = 0xFFFFFFFF;
  public static final int  LINE_COLOR_B  = 0x3333FFFF;
  public static final int  LINE_W        = 240;
  /**
   * Vertical pitch between text lines: line n is placed at y = n*15+10, and the same formula gives
   * the text height used for scrolling.
   */
  public static final int  LINE_H        = 15;
  public static final int  TAB_MAX       = 5;

  /**
   * Alignment selectors for the offset argument of addTextEx and addText.
   */
  public static final int  TEXTLINE_OFS_L = 0;
  public static final int  TEXTLINE_OFS_C = 1;
  public static final int  TEXTLINE_OFS_R = 2;
  public static final int  TEXTLINE_OFS_D = 0;

  /**
   * Bits returned by updateCheck: FLAG_TOUCH may be set on a normal return, while FLAG_END is
   * returned on its own.
   */
  public static final int   FLAG_END      = (1 << 0);           // 終了
  public static final int   FLAG_TOUCH    = (1 << 1);           // タッチ

  /**
   * Capacity of mpTextLine; addTextEx adds nothing once linepos reaches it.
   */
  public static final int  TEXTLINE_MAX = 256;

	  public static final int  NAME_BUF_MAX = 12;


  // その他
  private final float BTN_W = 50.0f;
  private final float BTN_H = 44.0f;
  private final float BTN_SW = 44.0f;
  private final float BTN_SH = 40.0f;

  private final float BAR_H = 250.0f;
  private final float BAR_HIT_W = 30.0f;

  /**
   * Inset of the black frame inside the white bar rectangle.
   */
  private final float BAR_OFS_X = 2.0f;
  private final float BAR_OFS_Y = 2.0f;

  // 汎用
  private boolean   mIsLittle;
  
  // ビュー各種
  private SLView   mpClipView;        //!< クリップビュー
  private SLView   mpWordView;        //!< 文字を並べるView
  private SLView   mpSView;           //!< フレームの中身のSView

  private SLRectView    mpBarView;      //!< バービュー
  private SLRectView    mpBarBtnView;     //!< バーボタンビュー
  private SLView      mpBarHitView;     //!< バーヒットビュー

  private CUIView mpEndView;        //!< 閉じるボタン

  // 各リソース関連
  private CUIView mpLicenseUi;      //!< UIリソース
  private SLTextView   mpLicenseText;     //!< テキストリソース

  private String[][]       mWordTable = new String[TAB_MAX][]; //!< 単語バッファ
  private boolean   mUseSubMenu;      //!< サブメニューを使うかどうか
  private String[]         mNameBuffer = new String[NAME_BUF_MAX]; //!< ネーム用バッファ
  private int[]     mNameBufferIdx = new int[NAME_BUF_MAX];       //!< ネーム用バッファIndex

  private SLTextView[]     mpTextLine = new SLTextView[TEXTLINE_MAX];  //!< テキスト行
  
  // 状態保存
  private int           mPage;        //!< ページ
  private int     mPageMax;

  /**
   * Target y of mpWordView that updateAnim moves toward; set by updatePage and by every
   * updateCheck call.
   */
  private float  mMovePos;      //!< 移動先
  /**
   * Pixels per updateAnim step: the knob travel area while dragging, 5 otherwise.
   */
  private float  mMoveSpeed;

  // スクロール関連
  private int     mLine;          //!< 行
  /**
   * Number of steps checkLine divides the knob travel into; init sets 1, which makes checkLine
   * snap the knob to the top or the bottom.
   */
  private int     mLineMax;

  // 文単位処理
  private int linepos;

  //==========================================================================
  //  オブジェクト生成
  //--------------------------------------------------------------------------
  //! コンストラクタ
  public CLicenseView() {
    super();

    // バッファを割り当てる
    for(int i=0; i<mWordTable.length; i++) {
      mWordTable[i] = new String[1];
    }

    // 初期化する
    init();
  }

  //==========================================================================
  //  更新関数
  //--------------------------------------------------------------------------
  //! 初期化
  private void init() {
	mIsLittle = false;


    // タッチ設定
    setTouchAction(false);

    // ページ数を0にする
    mPageMax = 0;
    mPage = 0;
    mUseSubMenu = false;

    // テキスト初期化
    for(int i = 0;i < TEXTLINE_MAX;i++){
        mpTextLine[i] = null;
    }

    // 表示ビュー初期化
    // クリップビュー
    mpClipView = new SLView(1*12, 1*12, 250, 396);
    // Clipping limits the visible text to this 250x396 window at (12,12) while mpWordView moves
    // beneath it.
    mpClipView.setClip(true);
    mpClipView.setTouchAction(true);
    mpClipView.setTouchActionCheckAll(true);

    // 単語並べ表示ビュー
    mpWordView = new SLView();
    mpWordView.hide();
    mpWordView.setTouchAction(true);
    // Starts hidden at the clip width; addText resizes its height and makes it visible when a line
    // arrives.
    mpWordView.setSize(mpClipView.getSize().x, 1024);
    mpClipView.addChild(mpWordView);

    // スクロールView作成
    mpSView = new SLView();

    // このUIの大きさ設定
    setPos(0, 0);
    setSize(320, 436);

    // SViewとのリンク
    mpSView.setPos(mpClipView.getPos());

    // つなげる
    addChild(mpClipView);
    mpClipView.addChild(mpSView);


    // 場所、サイズ設定
    // 閉じるボタンを初期化する
    mpEndView = new CUIView();
    mpEndView.setFrameType(CFrameView.TYPE_FRAME);
    mpEndView.setSize(1*120, 1*36);
    // Placed 4 below the panel's bottom edge, so this relies on setSize having already set mSize.
    mpEndView.setPos(1*100, mSize.y + 4);
    mpEndView.setText("\u3068\u3058\u308b");
    mpEndView.setLight(false);
    mpEndView.createSubButton(0);
    mpEndView.setTouchType(TOUCH_TYPE_SINGLE);
    
    addChild(mpEndView);

    // ネームバッファ初期化
    int i;
    for(i=0; i<NAME_BUF_MAX; i++) {
      mNameBuffer[i] = new String("");
    }

    // リソース読み込み
    // UI
    mpLicenseUi = new CUIView();
    mpLicenseUi.setSize(1*100, 1*100);
    mpLicenseUi.setTouchAction(false);

    // テキスト設定
    mpLicenseText = new SLTextView();

    // 単語並べ表示ビューとテキストをくっつける
    mpWordView.addChild(mpLicenseText);

    // バービュー作成
    mpBarView = new SLRectView(mSize.x - 1*25, mpClipView.getPos().y, 1 * 15, mpClipView.getSize().y, SLColor.RGB(255, 255, 255));
    // The bar is 15 wide, 25 in from the panel's right edge, and as tall as the clip view (396),
    // which makes the knob travel 396 - 100 = 296.
    mpBarView.setOffsetType(OFS_POS_TYPE_UP);
    SLVec2 barSize = mpBarView.getSize();

    // バー枠作成
    SLRectView barFrame = new SLRectView(0, BAR_OFS_Y, barSize.x - BAR_OFS_X * 2, barSize.y - BAR_OFS_Y * 2, SLColor.RGB(0, 0, 0));
    barFrame.setOffsetType(OFS_POS_TYPE_UP);
    mpBarView.addChild(barFrame);

    // バーボタン作成
    mpBarBtnView = new SLRectView(0, 0, barSize.x, 100, SLColor.RGB(0, 0, 0));
    // Knob is 100 tall, with a 98-tall white rectangle one pixel down inside it, leaving a black
    // rim at top and bottom.
    mpBarBtnView.setOffsetType(OFS_POS_TYPE_UP);
    SLRectView btnView = new SLRectView(0, 1, barSize.x - 2, 98, SLColor.RGB(255, 255, 255));
    btnView.setOffsetType(OFS_POS_TYPE_UP);
    mpBarBtnView.addChild(btnView);
    barSize = mpBarBtnView.getSize();

    // ヒットビュー
    mpBarHitView = new SLView(0, 0, 1 * BAR_HIT_W, barSize.y);
    // The hit area is 30 wide, twice the bar width, and its visibility doubles as the drag state
    // in updateCheck: it is shown when a touch starts on it and hidden on release.
    mpBarHitView.setOffsetType(OFS_POS_TYPE_UP);
    mpBarBtnView.addChild(mpBarHitView);
    mpBarHitView.hide();

    mpBarView.addChild(mpBarBtnView);

    // つなぐ
    addChild(mpBarView);

    // 画面の初期位置を設定
    mLine = 0;
    mLineMax = 1;

    // 文章初期化
    linepos = 0;
  }

  //! 初期化
  public void initialize(int ui_id) {
    // Puts the knob at the top with mLine 0, so updatePage(0) places the word view at y = 0.
    initScrollPos();
    updatePage(0);
  }

  //! スクロールビューの初期位置を設定する
  public void initScrollPos() {
    // スクロール位置をリセットする
    mpBarBtnView.setPos(0, 0);
    mLine = 0;
  }

  //! テキストクリア
  public void clearText() {
    int i;

    for(i=0;i<TEXTLINE_MAX;i++){
        // Each line is detached from mpWordView before release, and its slot is nulled so
        // addTextEx treats it as free.
        if(mpTextLine[i]!=null){
            mpWordView.removeChild(mpTextLine[i]);
        }
        if(mpTextLine[i] != null) {
            SLFunc.ObjRelease(mpTextLine[i]);
            mpTextLine[i] = null;
        }
    }
    // Restarts placement at y = 10 and shrinks the scroll range used by updateCheck.
    linepos = 0;
  }

  //! テキスト追加
  public void addText(String str) {
    // Uses font size 14, left alignment and white.
    addTextEx(str, 14, TEXTLINE_OFS_L, LINE_COLOR_W);
  }  

  //! テキスト追加(拡張版)
  public void addTextEx(String str, int fontsize, int offset, int color) {
    // Each piece of a multi-line string is checked too; pieces past TEXTLINE_MAX are dropped.
    if(TEXTLINE_MAX > linepos && mpTextLine[linepos] == null){
        // Newlines split the string into consecutive slots, for example "a\nb" at linepos 3 fills
        // slots 3 and 4; String.split drops trailing empty pieces, so "a\n" adds one line.
        if(str.indexOf("\n")>=0){
            String[] token = str.split(SLFunc.GetEscapeString("\n"));
            for(int i=0;i < token.length && linepos < TEXTLINE_MAX;i++){
                addText(token[i], fontsize, offset, color);
            }
        } else {
            addText(str, fontsize, offset, color);
        }
    }
  }

  //! テキスト追加とオフセット・サイズ変更(1行)
  public void addText(String str, int fontsize, int offset, int color) {
    // Precondition: linepos < TEXTLINE_MAX; addTextEx checks this before calling, while this
    // overload does not.
    mpTextLine[linepos] = new SLTextView();

    mpTextLine[linepos].setTextColor(color);
    switch(offset){
        case TEXTLINE_OFS_L:
            // Line n sits at y = n*15+10, so the third line (n = 2) is at y = 40; only the x
            // anchor (10, 130 or 250) and the offset type differ between alignments.
            mpTextLine[linepos].setPos(10, (linepos*LINE_H)+10);
            mpTextLine[linepos].setOffsetType(OFS_POS_TYPE_LEFT);      // 左
            break;
   
        case TEXTLINE_OFS_C:
            mpTextLine[linepos].setPos(130, (linepos*LINE_H)+10);
            mpTextLine[linepos].setOffsetType(OFS_POS_TYPE_CENTER);     // 中央
            break;

        case TEXTLINE_OFS_R:
            mpTextLine[linepos].setPos(250, (linepos*LINE_H)+10);
            mpTextLine[linepos].setOffsetType(OFS_POS_TYPE_RIGHT);      // 右
            break;
        // Any other offset value is treated as left alignment.
        default:
            mpTextLine[linepos].setPos(10, (linepos*LINE_H)+10);
            mpTextLine[linepos].setOffsetType(OFS_POS_TYPE_LEFT);      // 左
            break;
    }

    mpTextLine[linepos].setSize(LINE_W, LINE_H);
    mpTextLine[linepos].setJustfitSize(true);
    mpTextLine[linepos].setCharOfs(false);
    mpTextLine[linepos].setFontSize(fontsize);
    mpTextLine[linepos].setText(str);

    // Word view height follows the top of the newest line, computed from linepos before the
    // increment.
    mpWordView.setSize(mpWordView.getSize().x, (linepos*LINE_H)+10);

    mpWordView.addChild(mpTextLine[linepos]);
    mpWordView.setVisible(true);

    // 次へ
    linepos++;
  }

  //! ページを追加する
  public void addPage(String title, String text) {
  }

  //! ボタン名を変更する
  public void updateButtonName() {

  }

  //! レイアウトを変更する
  public void updateLayout() {
    // ボタンの横幅を計算する
    float w = getSize().x / mPageMax;

    // ボタン
    float msize = 40;
    float h = -msize + 3;
    float sw = 0;

    for(int i = 0; i < mPageMax; i++) {
      sw += w;
    }

    // 場所設定
    float sx = mpClipView.getPos().x + 5;
    
    // Replaces the close button label set in init on every layout update.
    mpEndView.setText("Close");
  }

  //! ページめくり処理
  public void updatePage(int page) {
    // ページ設定
    mPage = page;

    // レイアウト更新
    updateLayout();

    // スクロールビュー移動設定
    mMovePos = -mLine * BTN_H;
    // Jumps directly with no animation, using BTN_H as the row step: mLine 2 gives y = -88.
    mpWordView.setPos(0, mMovePos);
  }

  //! バーの移動エリアとスクロール位置から現在位置を決めなおす
  public void checkLine() {
    // エリアと位置をチェック
    float area = mpBarView.getSize().y - mpBarBtnView.getSize().y;
    float pos = mpBarBtnView.getPos().y;

    // ライン幅から現在位置のライン位置を決定する
    float line = area / mLineMax;
    mLine = (int)(pos / line);

    // 線の幅の半分より多い場合はラインを+1
    if((pos - (mLine * line)) >= line / 2) {
      mLine++;
    }
    
    // 位置を設定
    mpBarBtnView.setPos(0, mLine * line);
  }

  //! 終了チェック
  public int updateCheck(SLTouchPanel panel) {
    int flag = 0;

    // 閉じるボタンのチェック
    if(mpEndView.isTouchTrig()) {
    	flag |= FLAG_TOUCH;	// タッチのフラグを設定する
    } else if(mpEndView.isSelect()) {
      // A selected close button has its touch state reset and returns FLAG_END at once, skipping
      // the bar handling below.
      mpEndView.resetTouchState(true);
      return FLAG_END;
    }
    
    // Knob travel in pixels: bar height minus knob height.
    float area = mpBarView.getSize().y - mpBarBtnView.getSize().y;
    
    // A visible hit view means a drag is in progress.
    if(mpBarHitView.isVisible()) {
      if(panel.isTouch()) {
        // The drag delta is clamped to keep the knob within 0..area; for example, with area 296, a
        // knob at 290 and a delta of 20, the delta becomes 6.
        SLVec2 dist = panel.getMoveDist(0);
        SLVec2 pos = mpBarBtnView.getPos();
        float py = pos.y;
        
        pos.y += dist.y;
        
        if(pos.y > area) dist.y = area - py;
        else if(pos.y < 0) dist.y = -py;
        
        // 移動値設定
        mpBarBtnView.setMovePos(0, dist.y);
      }
      else {
        // 実際の位置を計算する
        mpBarBtnView.calcMovePos();
        
        // ヒット範囲非表示
        mpBarHitView.hide();
      }
      // 移動速度の設定
      mMoveSpeed = area;
    }
    else {
      // When not dragging, a touch that begins on the hit view makes it visible, so the drag
      // branch runs from the next call on.
      if(panel.isTouchTrig()) {
        if(mpBarHitView.checkHit(panel.getNowPos())) {
          mpBarHitView.visible();
        }
      }
      // 移動速度の設定
      mMoveSpeed = 5;
    }
    
    // 実際の位置を取得する
    float realPos = mpBarBtnView.getRealPos().y;
    
    // 移動座標を設定
    mMovePos = -((realPos / area) * (((linepos * LINE_H)+10) - mpClipView.getSize().y));

    // The mMovePos above maps knob position linearly onto the text overflow: 30 lines give a
    // height of 460 and an overflow of 460 - 396 = 64, so a knob at 148 of 296 gives -32.
    if(!mpClipView.isTouch() && !mpClipView.isTouchRelease()) {
      mpClipView.resetTouchStateCheck(false, true);
    }

    return flag;
  }

  //! アニメーション終了判定
  @Override
  public boolean isEndAnim() {
    SLVec2 pos = mpWordView.getPos();
        
    // Exact float equality holds because updateAnim clamps to mMovePos instead of overshooting it.
    return (mMovePos == pos.y) ? true : false;
  }

  @Override
  public boolean updateAnim() {
    SLVec2 pos;

    pos = mpWordView.getPos();
        
    // 目標位置へ移動する
    if(pos.y < mMovePos) {
      // Steps by mMoveSpeed and clamps on arrival; while dragging the step is the travel area
      // (296), so targets that close are reached in one call.
      pos.y += mMoveSpeed;
      if(pos.y > mMovePos) pos.y = mMovePos;
    }
    else {
      pos.y -= mMoveSpeed;
      if(pos.y < mMovePos) pos.y = mMovePos;
    }

    // 位置設定
    mpWordView.setPos(pos);

    return isEndAnim();
  }
}
