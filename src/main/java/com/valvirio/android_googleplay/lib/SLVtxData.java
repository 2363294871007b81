/*
 * Manages vertex data for textured quads, each quad being six vertices with three position floats,
 * two UV floats and four color bytes, held both in plain arrays and in native-order direct
 * buffers. A root instance calls create to allocate arrays, buffers, rings of buffer views and a
 * pool of child instances. get then hands out pooled children whose offsets point at consecutive
 * ranges of the shared arrays. Callers fill the arrays, mark the end with setPos, and putData
 * copies the written span into the buffers.
 */
package com.valvirio.android_googleplay.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SLVtxData
{
    //描画、情報格納用配列 - - - - - -
    public float vtx[];
    public float uv [];
    public byte  color[];

    /**
     * These mirror vtx, uv and color with the same index layout, so an array index equals the
     * buffer position that putData writes to.
     */
    public FloatBuffer vBuf;
    public FloatBuffer uBuf;
    public ByteBuffer  cBuf;

    public int max;     //最大描画数
    public int cnt;     //描画数カウンタ

    //内部オフセット位置 [0-max-1]
    public int ofV,ofU,ofC;
    /**
     * Space already given out by get, in floats for vertices and UVs and in bytes for colors;
     * added to ofV, ofU and ofC to place the next child.
     */
    public int iV,iU,iC;
    /**
     * End index in vtx, in floats, up to which putData copies; written through setPos.
     */
    public int pos;
    public int setIdx;

    //内部作業用のキャッシュ作成・値保存 - - - - - -
    public FloatBuffer[] vBList = null;
    public FloatBuffer[] uBList = null;
    public ByteBuffer[]  cBList = null;
    public SLVtxData[]   vdList = null;

    public int stackMax;
    public int[] bcnt = null;

    //初期化
    private boolean bCreate;    //作成済チェック

    /**
     * Root that owns the buffers and rings; after create the root points to itself, so children
     * reach the shared state through it.
     */
    public SLVtxData parent;

    //コンストラクター
    public SLVtxData(){
        this.init();
    }

    public void init()
    {
        //オフセット値初期化
        this.vBList = null;
        this.uBList = null;
        this.cBList = null;
        this.vdList = null;
        this.sV = 0; this.sU = 0; this.sC=0;
        this.max = 0;
        this.bCreate = false;
        parent = null;
        this.reset();
    }

    //BufferObject作成ラッパー(nativeOrder)
    public static ByteBuffer getByteBuffer(int size)
    {
        ByteBuffer bBuf = ByteBuffer.allocateDirect(size);   //バイトデータ確保
        bBuf.order(ByteOrder.nativeOrder());                //バイトオーダーの設定
        return bBuf;
    }
    public static FloatBuffer getFloatBuffer(int size)
    {
        ByteBuffer bBuf = ByteBuffer.allocateDirect(size*4);//バイトデータ確保
        bBuf.order(ByteOrder.nativeOrder());                //バイトオーダーの設定
        return bBuf.asFloatBuffer();
    }


    /** 指定サイズ分の、頂点・UVデータを作成する
     *  @param size  : 四角の数
     *  @param stack : キャッシュ数
     * */
    public void create(int size,int stack){
        // バイトバッファを取得
        vBuf = getFloatBuffer(size * 6*3);
        uBuf = getFloatBuffer(size * 6*2);
        cBuf = getByteBuffer( size * 6*4);

        // Six vertices per quad: 10 quads take 180 position floats, 120 UV floats and 240 color
        // bytes.
        this.vtx = new float[size * 6*3];
        this.uv  = new float[size * 6*2];
        this.color = new byte[size * 6*4];


        //キャッシュ作成
        this.vBList = new FloatBuffer[stack];
        this.uBList = new FloatBuffer[stack];
        this.cBList = new ByteBuffer[stack];
        this.vdList = new SLVtxData[stack];
        // Duplicates share the buffer contents but keep their own position, so each view handed
        // out can be positioned on its own.
        for(int i=0; i<stack; i++ ){
            this.vBList[i] = vBuf.duplicate();
            this.uBList[i] = uBuf.duplicate();
            this.cBList[i] = cBuf.duplicate();
            this.vdList[i] = new SLVtxData();
        }
        this.bcnt = new int[4];


        this.stackMax = stack;
        this.max =  size;
        this.bCreate = true;

        this.parent = this;

        this.reset();
    }
    public void create(int size){ create(size,size); }

    /** //内部データ将来的な破棄を行う */
    public void release(){
        // 頂点バイト配列を保持しなければ、ガーベージコレクションされます
        bCreate = false;
    }

    /** 今のDataを参照したものを返す(参照のみ) */
    public SLVtxData getNow(){
        SLVtxData data = new SLVtxData();

        data.ofV = (this.ofV + this.iV);
        data.ofU = (this.ofU + this.iU);
        data.ofC = (this.ofC + this.iC);
        data.vtx = this.vtx;
        data.uv  = this.uv;
        data.color = this.color;

        data.max = 0;
        data.reset();
        data.parent = this.parent;

        return data;
    }

    /** 指定数分のインスタンスを返す(参照のみ) */
    public SLVtxData get(int max){
        // Takes the next pooled child from the root; after stackMax calls the same object is
        // handed out again and its fields are overwritten.
        SLVtxData data = this.parent.vdList[this.parent.bcnt[3]];

        if(++this.parent.bcnt[3]>=this.parent.stackMax){
            this.parent.bcnt[3]=0;
        }

        data.ofV = (this.ofV + this.iV);
        data.ofU = (this.ofU + this.iU);
        data.ofC = (this.ofC + this.iC);
        data.max = max;
        data.vtx = this.vtx;
        data.uv  = this.uv;
        data.color = this.color;

        data.reset();
        data.parent = this.parent;

        // Moves this instance's cursors past the reserved quads: after reset, get(2) returns a
        // child at offset 0 and moves iV to 36, iU to 24 and iC to 48, so a following get(1)
        // starts at vertex float 36.
        this.iV += max*6*3;
        this.iU += max*6*2;
        this.iC += max*6*4;
        this.cnt += max;

        return data;
    }

    /** Dataの値をクリアして、描画用に設定い */
    public void reset(){
        this.iV  = 0;
        this.iU  = 0;
        this.iC  = 0;
        this.cnt = 0;
        this.setIdx = 0;
        this.pos = 0;
        _update();
    }

    /** Bufferに値を反映する */
    public void putData(){
        int startV = setIdx*6*3;
        int startU = setIdx*6*2;
        int startC = setIdx*6*4;
        // pos counts position floats, so pos/3 vertices give the UV and color ends: pos 36 is 12
        // vertices, 24 UV floats and 48 color bytes.
        int endU = pos/3*2;

        vBuf.position(startV);
        uBuf.position(startU);
        cBuf.position(startC);

        vBuf.put( this.vtx,startV, pos-startV );//vtxはすべてのバッファを占有
        uBuf.put( this.uv,startU, endU - startU );
        cBuf.put( this.color,startC, pos/3*4 - startC );

        //バッファ位置を戻す
        vBuf.position(this.sV);
        uBuf.position(this.sU);
        cBuf.position(this.sC);
        // The next copy starts at the quad holding sV, at three floats per vertex and six vertices
        // per quad.
        setIdx = this.sV/3/6;
    }

    //キャッシュ内の作業アドレス設定 - - - - - - - - - - - - - - -  -  -  -  -  -
    //親が変動しても動作するように、親に保存しておく
    public int sV,sU,sC;

    private final void _update(){
        sV = ofV;
        sU = ofU;
        sC = ofC;
    }
    public final void setPos(int p){
        // Writes to the root's pos, which putData on the root uses as its copy end.
        this.parent.pos = p;
    }

    public final void setV(int p,float[] s)
    {
        //バッファ・頂点調整
        vBuf.position(sV + p);
        vBuf.put(s);
        vBuf.position(sV);
    }
    public final void setC(int p,byte[] s){
        //バッファ・頂点調整
        cBuf.position(sC + p);
        cBuf.put(s);
        cBuf.position(sC);
    }

    //内部データ取得用 - - - - - - - - - - - - -
    public FloatBuffer getVBuf(){
        // Cycles through the root's ring so up to stackMax views can be held at once, each
        // positioned at this instance's start.
        FloatBuffer buf = this.parent.vBList[this.parent.bcnt[0]];
        if(++this.parent.bcnt[0] >=this.parent.stackMax){ this.parent.bcnt[0]=0; }
        buf.position(sV);
        return buf;
    }
    public FloatBuffer getUBuf(){
        FloatBuffer buf = this.parent.uBList[this.parent.bcnt[1]];
        if(++this.parent.bcnt[1] >=this.parent.stackMax){ this.parent.bcnt[1]=0; }
        buf.position(sU);
        return buf;
    }
    public ByteBuffer getCBuf(){
        ByteBuffer buf = this.parent.cBList[this.parent.bcnt[2]];
        if(++this.parent.bcnt[2] >=this.parent.stackMax){ this.parent.bcnt[2]=0; }
        buf.position(sC);
        return buf;
    }

    /** 四角に色を反映する */
    public void setColor(int s, SLColor pt){
        // s is a vertex index inside this instance's region, four bytes each: s = 2 with sC = 0
        // writes bytes 8 to 11.
        int st = s*4;
        this.color[sC+st  ] = (byte)(pt.r&0xff);
        this.color[sC+st+1] = (byte)(pt.g&0xff);
        this.color[sC+st+2] = (byte)(pt.b&0xff);
        this.color[sC+st+3] = (byte)(pt.a&0xff);
    }
}
