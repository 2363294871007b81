/*
 * Mutable float width and height pair; the constructors and set copy values in from plain floats
 * or another SLSizeF.
 */
package com.valvirio.android_googleplay.lib;

class SLSizeF
{
	public float w = 0.0f;
	public float h = 0.0f;


	//************************************************
	//*

	public SLSizeF(){
	}

	public SLSizeF(float _w, float _h){
		set(_w, _h);
	}

	public SLSizeF(SLSizeF size){
		set(size);
	}


	//************************************************
	//設定

	public void set(float _w, float _h){
		w = _w; h = _h;
	}

	public void set(SLSizeF size){ set(size.w, size.h); }
}
