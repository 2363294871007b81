/*
 * Batches tiles cut from one image into a single triangle-strip draw. initMapchip records the
 * image, tile size, tile-grid dimensions and texel inset. Each setMapchip call writes one tile
 * quad into the shared mVtxData arrays at slot mUseIdx, then advances mUseIdx. updateStack
 * publishes those buffers and a vertex count into mStack, which getStack returns. resetMapchip
 * empties the slots for a new batch.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLBitmap;
import com.valvirio.android_googleplay.lib.SLStackObj;
import com.valvirio.android_googleplay.lib.SLVtxData;

import java.util.Arrays;

//******************************************************************************
//
//  マップチップ
//
//******************************************************************************
class CMapchip {
  //--------------------------------------------------------------------------
  //  データ宣言
  //--------------------------------------------------------------------------
  // 汎用変数
  private int     mCWidth;        //!< チップ数（横）
  private int     mCHeight;       //!< チップ数（縦）
  /**
   * Tile edge in pixels; also the world-space size of a size-1 tile.
   */
  private int     mChipSize;      //!< 矩形サイズ
  private SLBitmap mpImg;          //!< 反映画像
  private int     mUseIdx;        //!< 使用しているIndex数

  private SLVtxData mVtxData = new SLVtxData();   //!< 頂点データ
  private SLStackObj mStack = new SLStackObj();   //!< 描画スタック

  private float[] mSizeTable = new float[2];      //!< 大きさテーブル

  /**
   * Quarter-texel inset applied to UVs so sampling stays inside each tile.
   */
  private float  mInsetU = 0;
  private float  mInsetV = 0;
  private float  mIW = 0;
  private float  mIH = 0;

  //==========================================================================
  //  オブジェクト生成
  //--------------------------------------------------------------------------
  //! コンストラクタ
  public CMapchip(int data_max) {
    // 初期化
    init();

    // 情報を作成
    mVtxData.create(data_max, 1);
    mVtxData.reset();
  }

  //==========================================================================
  //  更新関数（描画用）
  //--------------------------------------------------------------------------
  //! マップチップ情報をリセットする
  public void resetMapchip() {
    // 使用インデックスを0にする
    mUseIdx = 0;

    // 情報をリセットする
    mVtxData.reset();
  }

  //! 画像設定
  public void setImage(SLBitmap p) {
    mpImg = p;
    mStack.texName = mpImg.getTexName();
  }
  
  //! マップチップ作成
  public boolean initMapchip(SLBitmap p, int chip_size) {
    boolean ret = false;

    // 画像チェック
    if(p != null) {
      // チップ数を取得する
      int cw = (p.getWidth() + chip_size - 1) / chip_size;
      // Rounds up, so partial tiles count: a 100-pixel width with 16-pixel tiles gives (100+15)/16
      // = 7.
      int ch = (p.getHeight() + chip_size - 1) / chip_size;

      // 画像を設定
      mpImg = p;
        
      // チップサイズを取得
      mChipSize = chip_size;

      // チップ数を設定
      mCWidth = cw;
      mCHeight = ch;
        
      // 設定
      mUseIdx = 0;

      // 情報をリセットする
      mVtxData.reset();

      // スタックデータの設定
      mStack.texName = p.getTexName();
      mStack.type = SLStackObj.TYPE_IMAGE;
      // 色を設定
      int len = mVtxData.max * 4 * 3 * 2;
      // Sets every color byte in this range to 0xFF.
      Arrays.fill(mVtxData.color, 0, len, (byte)0xFF);
        
      // サイズテーブル作成
      mSizeTable[0] = mChipSize;
      // Indexed by size-1, so setMapchip accepts size 1 (one tile) or 2 (a 2x2 block).
      mSizeTable[1] = mChipSize * 2;
        
      // テクセル座標を設定
      float w = p.getTexWidth();
      float h = p.getTexHeight();
        
      mInsetU = 1.0f / (4.0f * w);
      // UVs divide by the texture's dimensions rather than the image's, and the inset is a quarter
      // texel: a 256-wide texture gives 1/1024.
      mInsetV = 1.0f / (4.0f * h);
        
      mIW = w;
      mIH = h;

      // 成功
      ret = true;
    }

    return ret;
  }

  //! マップチップの設定
  public boolean setMapchip(int x, int y, int px, int py, int size, int pri) {
    boolean ret = false;

    // 値をチェック
    if(!(px < 0 | px >= mCWidth)) {
      if(!(py < 0 | py >= mCHeight)) {
        // オフセットを取得する
        float ofs = pri * 128;
        // Each tile reserves 6 vertices of 3 floats and 6 UV pairs.
        int ii = mUseIdx * 3 * 3 * 2;
        int uu = mUseIdx * 2 * 3 * 2;

        int i = ii;
        int u = uu;

        float[] vtx = mVtxData.vtx;
        float[] uv = mVtxData.uv;

        // 頂点と座標設定
        vtx[i++] = mChipSize * x;
        // Rows grow downward, so y is negated; tile (2,3) with 16-pixel tiles starts at (32, -48).
        vtx[i++] = -y * mChipSize;
        vtx[i++] = ofs;
        
        // サイズを取得
        float w = mSizeTable[size-1];
        float h = mSizeTable[size-1];
        
        // The remaining corners are bottom-left, top-right and bottom-right twice; the repeated
        // corner and the next tile's first vertex form degenerate triangles that join tiles in one
        // strip.
        vtx[i++] = vtx[ii + 0];
        vtx[i++] = vtx[ii + 1] - h;
        vtx[i++] = ofs;
        vtx[i++] = vtx[ii + 0] + w;
        vtx[i++] = vtx[ii + 1];
        vtx[i++] = ofs;

        vtx[i++] = vtx[ii + 6];
        vtx[i++] = vtx[ii + 4];
        vtx[i++] = ofs;
        vtx[i++] = vtx[ii + 9];
        vtx[i++] = vtx[ii + 10];
        vtx[i++] = ofs;

        // 前のチップの最終頂点を今回の先頭頂点と同じにして繋ぐ
        if(mUseIdx > 0) {
          // The previous tile's sixth vertex is set to this tile's first vertex to complete the
          // join.
          vtx[ii - 3] = vtx[ii + 0];
          vtx[ii - 2] = vtx[ii + 1];
          vtx[ii - 1] = vtx[ii + 2];
        }

        // UVs are divided by the texture size and pulled in by mInsetU/mInsetV on every edge.
        uv[u++] = mChipSize * (px+0) / mIW + mInsetU;
        uv[u++] = mChipSize * (py+0) / mIH + mInsetV;
        uv[u++] = uv[uu + 0];
        // The UV span uses size, so a size-2 tile samples a 2x2 block of the sheet.
        uv[u++] = mChipSize * (py+size) / mIH - mInsetV;
        uv[u++] = mChipSize * (px+size) / mIW - mInsetU;
        uv[u++] = uv[uu + 1];

        // The fourth UV corner reuses the right u and bottom v.
        uv[u++] = uv[uu + 4];
        uv[u++] = uv[uu + 3];
        
        // 使用Indexを増やす
        mUseIdx++;
        
        // 成功
        ret = true;
      }
    }
    
    return ret;
  }

  //! スタックの設定
  public void updateStack() {
    // 頂点情報をリセットする
    mVtxData.reset();
    
    // 画像と頂点情報があるかチェック
    if(mpImg != null && mUseIdx > 0) {
      // 個数を取得する
      mStack.cnt = (short)(mUseIdx * 6 - 2);
    }
    else {
      mStack.cnt = 0;
    }
    
    // 頂点情報を設定
    mVtxData.setPos(mUseIdx * 3 * 3 * 2);
    mVtxData.putData();
    
    mStack.vtx = mVtxData.getVBuf();
    mStack.uv = mVtxData.getUBuf();
    mStack.color = mVtxData.getCBuf();
    
    // Resets the stack transform to identity: no offset, no translation, unit scale and no
    // rotation.
    mStack.fd[SLStackObj.FD_OFS_X] = 0.0f;
    mStack.fd[SLStackObj.FD_OFS_Y] = 0.0f;
    mStack.fd[SLStackObj.FD_TRANS_X] = 0.0f;
    mStack.fd[SLStackObj.FD_TRANS_Y] = 0.0f;
    mStack.fd[SLStackObj.FD_SCALE_X] = 1.0f;
    mStack.fd[SLStackObj.FD_SCALE_Y] = 1.0f;
    mStack.fd[SLStackObj.FD_ROTATE_Z] = 0.0f;
  }

  //==========================================================================
  //  内部関数
  //--------------------------------------------------------------------------
  //! 初期化
  private void init() {
    mCWidth = 0;
    mCHeight = 0;
    mChipSize = 0;
    mpImg = null;
    mUseIdx = 0;
  }

  //==========================================================================
  //  アクセス関数
  //--------------------------------------------------------------------------
  //! スタックを取得する
  public SLStackObj getStack() {
    return mStack;
  }
}
