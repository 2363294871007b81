/*
 * Queues 2D and simple 3D drawing for OpenGL ES 2.0 and replays it later, all through static
 * state. Draw and setting calls issue no draws: they fill pooled SLStackObj entries with vertices,
 * colours, UVs and transform values in the shared gVtxData pool, and append them to the list of
 * the current slot, gBuffIdx. Slot 0 draws to the default framebuffer, and SwapSubBuffer and
 * SwapReset nest slots 1 and 2, which draw into a bitmap's framebuffer. Render sets the
 * projection, clears, then walks the slot's list in order, switching shader, blend, depth and
 * texture state as objects need it and using priority as depth in 2D. Initialize must run before
 * any drawing, and a slot is recorded after RenderBegin and drawn by Render.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * レンダリングクラス<br>
 * 3Dくらい表示出来るよ
 *
 */
public class SLRender3D {

	/**
	 * Indexes into gShader. The default program never discards, while the alpha program discards
	 * fully transparent fragments when its alpha flag is on.
	 */
	public static final int SHADER_DEFAULT	= 0;
	public static final int SHADER_ALPHA	= 1;
	public static final int SHADER_MAX		= 2;

	/**
	 * Bit flags kept per slot in gRenderParam. AddStack copies them onto each queued object, and
	 * Render reads the copies.
	 */
	public static final int RENDER_PARAM_DEFAULT		= 0;
	public static final int RENDER_PARAM_BLEND_SUB		= 1 << 0;
	public static final int RENDER_PARAM_BLEND_ADD		= 1 << 1;
	public static final int RENDER_PARAM_BLEND_NONE		= 1 << 2;
	public static final int RENDER_PARAM_DEPTH_TEST_OFF	= 1 << 4;
	public static final int RENDER_PARAM_ALPHA_TEST_OFF	= 1 << 5;
	public static final int RENDER_PARAM_3D				= 1 << 8;

	/**
	 * Depth step between priority levels in 2D. Render adds i/16 per list position, and with at
	 * most 1024 entries that stays below 64, so list order only breaks ties inside one priority.
	 */
	public static final int PRIORITY_SIZE	= 128;

	/**
	 * The per-slot arrays are indexed by gBuffIdx, with one entry for the screen and one for each
	 * nested sub buffer.
	 */
	private static SLPaint[]			mPaint	= new SLPaint[3];
	/**
	 * Index 0 is built with 16 and index 1 with 32. DrawText picks index 1 when the slot paint's
	 * text size is above 16.
	 */
	private static SLTextContext[]		gpTextContext = new SLTextContext[2];

	private static SLColor[]			gBgColor	= SLColor.CreateArray(3);
	/**
	 * gPriority holds -255..255 from SetPriority and gBasePriority holds 0..448 in steps of 64
	 * from SetBasePriority. Their sum is stored as each object's pri.
	 */
	private static int[]				gPriority	= new int[3];
	private static int[]				gBasePriority	= new int[3];
	private static int[]				gStencil	= new int[3];

	/**
	 * Scale and rotation are copied into each object when it is queued, so changing them later
	 * leaves queued objects as they were.
	 */
	private static SLVec2[]				gTransScale	= SLVec2.CreateArray(3);
	private static float[]				gTransRotate = new float[3];
	private static SLBit[]				gRenderParam = SLBit.CreateArray(3);

	/**
	 * gGlFlag holds the shader flag bits wanted and gGlFlagOld the bits last sent to the current
	 * program. UpdateFlag uploads only when they differ.
	 */
	private static int 					gGlFlag;
	private static int					gGlFlagOld;

	private static SLShader				gShaderNow;
	/**
	 * The current slot: 0 is the default framebuffer, and 1 and 2 are sub buffers entered by
	 * SwapSubBuffer.
	 */
	private static int					gBuffIdx;

// スタック
	private static SLStackObj[]			gStack = SLStackObj.CreateArray(1024);
	/**
	 * Per-slot draw lists of up to 1024 references into gpStackList, filled by AddStack and
	 * replayed by Render.
	 */
	private static SLStackObj[][]		gpStack = new SLStackObj[3][1024];
	private static int[]				gStackCnt = new int[3];
	/**
	 * Objects queued across all slots since slot 0's last RenderBegin.
	 */
	private static int					gStackCntAll;

// レンダリングテクスチャ
	private static SLBitmap[]			gRenderBmp = new SLBitmap[3];

// カメラ
	private static SLCamera[]			gCamera	= new SLCamera[3];

// スタック
	private static SLStackObj[]			gpStackList;
	/**
	 * Next entry of the gpStackList ring. It wraps to 0 after 1024, so an entry is reused once
	 * 1024 more objects have been taken.
	 */
	private static int					gpStackListCnt;

// 頂点／色データ
	private static SLVtxData			gVtxData = new SLVtxData();

	/**
	 * Extra scale applied to the whole of slot 0 in Render. Sub buffers do not use it.
	 */
	private static SLVec2				gDefaultScale	= new SLVec2(1, 1);

	/**
	 * Render rebuilds gProjMtx each time. gModelMtx holds the base transform, and each object
	 * pushes its own transform on top of it.
	 */
	private static SLMatrix				gProjMtx = new SLMatrix();
	private static SLMatrix 			gModelMtx = new SLMatrix();
	private static float[] 				gVPMtx = new float[16];
	private static float[]				gViewMtx = new float[16];

	private static SLShader[]			gShader = new SLShader[SHADER_MAX];

	private static int[]				gGlFlagList = new int[8];

//	クリッピング用
	private static SLClipObj[]			gClipObj = SLClipObj.CreateArray(3);
	private static SLVtxData			gClipVtxData = new SLVtxData();

	/**
	 * 描画サイズ（Screenとは別物！）
	 */
	public static int					RENDER_WIDTH		= 512;
	/**
	 * Render multiplies these by SLFunc.GetDpiScale() to get the viewport and projection size.
	 */
	public static int					RENDER_HEIGHT		= 512;
	public static float					RENDER_SCALE		= 1.0f;

	/**
	 * クリップサイズ
	 */
	public static int					CLIP_WIDTH			= 320;
	/**
	 * In a sub buffer's 3D path, CLIP_WIDTH sets the near plane in place of the render width.
	 */
	public static int					CLIP_HEIGHT			= 480;


	/**
	 * <b>【機能】</b> 初期化<br>
	 * <b>【備考】</b>
	 */
	public static void Initialize() {
		// TextContext の生成
		gpTextContext[0] = new SLTextContext(16);
		gpTextContext[1] = new SLTextContext(32);

		// スタックの生成
		gpStackList = SLStackObj.CreateArray(1024);
		// Pool of stack objects handed out in turn by every Draw, clip and filter call.
		gpStackListCnt = 0;

		// 色々初期化
		for( int i = 0; i < 3; i++ ) {
			mPaint[i] = new SLPaint() ;
			gStackCnt[i] = 0;
			gBgColor[i].set(255);
		}

		gVtxData.create(4096, 1024);
		gClipVtxData.create(1);
		// Sixteen 0xff bytes make all four vertices opaque white, which the shader turns into 1.0.
		// BlendSubDraw relies on this white to invert the framebuffer.
		gClipVtxData.setC(0, new byte[] { -1, -1, -1, -1,   -1, -1, -1, -1,  -1, -1, -1, -1,  -1, -1, -1, -1 });

		gBuffIdx = 0;

		// Colours are divided by 255 because ColorPointer passes bytes without normalising them.
		final String vtxsrc =
			"uniform mat4 u_projMatrix;"
			+ "uniform mat4 u_modelMatrix;"
			+ "attribute vec4 a_pos;"
			+ "attribute vec4 a_texCoord;"
			+ "attribute vec4 a_color;"

			+ "varying highp vec2 v_texCoord;"
			+ "varying highp vec4 v_color;"
			+ "varying float v_bclip;"

			+ "uniform bool u_bclip;"
			+ "uniform bool u_bclip1;"
			+ "uniform bool u_bclip2;"
			+ "uniform bool u_bclip3;"
			+ "uniform bool u_bclip4;"
			+ "uniform vec4 u_clipPlane2;"
			+ "uniform vec4 u_clipPlane3;"
			+ "uniform vec4 u_clipPlane4;"

			+ "void main()"
			+ "{"
			+	"\tgl_Position = u_projMatrix * u_modelMatrix * a_pos;"
			+	"\t\tv_texCoord = a_texCoord.xy;"
			+	"\tv_color = a_color/255.0;"
			+	"\t\t\t\t\t\t"
			+ "}";

		// Program 0 outputs the vertex colour, multiplied by the texture when u_flag0 is set.
		// Program 1 also discards alpha-0 fragments when u_flag1 is set. Discarded fragments write
		// no depth, so the clear parts of a sprite do not hide lower-priority objects drawn after
		// it in the depth-tested 2D path.
		final String[] fragmentsrc =
			{
			"precision mediump float;\t"
			+ "varying highp vec2 v_texCoord;"
			+ "varying highp vec4 v_color;"
			+ "varying float v_bclip;"
			+ "uniform lowp sampler2D s_texture0;"
			+ "uniform int u_flag0;"
			+ "uniform int u_flag1;"
			+ "void main()"
			+ "{"
			+	"\tif( u_flag0 != 0 ){"
			+		"\t\tgl_FragColor\t= texture2D(s_texture0, v_texCoord) * v_color;"
			+	"\t}else{"
			+		"\t\tgl_FragColor\t= v_color;"
			+	"\t}"
			+ "}",

			"precision mediump float;\t"
			+ "varying highp vec2 v_texCoord;"
			+ "varying highp vec4 v_color;"
			+ "varying float v_bclip;"
			+ "uniform lowp sampler2D s_texture0;"
			+ "uniform int u_flag0;"
			+ "uniform int u_flag1;"
			+ "void main()"
			+ "{"
			+ 	"\tvec4 baseColor;"
			+	"\t\t "
			+ 	"\tif( u_flag0 != 0 ){"
			+		"\t\tbaseColor\t= texture2D(s_texture0, v_texCoord) * v_color; "
			+ 	"\t}else{ "
			+		"\t\tbaseColor\t= v_color;"
			+	"\t}\t\t\t "
			+ 	"\tif( u_flag1 != 0 && baseColor.a <= 0.0){"
			+ 		"\t \t\tdiscard;"
			+ 	"\t \t}else{"
			+		"\t\tgl_FragColor\t= baseColor;"
			+	"\t}"
			+ "}"
			};

		// Both programs share the vertex source and register the same handle names, so a handle
		// lookup works the same whichever program gShaderNow points to.
		for( int i = 0; i < SHADER_MAX; i++ ) {
			gShader[i] = new SLShader(vtxsrc, fragmentsrc[i]);
			gShader[i].setup();
			gShader[i].setHandle(SLShader.PROJ_MATRIX, "u_projMatrix");
			gShader[i].setHandle(SLShader.MODEL_MATRIX, "u_modelMatrix");
			gShader[i].setHandle(SLShader.VERTEX_ARRAY, "a_pos");
			gShader[i].setHandle(SLShader.COLOR, "a_color");
			gShader[i].setHandle(SLShader.TEXTURE_COORD, "a_texCoord");
			gShader[i].setHandle(SLShader.TEXTURE0, "s_texture0");
			gShader[i].setHandle(SLShader.FLAG_TEXTURE, "u_flag0");
			gShader[i].setHandle(SLShader.FLAG_ALPHA, "u_flag1");
		}

	}

	/**
	 * <b>【機能】</b> 終了処理<br>
	 * <b>【備考】</b>
	 */
	public static void Finalize() {
		// Releases what Initialize created. The null checks turn a second call into a no-op for
		// the text contexts, paints and shaders.
		if( gpTextContext[0] != null ) {
			SLFunc.ObjRelease(gpTextContext[0]);
			gpTextContext[0]	= null;
		}

		if( gpTextContext[1] != null ) {
			SLFunc.ObjRelease(gpTextContext[1]);
			gpTextContext[1]	= null;
		}

		for( int i = 0; i < 3; i++ ) {
			if( mPaint[i] != null ) {
				SLFunc.ObjRelease(mPaint[i]);
				mPaint[i] = null;
			}
		}

		gVtxData.release();

		for( int i = 0; i < SHADER_MAX; i++ ) {
			if( gShader[i] != null ) {
				SLFunc.ObjRelease(gShader[i]);
				gShader[i] = null;
			}
		}

		gClipVtxData.release();
	}

	/**
	 * <b>【機能】</b> クリッピング開始<br>
	 * <b>【備考】</b>
	 */
	public static void clipRect(float x, float y, float w, float h) {
		// Stencil testing stays on for everything drawn after this, until clearClip runs or Render
		// ends.
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);

		// checkRect finds a bit that already holds this rectangle, so a repeated clip does not
		// redraw the stencil.
		int idx = gClipObj[gBuffIdx].checkRect(x, y, w, h);
		if( idx == -1 ) {
			idx	= gClipObj[gBuffIdx].setRect(x, y, w, h);
			// With no free bit left, the whole stencil is cleared and bit 0 reused, which drops
			// every earlier clip of this frame.
			if( idx == -1 ) {
				GLES20.glStencilMask(0xff);
				GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
				idx	= 0;
			}

			GLES20.glStencilMask(1<<idx);

			// The quad must touch only the stencil. With depth func NEVER every fragment fails the
			// depth test, so no colour is written, yet the REPLACE op on depth fail still stores
			// the bit. Depth testing is switched on if needed, because with it off no fragment
			// fails and the quad would paint.
			GLES20.glDepthFunc(GLES20.GL_NEVER);
			boolean ck	= false;
			if( !GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST) ){
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				ck	= true;
			}
			GLES20.glDepthMask(false);
			// ALWAYS lets every fragment through the stencil test and REPLACE stores the reference
			// 1<<idx. The write mask set above keeps the other clips' bits intact.
			GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);

			float wh = w/2.0f;
			float hh = h/2.0f;
			// The corners go in strip order top-left, bottom-left, top-right, bottom-right, with y
			// negated to match the y-up projection.
			gClipVtxData.setV(0, new float[] {
				x,	  -y,		 0,
				x,	  -(y+h),	  0,
				x+w,	-y,		 0,
				x+w,	-(y+h),	  0,
				});

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			VertexPointer(3, gClipVtxData.vBuf);
			ColorPointer(4, gClipVtxData.cBuf);

			// The quad uses the current model matrix. During Render this is the slot's base
			// transform, including slot 0's default scale.
			UpdateModelMatrix();
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			GLES20.glDepthMask(true);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);

			// From here on, only pixels whose bit idx is set pass.
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);

			// Depth testing is turned off again only if this method turned it on.
			if( ck ){
				GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			}
		}else{
			// The rectangle is already in the stencil, so its bit is only selected again.
			GLES20.glStencilMask(1<<idx);
			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1<<idx, 1<<idx);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		}
	}

	/**
	 * <b>【機能】</b> クリッピング解除<br>
	 * <b>【備考】</b>
	 */
	public static void clearClip() {
		// This only disables the test. The bits stay in the stencil until Render clears it, so
		// clipRect can select them again.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
	}

	/**
	 * <b>【機能】</b> レンダリング開始<br>
	 * <b>【備考】</b>
	 */
	public static void RenderBegin() {
		// The vertex pool and the total count are reset only when slot 0 starts. Sub buffers are
		// recorded while slot 0's objects still point into the pool.
		if( gBuffIdx == 0 ) {
			gVtxData.reset();
			gStackCntAll = 0;
		}

		// Only this slot's list is cleared, and its transform, priority and render params return
		// to their defaults.
		gStackCnt[gBuffIdx] = 0;

		InitTransform();
		InitPriority();
		InitParam();
	}

	/**
	 * <b>【機能】</b> レンダリング終了<br>
	 * <b>【備考】</b>
	 */
	public static void RenderEnd() {
	}

	/**
	 * <b>【機能】</b> スタック内のオブジェクトをレンダリング<br>
	 * <b>【備考】</b>
	 */
	public static void Render() {
		// Runs once per Render, after the Draw calls of the slot have written into gVtxData.
		gVtxData.putData();

		float w = RENDER_WIDTH * SLFunc.GetDpiScale();
		float h = RENDER_HEIGHT * SLFunc.GetDpiScale();

		gProjMtx.identity();
		boolean is3D = (gRenderParam[gBuffIdx].isOn(RENDER_PARAM_3D));
		SLCamera pCamera = gCamera[gBuffIdx];

		float near = 1;

		if( is3D ) {
			// 3D
			SLVec3 pos = pCamera.getPos();
			float fovy = pCamera.getFovy();
			float aspect = w/h;
			float far= 65536;

			float x = w/2, y= h/2;

			// The viewport moves with the camera's x and y relative to the centre. With w 512 and
			// the camera at (256, 256) it starts at 0, 0.
			GLES20.glViewport((int)(-(x - pos.x)), (int)(-(y - pos.y)), (int)w, (int)h);
			if( gBuffIdx == 0 ) {
				// The near plane is the full width over tan(fovy/2), as the sub buffer's is with
				// CLIP_WIDTH. The later translate by near+240 places the z=0 plane 240 units
				// beyond it. The sub buffer uses CLIP_WIDTH and flips y, because render targets
				// are stored upside down relative to the screen.
				near = w/(float)Math.tan(fovy*0.5*3.141592653/180);
				// With fovy 90, tan 45° is 1, so near equals w. For w 512 the frustum spans ±256
				// at distance 512.
				gProjMtx.frustum(-x, x, -y, y, near, far);
			}else{
				near = CLIP_WIDTH/(float)Math.tan(fovy*0.5*3.141592653/180);
				gProjMtx.frustum(-x, x, y, -y, near, far);
			}

			gProjMtx.translate(0, 0,  -(near + 240));
		}else{

			// 2D
			GLES20.glViewport(0, 0, (int)w, (int)h);

			if( gBuffIdx == 0 ) {
				// Sub buffers swap bottom and top for the same reason as in the 3D path.
				gProjMtx.ortho(-w/2, w/2, -h/2, h/2, -100, 65536);
			}else{
				gProjMtx.ortho(-w/2, w/2, h/2, -h/2, -100, 65536);
			}
			// Moves the origin to the top-left corner. Draw calls negate y, so a point (x, y)
			// lands x to the right of it and y below it.
			gProjMtx.translate(-w/2, h/2, 0);
		}

		if( is3D ) {
			SLVec3 pos = pCamera.getPos();
			SLVec3 rot = pCamera.getRotate();

			// val multiplies both terms and cancels, so scale is (near+240)/near. For near 512
			// that is 752/512, about 1.47. The enlargement undoes the shrink of sitting 240 units
			// past the near plane, so z=0 content keeps its 2D pixel size.
			float val = SLMath.CosDeg(pCamera.getFovy()/2);

			float old = near*val;
			float now = (near + 240)*val;
			float scale = now/old;

			gProjMtx.scale(scale, scale, 1);
			gProjMtx.translate(0, 0, -pos.z);

			// Only the camera's x rotation is used.
			gProjMtx.rotate(rot.x, 1.0f, 0, 0);
			gProjMtx.translate(-pos.x, pos.y, 0);

			// 3D objects get no depth test and zz stays 0, so they are layered purely in list
			// order.
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}else{
			// In 2D, priority is encoded as depth. LEQUAL lets a later fragment at equal depth
			// still win.
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		}

		GLES20.glEnable(GLES20.GL_BLEND);

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The tracked state starts at default blend with depth and alpha test on, which matches
		// the GL state set here and below.
		int nowBlend = RENDER_PARAM_DEFAULT;
		boolean isDepthTest = true;
		boolean isAlphaTest = true;

		// Slot 0 draws to the default framebuffer, and a sub buffer draws to the framebuffer of
		// the bitmap given to SwapSubBuffer.
		if( gBuffIdx == 0 ){
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}else{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, gRenderBmp[gBuffIdx].getFrameBuffer());
		}
		float[] c = new float[4];
		gBgColor[gBuffIdx].conv(c);
		GLES20.glClearColor(c[0], c[1], c[2], c[3]);

		// Each Render starts with no clip and a zeroed stencil. The write mask is opened first so
		// that glClear reaches every stencil bit.
		gStencil[gBuffIdx]	= 0;
		gClipObj[gBuffIdx].clear();
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glStencilMask(0xff);
		GLES20.glClearStencil(0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// The frame starts on the alpha-test shader with FLG_ALPHA_TEST set. This matches the
		// initial isAlphaTest=true, so the first object does not force a switch.
		gShaderNow	= gShader[SHADER_ALPHA];
		gShaderNow.useProgram();
		// Only the position and colour arrays are enabled here. TexCoordPointer enables the UV
		// array when a textured object is drawn.
		final int[] list = {SLShader.VERTEX_ARRAY, SLShader.COLOR};
		for( int i = 0; i < list.length; i++ ) {
			int handle = gShaderNow.getHandle(list[i]);
			GLES20.glEnableVertexAttribArray(handle);
		}

		// Both flag copies are zeroed and then the alpha bit is set, so UpdateFlag sends the flags
		// to the program just selected.
		gGlFlag		= 0;
		gGlFlagOld	= 0;
		GLFlagOn(SLShader.FLG_ALPHA_TEST);
		UpdateFlag();

		// プロジェクションマトリックス設定
		UpdateProjMatrix();

		// The base matrix pushed here is popped at the end of Render. Each object pushes and pops
		// its own matrix on top of it.
		gModelMtx.identity();

		gModelMtx.pushMatrix();
		if( gBuffIdx == 0 ) {
			gModelMtx.scale(gDefaultScale.x, gDefaultScale.y, 1.0f);
		}

		float mx = 0;
		float my = 0;
		if( is3D ) {
			pCamera.getPos();
		}else{
			if( gBuffIdx == 0 ) {
				mx = CLIP_WIDTH;
				my = CLIP_HEIGHT;
			}else{
				mx = gRenderBmp[gBuffIdx].getWidth();
				my = gRenderBmp[gBuffIdx].getHeight();
			}
		}

		int nowType = SLStackObj.TYPE_NONE;
		int nowTex = 0;
		boolean ck;
		for( int i = 0; i < gStackCnt[gBuffIdx]; i++ ) {
			SLStackObj obj = gpStack[gBuffIdx][i];
			// ck means state tied to the object kind (texture binding, texture flag, line width)
			// must be set again. It is also forced on after BlendSubDraw, which changes that
			// state.
			ck = (obj.type != nowType ? true : false);

			// Example: pri 0 at list position 32 gives z = -61568 + 0 + 2 = -61566, and pri 1 adds
			// 128.
			float zz = -61568 + (obj.pri*PRIORITY_SIZE) + (i/16.0f);
			if( is3D ) {
				zz	= 0;
			}else{
				// GL depth testing is toggled only when the object's setting differs from the
				// current one. The flag being on while isDepthTest is true means testing must go
				// off.
				if( obj.flag.isOn(RENDER_PARAM_DEPTH_TEST_OFF) == isDepthTest ) {
					isDepthTest = (!obj.flag.isOn(RENDER_PARAM_DEPTH_TEST_OFF));

					if( isDepthTest ) {
						GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					}else{
						GLES20.glDisable(GLES20.GL_DEPTH_TEST);
					}
				}
			}

			// Turning the alpha test on or off swaps the whole program, since only the alpha
			// program can discard.
			if( obj.flag.isOn(RENDER_PARAM_ALPHA_TEST_OFF) == isAlphaTest ) {
				isAlphaTest = (!obj.flag.isOn(RENDER_PARAM_ALPHA_TEST_OFF));

				ChangeShader(isAlphaTest ? SHADER_ALPHA : SHADER_DEFAULT);

				if( isAlphaTest ) {
					GLFlagOn(SLShader.FLG_ALPHA_TEST);
				}else{
					GLFlagOff(SLShader.FLG_ALPHA_TEST);
				}
			}

			// Stack SUB and stack ADD both blend additively. ADD objects are drawn into a
			// framebuffer that BlendSubDraw has inverted, and leaving ADD mode inverts it back,
			// which turns the addition into a subtraction. Example: dst 0.8 and src 0.3 give
			// inverted 0.2, then 0.2 plus 0.3 is 0.5, and inverting again gives 0.5 = 0.8 - 0.3.
			if( obj.flag.isOn(RENDER_PARAM_BLEND_NONE) ) {
				if( nowBlend != RENDER_PARAM_BLEND_NONE ) {
					if( nowBlend == RENDER_PARAM_BLEND_ADD ) {
						BlendSubDraw();
						ck	= true;
					}

					GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
				}

				nowBlend	= RENDER_PARAM_BLEND_NONE;
			}else if( obj.flag.isOn(RENDER_PARAM_BLEND_SUB) ) {
				if( nowBlend != RENDER_PARAM_BLEND_SUB ) {
					if( nowBlend == RENDER_PARAM_BLEND_ADD ) {
						BlendSubDraw();
						ck	= true;
					}

					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}

				nowBlend	= RENDER_PARAM_BLEND_SUB;
			}else if( obj.flag.isOn(RENDER_PARAM_BLEND_ADD) ) {
				// Entering ADD mode inverts the framebuffer before the first such object.
				if( nowBlend != RENDER_PARAM_BLEND_ADD ) {
					BlendSubDraw();
					ck	= true;

					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
				}

				nowBlend	= RENDER_PARAM_BLEND_ADD;
			}else{
				if( nowBlend != RENDER_PARAM_DEFAULT ) {
					if( nowBlend == RENDER_PARAM_BLEND_ADD ) {
						BlendSubDraw();
						ck	= true;
					}

					GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				}

				nowBlend	= RENDER_PARAM_DEFAULT;
			}

			switch( obj.type ) {
			case	SLStackObj.TYPE_LINE:	// 線
			case	SLStackObj.TYPE_RECT:	// 矩形(線)
				{
					if( ck ) {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
						GLFlagOff(SLShader.FLG_TEXTURE);

						GLES20.glLineWidth(obj.fd[SLStackObj.FD_LINE_W]);
					}

					// Lines and outline rectangles use 2-component vertices, while the filled
					// shapes use 3.
					VertexPointer(2, obj.vtx);
					ColorPointer(4, obj.color);

					gModelMtx.pushMatrix();
					// Lines and outline rectangles carry no transform of their own. Only the
					// priority depth is applied.
					gModelMtx.translate(0, 0, zz);
					UpdateModelMatrix();

					// A rectangle is drawn as a loop through its 4 corners.
					if( obj.type == SLStackObj.TYPE_RECT ) GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
					else GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);

					gModelMtx.popMatrix();
				}
				break;

			case	SLStackObj.TYPE_FILL_RECT:	// 塗りつぶし矩形
			case	SLStackObj.TYPE_POLYGON:	// 多角形
				{
					if( ck ) {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
						GLFlagOff(SLShader.FLG_TEXTURE);
					}

					VertexPointer(3, obj.vtx);
					ColorPointer(4, obj.color);

					// Offset times |scale| places the pivot. For DrawFillRect(10, 20, 40, 30) at
					// scale 1 the centre goes to (30, -35), so the rectangle spans x 10..50 and
					// screen y 20..50. Scale and rotation act around that centre, and taking the
					// absolute value keeps a mirrored rectangle in the same place.
					float dx = obj.fd[SLStackObj.FD_OFS_X];
					float dy = obj.fd[SLStackObj.FD_OFS_Y];
					dx *= SLMath.Abs(obj.fd[SLStackObj.FD_SCALE_X]);
					dy *= SLMath.Abs(obj.fd[SLStackObj.FD_SCALE_Y]);

					gModelMtx.pushMatrix();
					gModelMtx.translate(obj.fd[SLStackObj.FD_TRANS_X] + dx, -(obj.fd[SLStackObj.FD_TRANS_Y] + dy), zz);
					gModelMtx.rotate(obj.fd[SLStackObj.FD_ROTATE_Z], 0, 0, -1);
					gModelMtx.scale(obj.fd[SLStackObj.FD_SCALE_X], obj.fd[SLStackObj.FD_SCALE_Y], 1);
					UpdateModelMatrix();

					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, obj.cnt);

					gModelMtx.popMatrix();
				}
				break;

			case	SLStackObj.TYPE_CLIP:	// クリッピング領域設定
				// fd[2..5] hold the rectangle given to setClipRect. The stencil is drawn at this
				// point of the list, so only later objects are clipped.
				clipRect(obj.fd[2], obj.fd[3], obj.fd[4], obj.fd[5]);
				break;

			case	SLStackObj.TYPE_CLIP_CLEAR:	// クリッピング解除
				clearClip();
				break;

			case	SLStackObj.TYPE_STRING:	// テキスト
			case	SLStackObj.TYPE_IMAGE:	// 画像
				{
					// After a kind change the texture is always rebound. Otherwise it is rebound
					// only when the texture name differs from the last one used.
					if( ck ) {
						GLFlagOn(SLShader.FLG_TEXTURE);
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
					}else{
						if( nowTex != obj.texName ) {
							GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
						}
					}

					float dx = obj.fd[SLStackObj.FD_OFS_X];
					float dy = obj.fd[SLStackObj.FD_OFS_Y];

					TexCoordPointer(2, obj.uv);
					VertexPointer(3, obj.vtx);
					ColorPointer(4, obj.color);

					dx *= SLMath.Abs(obj.fd[SLStackObj.FD_SCALE_X]);
					dy *= SLMath.Abs(obj.fd[SLStackObj.FD_SCALE_Y]);

					gModelMtx.pushMatrix();
					gModelMtx.translate(obj.fd[SLStackObj.FD_TRANS_X] + dx, -(obj.fd[SLStackObj.FD_TRANS_Y] + dy), zz);
					gModelMtx.rotate(obj.fd[SLStackObj.FD_ROTATE_Z], 0, 0, -1);
					gModelMtx.scale(obj.fd[SLStackObj.FD_SCALE_X], obj.fd[SLStackObj.FD_SCALE_Y], 1);
					UpdateModelMatrix();

					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, obj.cnt);

					gModelMtx.popMatrix();

					// nowTex records the bound texture so that filter entries and later images can
					// skip rebinding.
					nowTex	= obj.texName;
				}
				break;

			case	SLStackObj.TYPE_MAG_FILTER_NEAREST:	// フィルタ（NEAREST）
				{
					if( nowTex != obj.texName ) {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
					}
					// Sets the filter on the texture object itself, so it lasts into later frames
					// until another filter entry changes it.
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
					nowTex	= obj.texName;
				}
				break;

			case	SLStackObj.TYPE_MAG_FILTER_LINEAR:	// フィルタ（LINEAR）
				{
					if( nowTex != obj.texName ) {
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, obj.texName);
					}
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					nowTex	= obj.texName;
				}
				break;
			}

			nowType	= obj.type;
		}

		// A list that ends in ADD mode still has an inverted framebuffer, and one more inversion
		// restores it.
		if( nowBlend == RENDER_PARAM_BLEND_ADD ) {
			BlendSubDraw();
		}

		// Stencil testing never outlives a Render.
		clearClip();

		gModelMtx.popMatrix();
	}

	/**
	 * <b>【機能】</b> GLフラグ[Bit]のOn<br>
	 * <b>【備考】</b>
	 */
	public static final void GLFlagOn(int flag) {
		// The flags are sent at once, so the program they are meant for must already be in use.
		gGlFlag |= flag;
		UpdateFlag();
	}

	/**
	 * <b>【機能】</b> GLフラグ[Bit]のOff<br>
	 * <b>【備考】</b>
	 */
	public static final void GLFlagOff(int flag) {
		gGlFlag &= (~flag);
		UpdateFlag();
	}

	/**
	 * <b>【機能】</b> GLフラグを更新<br>
	 * <b>【備考】</b>
	 */
	public static final void UpdateFlag() {
		// The loop maps bit i to handle FLAG_TEXTURE + i. The code therefore relies on FLG_TEXTURE
		// being bit 0, FLG_ALPHA_TEST being bit 1, and FLAG_ALPHA following FLAG_TEXTURE. Both
		// uniforms are sent again whenever either bit changed.
		if( gGlFlag != gGlFlagOld ) {
			int diff = gGlFlag ^ gGlFlagOld;

			for( int i = 0; i < 2; i++ ) {
				boolean flag = ((gGlFlag&(1<<i)) != 0);
				int handle	= gShaderNow.getHandle(SLShader.FLAG_TEXTURE + i);
				GLES20.glUniform1i(handle, flag ? 1 : 0);
			}

			gGlFlagOld	= gGlFlag;
		}
	}

	/**
	 * <b>【機能】</b> テクスチャ座標バッファを設定<br>
	 * <b>【備考】</b>
	 */
	public static final void TexCoordPointer(int size, FloatBuffer uv) {
		// The UV array is enabled only for textured objects. A handle of -1 means the program
		// lacks the attribute, and the call is skipped.
		int handle	= gShaderNow.getHandle(SLShader.TEXTURE_COORD);
		if( handle != -1 ) {
			GLES20.glEnableVertexAttribArray(handle);
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, size*4, uv);
		}
	}

	/**
	 * <b>【機能】</b> 頂点座標バッファを設定<br>
	 * <b>【備考】</b>
	 */
	public static final void VertexPointer(int size, FloatBuffer vtx) {
		int handle	= gShaderNow.getHandle(SLShader.VERTEX_ARRAY);
		if( handle != -1 ) {
			// The stride is size floats of 4 bytes each, so the data must be tightly packed.
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, size*4, vtx);
		}
	}

	/**
	 * <b>【機能】</b> 頂点カラーバッファを設定<br>
	 * <b>【備考】</b>
	 */
	public static final void ColorPointer(int size, ByteBuffer color) {
		int handle	= gShaderNow.getHandle(SLShader.COLOR);
		if( handle != -1 ) {
			// Colours are passed as four unnormalised bytes per vertex, and the vertex shader
			// divides them by 255.
			GLES20.glVertexAttribPointer(handle, size, GLES20.GL_UNSIGNED_BYTE, false, size, color);
		}
	}

	/**
	 * <b>【機能】</b> Pointerのクリア<br>
	 * <b>【備考】</b>
	 */
	public static final void ResetPointer() {
		final int[] list = {SLShader.VERTEX_ARRAY, SLShader.TEXTURE_COORD, SLShader.COLOR, SLShader.TEXTURE0};

		for( int i = 0; i < list.length; i++ ) {
			int handle	= gShaderNow.getHandle(list[i]);
			if( handle != -1 ) {
				GLES20.glDisableVertexAttribArray(handle);
			}
		}
	}

	/**
	 * <b>【機能】</b> プロジェクションマトリックスの更新<br>
	 * <b>【備考】</b>
	 */
	public static final void UpdateProjMatrix() {
		// Sent only when a shader starts or changes, because the projection stays the same for the
		// whole Render.
		int handle	= gShaderNow.getHandle(SLShader.PROJ_MATRIX);
		if( handle != -1 ) {
			GLES20.glUniformMatrix4fv(handle, 1, false, gProjMtx.get(), 0);
		}
	}

	/**
	 * <b>【機能】</b> モデルマトリックスの更新<br>
	 * <b>【備考】</b>
	 */
	public static final void UpdateModelMatrix() {
		// Called before every draw, since each object pushes its own transform.
		int handle	= gShaderNow.getHandle(SLShader.MODEL_MATRIX);
		if( handle != -1 ) {
			GLES20.glUniformMatrix4fv(handle, 1, false, gModelMtx.get(), 0);
		}
	}

	/**
	 * <b>【機能】</b> シェーダーを変更<br>
	 * <b>【備考】</b>
	 */
	public static void ChangeShader(int no) {
		// Uniforms belong to a program, so a switch must send the projection and flags again. The
		// model matrix is sent before the next draw anyway.
		if( gShader[no] != gShaderNow ) {
			gShaderNow	= gShader[no];
			gShaderNow.useProgram();
			final int[] list = {SLShader.VERTEX_ARRAY, SLShader.COLOR};
			for( int i = 0; i < list.length; i++ ) {
				int handle = gShaderNow.getHandle(list[i]);
				GLES20.glEnableVertexAttribArray(handle);
			}

			// Zeroing the old copy makes UpdateFlag send the flags to the new program whenever any
			// bit is set.
			gGlFlagOld	= 0;
			UpdateFlag();

			// プロジェクションマトリックス設定
			UpdateProjMatrix();
		}
	}

	/**
	 * <b>【機能】</b> スタックへ追加<br>
	 * <b>【備考】</b>
	 */
	public static boolean AddStack(SLStackObj pStack) {
		// A full slot drops the object and returns false. The callers here ignore the result, and
		// the pooled object is still used up.
		if( gStackCnt[gBuffIdx] >= 1024 ) {
			return false;
		}

		// The stack's flags cross over: its SUB flag draws additively and its ADD flag
		// subtractively.
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_NONE) ) {
			pStack.flag.on(RENDER_PARAM_BLEND_NONE);
		}else if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_SUB) ) {
			pStack.flag.on(RENDER_PARAM_BLEND_ADD);
		}else if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_BLEND_ADD) ) {
			pStack.flag.on(RENDER_PARAM_BLEND_SUB);
		}

		// Depth and alpha test settings are copied as they stand when the object is queued, so
		// later Set calls leave queued objects as they were.
		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_DEPTH_TEST_OFF) ) {
			pStack.flag.on(RENDER_PARAM_DEPTH_TEST_OFF);
		}

		if( gRenderParam[gBuffIdx].isOn(RENDER_PARAM_ALPHA_TEST_OFF) ) {
			pStack.flag.on(RENDER_PARAM_ALPHA_TEST_OFF);
		}

		gpStack[gBuffIdx][gStackCnt[gBuffIdx]++] = pStack;
		gStackCntAll++;
		return true;
	}

	/**
	 * <b>【機能】</b> 描画パラメータを初期化<br>
	 * <b>【備考】</b>
	 */
	public static void InitParam() {
		gRenderParam[gBuffIdx].set(RENDER_PARAM_DEFAULT);
	}

	/**
	 * <b>【機能】</b> ブレンドをデフォルトに設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBlendDefault() {
		// This also turns blending back on, so it undoes SetBlend(false) as well.
		gRenderParam[gBuffIdx].off(RENDER_PARAM_BLEND_ADD);
		gRenderParam[gBuffIdx].off(RENDER_PARAM_BLEND_SUB);
		SetBlend(true);
	}

	/**
	 * <b>【機能】</b> ブレンドモードをADDに設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBlendAdd() {
		gRenderParam[gBuffIdx].on(RENDER_PARAM_BLEND_ADD);
		gRenderParam[gBuffIdx].off(RENDER_PARAM_BLEND_SUB);
	}

	/**
	 * <b>【機能】</b> ブレンドモードをSUBに設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBlendSub() {
		gRenderParam[gBuffIdx].on(RENDER_PARAM_BLEND_SUB);
		gRenderParam[gBuffIdx].off(RENDER_PARAM_BLEND_ADD);
	}

	/**
	 * <b>【機能】</b> ブレンド設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBlend(boolean flag) {
		// The flag is stored inverted, so passing false sets BLEND_NONE. SetDepthTest and
		// SetAlphaTest follow the same pattern.
		gRenderParam[gBuffIdx].setBool(RENDER_PARAM_BLEND_NONE, !flag);
	}

	/**
	 * <b>【機能】</b> デプステスト設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetDepthTest(boolean flag) {
		gRenderParam[gBuffIdx].setBool(RENDER_PARAM_DEPTH_TEST_OFF, !flag);
	}

	/**
	 * <b>【機能】</b> アルファテスト設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetAlphaTest(boolean flag) {
		gRenderParam[gBuffIdx].setBool(RENDER_PARAM_ALPHA_TEST_OFF, !flag);
	}

	/**
	 * <b>【機能】</b> ２Ｄ描画に設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetView2D() {
		gRenderParam[gBuffIdx].off(RENDER_PARAM_3D);
		gCamera[gBuffIdx]	= null;
	}

	/**
	 * <b>【機能】</b> ３Ｄ描画に設定<br>
	 * <b>【備考】</b>Cameraを指定しておく
	 */
	public static void SetView3D(SLCamera pCamera) {
		// Render reads this camera for the slot while the 3D bit is on. SetView2D drops the camera
		// reference.
		gRenderParam[gBuffIdx].on(RENDER_PARAM_3D);
		gCamera[gBuffIdx]	= pCamera;
	}

	/**
	 * <b>【機能】</b> 背景色を設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBGColor(int r, int g, int b) {
		gBgColor[gBuffIdx].set(r, g, b);
	}

	/**
	 * <b>【機能】</b> 背景色を設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBGColor(int color) {
		gBgColor[gBuffIdx].set(color);
	}

	/**
	 * <b>【機能】</b> 色データを設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetColor(int r, int g, int b, int a) {
		mPaint[gBuffIdx].setColor(r, g, b, a);
	}

	/**
	 * <b>【機能】</b> 色データを設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetColor(int color) {
		mPaint[gBuffIdx].setColor(color);
	}

	/**
	 * <b>【機能】</b> 太さとか設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetLineWidth(float linewidth) {
		// Stored in the slot's paint. DrawLine and DrawRect copy it into each object.
		mPaint[gBuffIdx].setStrokeWidth(linewidth);
	}

	/**
	 * <b>【機能】</b> 線描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawLine(float x1, float y1, float x2, float y2) {
		// Reserves one vertex block of 18 floats. A line uses 4 of those floats and 2 colours, and
		// setPos moves past the whole block.
		SLVtxData d = gVtxData.get(1);
		// Takes the next pooled object and resets it before filling it.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();

		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		for( int i = 0; i < 2; i++ ) {
			d.setColor(i, mPaint[gBuffIdx].getColor());
		}

		// y is negated because the projection has y up, while callers pass y growing downward.
		d.vtx[d.sV + 0] = x1;
		d.vtx[d.sV + 1] = -y1;
		d.vtx[d.sV + 2] = x2;
		d.vtx[d.sV + 3] = -y2;
		d.setPos(d.sV + 18);
		obj.type = SLStackObj.TYPE_LINE;
		obj.vtx	= d.getVBuf();
		obj.pri	= (short)(gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);
		obj.color = d.getCBuf();
		obj.fd[SLStackObj.FD_LINE_W] = mPaint[gBuffIdx].getStrokeWidth();

		AddStack(obj);
	}


	/**
	 * <b>【機能】</b> 線描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawLine(float x1, float y1, float x2, float y2, int color) {
		// The paint colour is saved, the given colour is used for this draw, and the saved colour
		// is restored. The slot's colour is therefore unchanged afterwards, and the other colour
		// overloads work the same way.
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawLine(x1, y1, x2, y2);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 線描画（拡張）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawLineEx(float x1, float y1, float x2, float y2, float linewidth) {
	}

	/**
	 * <b>【機能】</b> 線描画（拡張）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawLineEx(float x1, float y1, float x2, float y2, int color, float linewidth) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawLineEx(x1, y1, x2, y2, linewidth);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 線描画（矩形）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawRect(float x, float y, float w, float h) {
		SLVtxData d = gVtxData.get(1);
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();

		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		// The corners in drawing order, with y negated as in DrawLine.
		float[] corner = { x, -y, x + w, -y, x + w, -(y + h), x, -(y + h) };
		System.arraycopy(corner, 0, d.vtx, d.sV, corner.length);
		d.setPos(d.sV + 18);
		obj.vtx	= d.getVBuf();

		obj.type = SLStackObj.TYPE_RECT;
		obj.pri = (short)(gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);
		obj.fd[2] = x;
		obj.fd[3] = y;
		obj.fd[4] = w;
		obj.fd[5] = h;
		obj.fd[SLStackObj.FD_LINE_W] = mPaint[gBuffIdx].getStrokeWidth();
		obj.color = d.getCBuf();

		// Every one of the four corners gets the paint colour.
		for( int i = 0; i < 4; i++ ) {
			d.setColor(i, mPaint[gBuffIdx].getColor());
		}

		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> 線描画（矩形）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawRect(float x, float y, float w, float h, int color) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawRect(x, y, w, h);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 線描画（拡張）（矩形）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawRectEx(float x, float y, float w, float h, float linewidth) {
		SetLineWidth(linewidth);
		DrawRect(x, y, w, h);
	}

	/**
	 * <b>【機能】</b> 線描画（拡張）（矩形）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawRectEx(float x, float y, float w, float h, int color, float linewidth) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawRectEx(x, y, w, h, linewidth);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 矩形塗りつぶし描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawFillRect(float x, float y, float ofsx, float ofsy, SLStackData[] istack, int cnt) {
		// Nothing is queued when cnt is 0 or less.
		if( cnt > 0 ) {
			// Reserves cnt blocks, one per rectangle.
			SLVtxData data = gVtxData.get(cnt);
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();

			if( ++gpStackListCnt >= 1024 ) {
				gpStackListCnt = 0;
			}

			SetVtxData(null, ofsx, ofsy, istack, data, cnt);

			obj.vtx = data.getVBuf();
			obj.uv = data.getUBuf();
			obj.color = data.getCBuf();
			// Six vertices per rectangle, minus the last two, which would only link to a following
			// rectangle. For cnt 2 that gives 10 vertices: a0 a1 a2 a3 a3 b0 b0 b1 b2 b3.
			obj.cnt = (short)(cnt*6 - 2);
			obj.type = SLStackObj.TYPE_FILL_RECT;
			// SetVtxData subtracts the offset from each vertex, and Render adds it back times
			// |scale|, which makes (ofsx, ofsy) the pivot for scale and rotation.
			obj.fd[SLStackObj.FD_OFS_X] = ofsx;
			obj.fd[SLStackObj.FD_OFS_Y] = ofsy;
			obj.fd[SLStackObj.FD_TRANS_X] = x;
			obj.fd[SLStackObj.FD_TRANS_Y] = y;
			obj.fd[SLStackObj.FD_SCALE_X] = gTransScale[gBuffIdx].x;
			obj.fd[SLStackObj.FD_SCALE_Y] = gTransScale[gBuffIdx].y;
			obj.fd[SLStackObj.FD_ROTATE_Z] = gTransRotate[gBuffIdx];

			AddStack(obj);
		}
	}



	/**
	 * <b>【機能】</b> 矩形塗りつぶし描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawFillRect(float x, float y, float w, float h) {
		SLVtxData d = gVtxData.get(1);
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();

		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		obj.type = SLStackObj.TYPE_FILL_RECT;
		obj.vtx	= d.getVBuf();

		// Builds a w by h quad centred on the origin. The half sizes go into FD_OFS so that Render
		// moves its top-left corner to (x, y).
		float ww = w/2.0f;
		float hh = h/2.0f;

		d.vtx[d.sV + 0] = -ww;
		d.vtx[d.sV + 1] = hh;
		d.vtx[d.sV + 2] = 0;

		d.vtx[d.sV + 3] = -ww;
		d.vtx[d.sV + 4] = -hh;
		d.vtx[d.sV + 5] = 0;

		d.vtx[d.sV + 6] = ww;
		d.vtx[d.sV + 7] = hh;
		d.vtx[d.sV + 8] = 0;

		d.vtx[d.sV + 9] = ww;
		d.vtx[d.sV + 10] = -hh;
		d.vtx[d.sV + 11] = 0;

		d.setPos(d.sV + 18);
		obj.pri = (short)(gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);

		obj.fd[SLStackObj.FD_OFS_X] = ww;
		obj.fd[SLStackObj.FD_OFS_Y] = hh;

		obj.fd[SLStackObj.FD_TRANS_X] = x;
		obj.fd[SLStackObj.FD_TRANS_Y] = y;
		obj.fd[SLStackObj.FD_SCALE_X] = gTransScale[gBuffIdx].x;
		obj.fd[SLStackObj.FD_SCALE_Y] = gTransScale[gBuffIdx].y;
		obj.fd[SLStackObj.FD_ROTATE_Z] = gTransRotate[gBuffIdx];
		obj.color = d.getCBuf();

		for( int i = 0; i< 4; i++ ) {
			d.setColor(i, mPaint[gBuffIdx].getColor());
		}

		AddStack(obj);
	}



	/**
	 * <b>【機能】</b> 矩形塗りつぶし描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawFillRect(float x, float y, float w, float h, int color) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawFillRect(x, y, w, h);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 矩形塗りつぶし描画（拡張）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawFillRectEx(float x, float y, float w, float h, float linewidth) {
		SetLineWidth(linewidth);
		DrawFillRect(x, y, w, h);
	}

	/**
	 * <b>【機能】</b> 矩形塗りつぶし描画（拡張）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawFillRectEx(float x, float y, float w, float h, int color, float linewidth) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawFillRectEx(x, y, w, h, linewidth);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> 多角形描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawPolygon(float[] px, float[] py, int cnt) {
		// Fewer than 3 points cannot form a triangle, so nothing is queued.
		if( cnt < 3 ){
			return;
		}

		// cnt is rounded up to whole 6-vertex blocks, so 7 points take 2 blocks.
		SLVtxData d = gVtxData.get((cnt + 5)/6);
		SLColor col = mPaint[gBuffIdx].getColor();

		byte r = (byte)(col.r & 0xff);
		byte g = (byte)(col.g & 0xff);
		byte b = (byte)(col.b & 0xff);
		byte a = (byte)(col.a & 0xff);

		float zz = 0.0f;

		float[]  vtx = d.vtx;
		int	   sv	= d.sV;
		byte[]   color = d.color;
		int	   sc	= d.sC;

		for( int i = 0; i < cnt; i++ ) {
			int j;

			// 両端から交互に頂点を取り、トライアングルストリップの順に並べる
			if( i % 2 == 0 ) {
				// For 5 points the order is 0, 4, 1, 3, 2. As a strip this covers a convex outline
				// with the triangles (0,4,1), (4,1,3) and (1,3,2).
				j = i / 2;
			}else{
				j = cnt - 1 - i/2;
			}

			vtx[sv + 0] = px[j] ;
			vtx[sv + 1] = -py[j];
			vtx[sv + 2] = zz;
			sv	+= 3;

			for( j = 0; j < 4; j++ ) {
				color[sc + 0] = r;
				color[sc + 1] = g;
				color[sc + 2] = b;
				color[sc + 3] = a;
				sc	+= 4;
			}
		}

		d.setPos(d.sV + d.max*18);

		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();

		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}
		obj.type	= SLStackObj.TYPE_POLYGON;
		obj.vtx		= d.getVBuf();
		obj.color	= d.getCBuf();
		obj.pri		= (short)(gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);

		obj.fd[SLStackObj.FD_OFS_X] = 0;
		obj.fd[SLStackObj.FD_OFS_Y] = 0;
		// The points are absolute, so translation and offset are zero and scale and rotation act
		// around the origin.
		obj.fd[SLStackObj.FD_TRANS_X] = 0;
		obj.fd[SLStackObj.FD_TRANS_Y] = 0;
		obj.fd[SLStackObj.FD_SCALE_X] = gTransScale[gBuffIdx].x;
		obj.fd[SLStackObj.FD_SCALE_Y] = gTransScale[gBuffIdx].y;
		obj.fd[SLStackObj.FD_ROTATE_Z] = gTransRotate[gBuffIdx];
		obj.cnt	= (short)cnt;
		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> 多角形描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawPolygon(float[] px, float[] py, int cnt, int color) {
		int c = mPaint[gBuffIdx].getColor().color;

		SetColor(color);
		DrawPolygon(px, py, cnt);

		SetColor(c);
	}

	/**
	 * <b>【機能】</b> テキストサイズ設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetTextSize(float size) {
		mPaint[gBuffIdx].setTextSize(size);
	}

	/**
	 * <b>【機能】</b> テキスト描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawText(String str, float x, float y) {
		// The choice is made from the slot paint's text size: the 32 context above 16, otherwise
		// the 16 one.
		int no = (mPaint[gBuffIdx].getTextSize() > 16.0f ? 1 : 0);
		gpTextContext[no].drawString(str, x, y, mPaint[gBuffIdx]);
	}

	/**
	 * <b>【機能】</b> テキスト描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawText(String str, float x, float y, SLPaint pPaint) {
		// The context is chosen by the slot paint's size, not by pPaint's size.
		int no = (mPaint[gBuffIdx].getTextSize() > 16.0f ? 1 : 0);
		gpTextContext[no].drawString(str, x, y, pPaint);
	}

	/**
	 * <b>【機能】</b> テキスト描画（拡張）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawTextEx(String str, float x, float y, float ofs, SLPaint pPaint) {
		int no = (mPaint[gBuffIdx].getTextSize() > 16.0f ? 1 : 0);
		gpTextContext[no].drawString(str, x, y, true, ofs, pPaint);
	}

	/**
	 * <b>【機能】</b> スタックに描画情報をセット（テキスト用）<br>
	 * <b>【備考】</b>
	 */
	public static void SetTextStack(SLStackObj pStack, SLBitmap img, float x, float y, float cx, float cy, float w, float h) {
		// Reserves a block for UV and colour. SetImageStack then reserves its own block and points
		// the object at that one.
		SLVtxData	d = gVtxData.get(1);

		pStack.uv	= d.getUBuf();
		pStack.color = d.getCBuf();

		SetImageStack(pStack,
			img, x, y, cx, cy, w, h,
			gTransScale[gBuffIdx].x, gTransScale[gBuffIdx].y, gTransRotate[gBuffIdx],
			mPaint[gBuffIdx].getColor().a, gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);

		// Set after SetImageStack, which writes TYPE_IMAGE. Render handles both types the same
		// way.
		pStack.type	= SLStackObj.TYPE_STRING;
		pStack.alphaTest	= 0;
	}

	/**
	 * <b>【機能】</b> スタックに描画情報をセット（画像描画用）<br>
	 * <b>【備考】</b>
	 */
	public static void SetImageStack(SLStackObj pStack, SLBitmap img, float x, float y, float cx, float cy, float w, float h, float scalex, float scaley, float rotate, int alpha, int priority) {
		// A null pStack is ignored, and img must not be null.
		if( pStack != null ) {
			float iw = img.getTexWidth();
			float ih = img.getTexHeight();

			// A negative width or height means the whole image.
			if( w < 0 ) {
				w = img.getWidth();
			}

			if( h < 0 ) {
				h = img.getHeight();
			}

			// The region is clipped to the texture. With a 256-wide texture, cx 200 and w 100, w
			// becomes 56.
			if( cx + w > iw ) {
				w = iw - cx;
			}

			if( cy + h > ih ) {
				h = ih - cy;
			}

			float sizeW = w;
			float sizeH = h;

			SLVtxData	d = gVtxData.get(1);

			pStack.type	= SLStackObj.TYPE_IMAGE;

			float[] vtx = d.vtx;
			int sv = d.sV;

			// The same centred quad as DrawFillRect, with the half sizes as the pivot offset.
			float ww = sizeW / 2.0f;
			float hh = sizeH / 2.0f;

			vtx[sv + 0]  = -ww;
			vtx[sv + 1]  = hh;
			vtx[sv + 2]  = 0;

			vtx[sv + 3]  = -ww;
			vtx[sv + 4]  = -hh;
			vtx[sv + 5]  = 0;

			vtx[sv + 6]  = ww;
			vtx[sv + 7]  = hh;
			vtx[sv + 8]  = 0;

			vtx[sv + 9]  = ww;
			vtx[sv + 10] = -hh;
			vtx[sv + 11] = 0;

			d.setPos(sv + 18);

			pStack.fd[SLStackObj.FD_OFS_X] = ww;
			pStack.fd[SLStackObj.FD_OFS_Y] = hh;

////////////////
			byte[] pal = d.color;
			int sc = d.sC;

			// The vertex colour is white with the given alpha, so the texture's colour passes
			// through and only its opacity is scaled.
			for( int i = 0; i < 4; i++ ) {
				pal[sc + 0] = (byte)0xff;
				pal[sc + 1] = (byte)0xff;
				pal[sc + 2] = (byte)0xff;
				pal[sc + 3] = (byte)alpha;
				sc += 4;
			}

			pStack.pri	= (short)priority;

			pStack.alphaTest	= (byte)(alpha <= 0 ? 0 : alpha-1);
////////////////
			ww = 1.0f/(4.0f*iw);
			hh = 1.0f/(4.0f*ih);

			int n = 0;
			float[] uv = d.uv;
			int su = d.sU;

			// The UV order matches the corners: top-left, bottom-left, top-right, bottom-right.
			// Entries 3 and 4 reuse values already written.
			uv[su + (n++)] = cx/iw + ww;		/* 1 */
			uv[su + (n++)] = cy/ih + hh;
			uv[su + (n++)] = uv[su +0];			/* 2 */
			uv[su + (n++)] = (cy + h)/ih - hh;
			uv[su + (n++)] = (cx + w)/iw - ww;	/* 3 */
			uv[su + (n++)] = uv[su +1];
			uv[su + (n++)] = uv[su +4];			/* 4 */
			uv[su + (n++)] = uv[su +3];

			pStack.vtx	= d.getVBuf();
			pStack.uv	= d.getUBuf();
			pStack.color = d.getCBuf();

			pStack.fd[SLStackObj.FD_TRANS_X] = x;
			pStack.fd[SLStackObj.FD_TRANS_Y] = y;
			pStack.fd[SLStackObj.FD_SCALE_X] = scalex;
			pStack.fd[SLStackObj.FD_SCALE_Y] = scaley;
			pStack.fd[SLStackObj.FD_ROTATE_Z] = rotate;

			// Render binds this texture for the object.
			pStack.texName	= img.getTexName();
		}
	}

	/**
	 * <b>【機能】</b> 描画頂点／色セット<br>
	 * <b>【備考】</b>
	 */
	public static void SetVtxData(SLBitmap img, float ofsx, float ofsy, SLStackData[] istack, SLVtxData vdata, int cnt) {
		SLVtxData	d = vdata;

		int sv  = d.sV;
		int sc  = d.sC;

		float[] vtx = d.vtx;
		byte[] col	= d.color;

		int n	= 0;
		int un	= 0;
		int cn	= 0;

		for( int i =0; i < cnt;	i++ ) {
			int nn		= n;
			float w		= istack[i].w;
			float h		= istack[i].h;

			float cx	= istack[i].cx;
			float cy	= istack[i].cy;

			float dw	= istack[i].dw;
			float dh	= istack[i].dh;

			// A draw size of 0 means the source size, so the rectangle is not scaled.
			if( dw == 0.0f ) {
				dw	= w;
			}

			if( dh == 0.0f ) {
				dh	= h;
			}

			// Each rectangle's base priority plus its own pri is baked into its vertex z.
			float zz	= ((gBasePriority[gBuffIdx] + istack[i].pri) * PRIORITY_SIZE);

			// The corners are top-left, then bottom-left dh below it, top-right dw across, and
			// bottom-right built from those two, all offset by -ofsx and +ofsy. The fifth vertex
			// repeats the bottom-right corner.
			vtx[sv + (n++)]	= istack[i].x - ofsx;
			vtx[sv + (n++)]	= -istack[i].y + ofsy;
			vtx[sv + (n++)]	= zz;

			vtx[sv + (n++)]	= vtx[sv + nn + 0];
			vtx[sv + (n++)]	= vtx[sv + nn + 1] - dh;
			vtx[sv + (n++)]	= zz;

			vtx[sv + (n++)]	= vtx[sv + nn + 0] + dw;
			vtx[sv + (n++)]	= vtx[sv + nn + 1];
			vtx[sv + (n++)]	= zz;

			vtx[sv + (n++)]	= vtx[sv + nn + 6];
			vtx[sv + (n++)]	= vtx[sv + nn + 4];
			vtx[sv + (n++)]	= zz;

			vtx[sv + (n++)]	= vtx[sv + nn + 9];
			vtx[sv + (n++)]	= vtx[sv + nn + 10];
			vtx[sv + (n++)]	= zz;

			// 前の矩形との間を縮退三角形でつなぐ
			if( i > 0 ) {
				// The sixth slot of the previous rectangle takes this rectangle's first vertex.
				// The strip then runs a3, a3, b0, b0, b1, and every joining triangle has zero
				// area.
				vtx[sv + nn - 3]	= vtx[sv + nn + 0];
				vtx[sv + nn - 2]	= vtx[sv + nn + 1];
				vtx[sv + nn - 1]	= vtx[sv + nn + 2];
			}

			// Skips the sixth slot, which the next rectangle fills.
			n+= 3;

			SLColor color = istack[i].color;
			for( int j = 0; j < 4; j++ ) {
				col[sc + cn + 0] = (byte)(color.r & 0xff);
				col[sc + cn + 1] = (byte)(color.g & 0xff);
				col[sc + cn + 2] = (byte)(color.b & 0xff);
				col[sc + cn + 3] = (byte)(color.a & 0xff);
				cn	+= 4;
			}

			// The two joining vertices get no colour. Their triangles have no area, so their
			// colour never shows.
			cn	+= 4*2;
		}

		// Without an image, as for filled rectangles, no UVs are written.
		if( img != null ) {
			float[] uv	= d.uv;
			int	su	= d.sU;

			float iw = img.getTexWidth();
			float ih = img.getTexHeight();

			float ww = 1.0f/(4.0f*iw);
			float hh = 1.0f/(4.0f*ih);

			for( int i = 0; i < cnt; i++ ) {
				float w = istack[i].w;
				float h = istack[i].h;

				float cx = istack[i].cx;
				float cy = istack[i].cy;
				int unn = un;

				uv[su + (un++)] = cx/iw + ww;	/* 1 */
				uv[su + (un++)] = cy/ih + hh;

				uv[su + (un++)] = uv[su + unn +0];	/* 2 */
				uv[su + (un++)] = (cy + h)/ih - hh;

				uv[su + (un++)] = (cx + w)/iw - ww;	/* 3 */
				uv[su + (un++)] = uv[su + unn +1];

				uv[su + (un++)] = uv[su + unn +4];	/* 4 */
				uv[su + (un++)] = uv[su + unn +3];

				// Eight UV floats per rectangle plus four skipped keep the UV blocks aligned with
				// the 6-vertex blocks.
				un	+= 4;
			}
		}

		// Advances the pool past all cnt blocks of 18 floats.
		d.setPos(d.sV + cnt*18);
	}

	/**
	 * <b>【機能】</b> 画像描画処理（頂点バッファ設定）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawImage(SLBitmap img, float x, float y, float ofsx, float ofsy, SLStackData[] istack, int cnt) {
		if( cnt > 0 ) {
			SLVtxData data = gVtxData.get(cnt);

			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();

			if( ++gpStackListCnt >= 1024 ) {
				gpStackListCnt = 0;
			}

			SetVtxData(img, ofsx, ofsy, istack, data, cnt);

			obj.vtx		= data.getVBuf();
			obj.uv		= data.getUBuf();
			obj.color	= data.getCBuf();
			obj.cnt		= (short)(cnt*6 - 2);
			obj.type	= SLStackObj.TYPE_IMAGE;
			obj.fd[SLStackObj.FD_OFS_X]	= ofsx;
			obj.fd[SLStackObj.FD_OFS_Y]	= ofsy;

			obj.fd[SLStackObj.FD_TRANS_X]	= x;
			obj.fd[SLStackObj.FD_TRANS_Y]	= y;
			obj.fd[SLStackObj.FD_SCALE_X]	= gTransScale[gBuffIdx].x;
			obj.fd[SLStackObj.FD_SCALE_Y]	= gTransScale[gBuffIdx].y;
			obj.fd[SLStackObj.FD_ROTATE_Z]	= gTransRotate[gBuffIdx];
			obj.texName	= img.getTexName();

			AddStack(obj);
		}
	}

	/**
	 * <b>【機能】</b> 画像表示（TextureRegion）<br>
	 * <b>【備考】</b>
	 */
	public static void DrawImage(SLBitmap img, float x, float y, float cx, float cy, float w, float h) {
		// A null image or a width or height of 0 queues nothing. Negative sizes still pass and
		// mean the full image.
		if( img != null && w != 0 && h != 0 ) {
			SLStackObj obj = gpStackList[gpStackListCnt];
			obj.init();

			if( ++gpStackListCnt >= 1024 ) {
				gpStackListCnt = 0;
			}

			SetImageStack(
				obj,
				img,
				x, y,
				cx, cy,
				w, h,
				gTransScale[gBuffIdx].x, gTransScale[gBuffIdx].y, gTransRotate[gBuffIdx],
				mPaint[gBuffIdx].getColor().a, gBasePriority[gBuffIdx] + gPriority[gBuffIdx]);

			AddStack(obj);
		}
	}


	/**
	 * <b>【機能】</b> 画像描画<br>
	 * <b>【備考】</b>
	 */
	public static void DrawImage(SLBitmap img, float x, float y) {
		// Sizes of -1 select the whole image from its top-left corner.
		DrawImage(img, x, y, 0, 0, -1, -1);
	}


	/**
	 * <b>【機能】</b> トランスフォームをリセット<br>
	 * <b>【備考】</b>
	 */
	public static void InitTransform() {
		gTransScale[gBuffIdx].set(1, 1);
		gTransRotate[gBuffIdx] = 0;
	}


	/**
	 * <b>【機能】</b> 拡大／縮小<br>
	 * <b>【備考】</b>
	 */
	public static void SetScale(float scalew, float scaleh) {
		gTransScale[gBuffIdx].set(scalew, scaleh);
	}

	/**
	 * <b>【機能】</b> 回転<br>
	 * <b>【備考】</b>
	 */
	public static void SetRotate(float rot) {
		gTransRotate[gBuffIdx] = rot;
	}

	/**
	 * <b>【機能】</b> 回転／拡大／縮小を設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetTransform(float scalew, float scaleh, float rot) {
		gTransScale[gBuffIdx].set(scalew, scaleh);
		gTransRotate[gBuffIdx] = rot;
	}

	/**
	 * <b>【機能】</b> プライオリティを設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetPriority(int pri) {
		// Values outside -255..255 are ignored, and the old priority is kept.
		if( pri <= 255 && pri >= -255 ) {
			gPriority[gBuffIdx] = pri;
		}
	}

	/**
	 * <b>【機能】</b> 基準プライオリティを設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetBasePriority(int pri) {
		// Levels 0..7 become 0, 64, and so on up to 448, and other values are ignored.
		if( pri >= 0 && pri < 8 ) {
			gBasePriority[gBuffIdx] = pri << 6;
		}
	}


	/**
	 * <b>【機能】</b> Z位置を取得<br>
	 * <b>【備考】</b>
	 */
	public static int GetPriorityZ() {
		// Example: base level 2 is 128, and with priority 10 this gives (128 + 10) * 128 = 17664.
		return ((gBasePriority[gBuffIdx] + gPriority[gBuffIdx]) * PRIORITY_SIZE);
	}


	/**
	 * <b>【機能】</b> プライオリティを初期化<br>
	 * <b>【備考】</b>
	 */
	public static void InitPriority() {
		gPriority[gBuffIdx]	= 0;
		gBasePriority[gBuffIdx]	= 0;
	}

	/**
	 * <b>【機能】</b> クリッピング領域設定<br>
	 * <b>【備考】</b>
	 */
	public static void setClipRect(float x, float y, float w, float h) {
		// The clip is queued rather than applied, so it takes effect at its place in the list
		// during Render.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		obj.type		= SLStackObj.TYPE_CLIP;
		obj.fd[2] = x;
		obj.fd[3] = y;
		obj.fd[4] = w;
		obj.fd[5] = h;

		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> クリッピング領域設定解除<br>
	 * <b>【備考】</b>
	 */
	public static void clearClipRect() {
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		obj.type		= SLStackObj.TYPE_CLIP_CLEAR;

		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> フィルタ設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetNearest(SLBitmap pBmp) {
		// Queues a filter change for pBmp's texture, applied at this point of the list. The filter
		// then stays on the texture.
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		obj.type	= SLStackObj.TYPE_MAG_FILTER_NEAREST;
		obj.texName	= pBmp.getTexName();

		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> フィルタ設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetLinear(SLBitmap pBmp) {
		SLStackObj obj = gpStackList[gpStackListCnt];
		obj.init();
		if( ++gpStackListCnt >= 1024 ) {
			gpStackListCnt = 0;
		}

		obj.type	= SLStackObj.TYPE_MAG_FILTER_LINEAR;
		obj.texName	= pBmp.getTexName();

		AddStack(obj);
	}

	/**
	 * <b>【機能】</b> サブバッファの切り替え<br>
	 * <b>【備考】</b>
	 */
	public static boolean SwapSubBuffer(SLBitmap pDstBmp) {
		// At most two sub buffers can be nested, so this returns false when already in slot 2.
		if( gBuffIdx >= 2 ) {
			return false;
		}

		gBuffIdx++;

		// RenderBegin runs with the new index, so only the new slot's list and settings are reset.
		// The shared vertex pool keeps the outer slot's data.
		RenderBegin();
		gRenderBmp[gBuffIdx]	= pDstBmp;

		return true;
	}

	/**
	 * <b>【機能】</b> サブバッファの元に戻す<br>
	 * <b>【備考】</b>
	 */
	public static void SwapReset() {
		// Draws the current slot's list to its target, then returns to the outer slot, whose list
		// is intact. At slot 0 it renders slot 0 and stays there.
		RenderEnd();
		Render();

		if( gBuffIdx > 0 ) {
			gBuffIdx--;
		}
	}

	/**
	 * <b>【機能】</b> スケールを設定<br>
	 * <b>【備考】</b>
	 */
	public static void SetDefaultScale(float scale) {
		gDefaultScale.set(scale, scale);
	}

	/**
	 * Draws a white quad over the whole render area with blend (1 - dst) * src + 0. With src at
	 * 1.0 this replaces every pixel by its inverse, and Render uses two such passes around ADD
	 * objects to subtract. The quad also replaces the vertex pointers and unbinds the texture.
	 */
	private static void BlendSubDraw() {
		float w = RENDER_WIDTH * SLFunc.GetDpiScale();
		float h = RENDER_HEIGHT * SLFunc.GetDpiScale();

		// Texturing is off so the quad's colour is exactly the white of gClipVtxData.
		GLFlagOff(SLShader.FLG_TEXTURE);
		GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_ZERO);

		float x = 0;
		float y = 0;

		gClipVtxData.setV(0, new float[] {
			x,	  -y,		 0,
			x,	  -(y+h),	  0,
			x+w,	-y,		 0,
			x+w,	-(y+h),	  0,
			});
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		VertexPointer(3, gClipVtxData.vBuf);
		ColorPointer(4, gClipVtxData.cBuf);

		UpdateModelMatrix();
		// The quad writes no depth, so it hides nothing drawn after it.
		GLES20.glDepthMask(false);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDepthMask(true);
	}
}
