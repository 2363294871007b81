/*
 * Wraps one textured quad as a widget child whose alpha marks gray state. Input resets ignore the
 * id.
 */
package com.valvirio.android_googleplay.dq3_gp;

class Cursor extends IdentifiedWidget {
	private TexturedQuad sprite = null;

	public Cursor(TexturedQuad quad) {
		sprite = quad;
		addChild(quad);
	}

	@Override
	public void resetTouchStateAll(int id) {
		// The id is ignored and the parent's input state is reset.
		super.resetInputState();
	}

	@Override
	public void setGray(boolean gray) {
		// Gray is shown at alpha 128, normal at 255.
		sprite.setAlpha(gray ? 128 : 255);
	}
}
