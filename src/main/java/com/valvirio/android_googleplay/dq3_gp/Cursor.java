package com.valvirio.android_googleplay.dq3_gp;

class Cursor extends IdentifiedWidget {
	private TexturedQuad sprite = null;

	public Cursor(TexturedQuad quad) {
		sprite = quad;
		addChild(quad);
	}

	@Override
	public void onSelected(int i) {
		super.reset3();
	}

	@Override
	public void onActiveChanged(boolean b) {
		// Active state is shown at alpha 128, inactive at 255.
		sprite.setAlpha(b ? 128 : 255);
	}
}
