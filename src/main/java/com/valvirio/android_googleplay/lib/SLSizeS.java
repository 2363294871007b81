/*
 * Mutable short width and height pair whose setters take ints and narrow them with a cast.
 */
package com.valvirio.android_googleplay.lib;

class SLSizeS
{
	public short w = 0;
	public short h = 0;


	//************************************************
	//*

	public SLSizeS(){
	}

	public SLSizeS(int _w, int _h){
		set(_w, _h);
	}

	public SLSizeS(SLSizeS size){
		set(size);
	}


	//************************************************
	//設定

	public void set(int _w, int _h){
		// Values outside -32768 to 32767 wrap; for example 40000 becomes -25536.
		w = (short) _w; h = (short) _h;
	}

	public void set(SLSizeS size){ set(size.w, size.h); }
}
