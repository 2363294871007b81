package com.valvirio.android_googleplay.lib;

/**
 * Position and size of the canvas cut-out on the view.
 */
class SLCutPos
{
	public SLSizeS pos = new SLSizeS();
	public SLSizeS size = new SLSizeS();

	public SLCutPos( int x, int y, int w, int h )
	{
		pos.set( x, y );
		size.set( w, h );
	}
}
