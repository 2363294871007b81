/*
 * Holds a 2D position as two shorts; setPosition() casts each int, so values outside -32768..32767
 * wrap.
 */
package com.valvirio.android_googleplay.dq3_gp;

class ShortVector2
{
	public short posX;
	public short posY;
	
	public ShortVector2(int x, int y)
	{
		posX = 0;
		posY = 0;
		setPosition(x,y);
	}
	
	public void setPosition(int x, int y)
	{
		posX = (short) x;
		posY = (short) y;
	}
}
