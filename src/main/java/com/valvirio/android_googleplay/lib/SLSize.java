/*
 * Mutable integer width and height pair; the constructors and set copy values in from plain ints
 * or another SLSize.
 */
package com.valvirio.android_googleplay.lib;

class SLSize
{
	public int w = 0;
	public int h = 0;


	//************************************************
	//*

	public SLSize(){
	}

	public SLSize(int _w, int _h){
		set(_w, _h);
	}

	public SLSize(SLSize size){
		set(size);
	}


	//************************************************
	//設定

	public void set(int _w, int _h){
		w = _w; h = _h;
	}

	public void set(SLSize size){ set(size.w, size.h); }
}
