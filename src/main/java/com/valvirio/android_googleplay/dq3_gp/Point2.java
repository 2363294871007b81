/*
 * Holds an x/y pair as shorts; setPosition narrows ints, so 40000 wraps to -25536.
 */
package com.valvirio.android_googleplay.dq3_gp;

class Point2 {
	public short offsetX;
	public short offsetY;

	public Point2(int x, int y) {
		offsetX = 0;
		offsetY = 0;
		setPosition(x, y);
		
	}

	public void setPosition(int x, int y) {
		offsetX = (short)x; 
		offsetY = (short)y;
	}
}
