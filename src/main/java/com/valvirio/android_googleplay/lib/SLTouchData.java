/*
 * Holds one touch point's state: position, timestamp and whether it is pressed.
 */
package com.valvirio.android_googleplay.lib;

class SLTouchData {
	public SLVec2 pos = new SLVec2();
	public long time;
	public boolean touch;

	/**
	 * Every slot gets its own instance, so callers never see null entries.
	 */
	public static SLTouchData[] CreateArray(int size){
		SLTouchData[] obj = new SLTouchData[size];
		for( int i = 0; i < size; i++ ){
			obj[i] = new SLTouchData();
		}
		return obj;
	}
	
	public SLTouchData(){
		init();
	}

	public void init(){
		touch = false;
		pos.set(0,0);
		time = 0;
	}
	
	public void copy(SLTouchData obj){
		touch = obj.touch;
		pos.set(obj.pos);
		time = obj.time;
	}
}
