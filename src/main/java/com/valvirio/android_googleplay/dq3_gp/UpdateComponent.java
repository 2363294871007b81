/*
 * A GameComponent whose update, reset and draw hooks do nothing.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class UpdateComponent extends GameComponent {
	public void update() {}

	protected void onReset() {}

	public void onDraw() {}
}
