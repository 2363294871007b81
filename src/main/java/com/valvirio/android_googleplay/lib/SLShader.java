/*
 * Wraps one GLES20 program built from two source strings. setup deletes any earlier GL objects,
 * compiles both shaders and links them; useProgram binds the result. setHandle stores an attribute
 * or uniform location in a slot chosen by the index constants, and getHandle reads it back. GLES20
 * calls need a current GL context on the calling thread.
 */
package com.valvirio.android_googleplay.lib;

import android.opengl.GLES20;

class SLShader extends SLObject
{
	/**
	 * Location slots, indexed by PROJ_MATRIX through FLAG_ALPHA.
	 */
	protected int[] mHandle = new int[HANDLE_MAX];

	protected int mProgram;
	protected int mVertexShader;
	protected int mFragmentShader;

	protected String mVertexShaderSource;
	protected String mFragmentShaderSource;


	/**
	 * The value glGet*Location returns when a name is not found.
	 */
	public static final int NONE = -1;

	public static final int PROJ_MATRIX  = 0;
	public static final int MODEL_MATRIX = 1;
	public static final int VERTEX_ARRAY = 2;
	public static final int TEXTURE_COORD= 3;
	public static final int COLOR        = 4;

	public static final int TEXTURE0	 = 5;
	public static final int HANDLE_MAX   = 8;


	//定数

	//フラグ
	public static final int FLG_TEXTURE    = (1 << 0);
	/**
	 * FLG_* are bit masks to combine in one int; FLAG_* below are slot indices.
	 */
	public static final int FLG_ALPHA_TEST = (1 << 1);


	//セット
	public static final int FLAG_TEXTURE   = 6;
	/**
	 * Slots 6 and 7 of mHandle, after TEXTURE0 at 5.
	 */
	public static final int FLAG_ALPHA     = 7;


	//コンストラクタ
	public SLShader(String vtxSrc, String fragmentSrc){
		mVertexShaderSource = vtxSrc;
		mFragmentShaderSource = fragmentSrc;
	}


	//************************************************
	//初期化

	private void init(){
		int i;

		for(i=0; i<HANDLE_MAX; ++i){
			mHandle[i] = 0;
		}

		mProgram = mVertexShader = mFragmentShader = 0;
	}


	//************************************************
	//*

	public void release(){
		super.release();

		// glDelete* ignores 0, so setup can call this before anything was created.
		GLES20.glDeleteProgram(mProgram);
		GLES20.glDeleteShader(mVertexShader);
		GLES20.glDeleteShader(mFragmentShader);

		init();
	}


	//************************************************
	//セットアップ

	public void setup(){
		// Releasing first means running setup again replaces the old objects instead of adding to
		// them.
		release();

		mVertexShader  = LoadShader(GLES20.GL_VERTEX_SHADER, mVertexShaderSource);
		mFragmentShader= LoadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShaderSource);

		mProgram = CreateProgram(mVertexShader, mFragmentShader);
	}


	//************************************************
	//シェーダ利用

	public void useProgram(){
		GLES20.glUseProgram(mProgram);
	}


	//************************************************
	//ハンドルセット

	public void setHandle(int idx, String name){
		// Tries the attribute location first and falls back to a uniform location when it is -1.
		mHandle[idx] = GLES20.glGetAttribLocation(mProgram, name);

		if(mHandle[idx] == NONE){
			mHandle[idx] = GLES20.glGetUniformLocation(mProgram, name);
		}

		if(mHandle[idx] == NONE){
		}
	}


	//************************************************
	//ハンドル取得

	public final int getHandle(int idx){ return mHandle[idx]; }


	//************************************************
	//シェーダ生成

	//シェーダプログラムを作成
	public static int CreateProgram(int vtxShader, int fragmentShader){
		// A failed glCreateProgram (0) is returned as it is; zero shaders are not attached; a
		// failed link deletes the program and returns 0.
		final int program = GLES20.glCreateProgram();

		if(program != 0){
			if(vtxShader != 0) GLES20.glAttachShader(program, vtxShader);
			if(fragmentShader != 0) GLES20.glAttachShader(program, fragmentShader);
			GLES20.glLinkProgram(program);

			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if(linkStatus[0] != GLES20.GL_TRUE){
				GLES20.glDeleteProgram(program);
				return 0;
			}
		}

		return program;
	}

	//シェーダをロード
	public static int LoadShader(int type, String shaderCode){

		// Compile status is not checked here; a shader that failed to compile makes the link in
		// CreateProgram fail, giving 0.
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);

		return shader;
	}
}
