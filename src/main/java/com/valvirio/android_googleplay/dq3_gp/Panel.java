package com.valvirio.android_googleplay.dq3_gp;

public class Panel extends SceneNode {
	
	public Panel(float x, float y, float width, float height, int unk) {
		super(x, y, width, height);
		setStateBits(unk);
	}
	
	@Override
	public void onSizeChanged(float width, float height) {
		// Resets the renderer scale before adding the quad.
		SpriteRenderer.resetScale();
		Vector2 vec = this.size;
		float f1 = vec.x;
		float f2 = vec.y;
		Vector2 vec2 = maxCorner;
		float x = vec2.x;
		float y = vec2.y;
		// The quad size is size times maxCorner per axis: size 10x20 with maxCorner 2x0.5 gives
		// 20x10.
		SpriteRenderer.addQuadWithClip(width, height, f1 * x, f2 * y, getViewHeight());
	}
}
