package com.valvirio.android_googleplay.dq3_gp;

public class Panel extends SceneNode {
	
	public Panel(float x, float y, float width, float height, int color) {
		super(x, y, width, height);
		setPaintColor(color);
	}
	
	@Override
	public void render(float drawX, float drawY) {
		// Resets the renderer scale before adding the quad.
		SpriteRenderer.resetScale();
		// The quad size is size times drawScale per axis: size 10x20 with drawScale 2x0.5 gives
		// 20x10.
		SpriteRenderer.addQuadWithColor(drawX, drawY, size.x * drawScale.x, size.y * drawScale.y, getPaintColor());
	}
}
