package com.valvirio.android_googleplay.dq3_gp;

/**
 * Stores a rectangle as a Point2 origin and a ShortVector2 size; both are created once, and
 * setBounds can be called again to move or resize it in place.
 */
class PositionRect {
	public PositionRect (int px, int py, int w, int h) {
		super();
		point = new Point2(0, 0);
		size = new ShortVector2(0, 0);
		setBounds(px, py, w, h);
	}

	public void setBounds (int px, int py, int w, int h)
	{
		point.setPosition(px, py);
		size.setPosition(w, h);
	}

	public Point2 point;
	public ShortVector2 size;
}
