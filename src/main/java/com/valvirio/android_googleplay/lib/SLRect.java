/*
 * Mutable rectangle with position x,y and size w,h. CreateArray fills every slot with a zero
 * rectangle, and Make wraps the four-value constructor.
 */
package com.valvirio.android_googleplay.lib;

public class SLRect {
	public float x,y,w,h;
    public static SLRect[] CreateArray(int size) {
        SLRect[] obj = new SLRect[size];
        for(int i=0;i<size;i++)  {
            obj[i] = new SLRect();
        }
        return obj;
    }

	public SLRect(){
		set(0,0,0,0);
	}
    public SLRect(float _x,float _y,float _w,float _h) {
		set(_x,_y,_w,_h);
 	}
 	
    public void set(float _x,float _y,float _w,float _h) {
    	x = _x;
    	y = _y;
    	w = _w;
    	h = _h;
    }

    public static SLRect Make(float x,float y,float w,float h) {
		return new SLRect(x,y,w,h);
	}

}
