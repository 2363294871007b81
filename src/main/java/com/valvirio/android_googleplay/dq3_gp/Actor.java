package com.valvirio.android_googleplay.dq3_gp;

/**
 * Holds a target node with three child nodes, each created at the target's position and size.
 */
public class Actor extends StringHolder {

	public Actor() {
		super();
		quads = new SceneNode[3];
		view = null;
		target = null;
		listener = null;
	}

	public final float clearText() {
		return height;
	}
	public final float reset() {
		return width;
	}

	/**
	 * Each call adds three more children to t and replaces the quads; t must be non-null.
	 */
	public void setTarget(SceneNode t) {
		for(int i = 0; i < 3; i++) {
			Vector2 pos = t.getPosition();
			Vector2 size = t.getSize();
			SceneNode child = new SceneNode(pos.x, pos.y, size.x, size.y);
			quads[i] = child;
			t.addChild(child);
		}
		target = t;
	}

	public void stepTarget() {
		target.updateRecursive();
	}

	public void resetTarget() {
		target.drawRecursive();
	}

	public void drawTarget() {
		target.handleInput(view, 0);
	}

	/**
	 * index must be 0 to 2, and setTarget must have run first, or the quads are null.
	 */
	public boolean addChildAt(int index, SceneNode child) {
		return quads[index].addChild(child);
	}

	public void setView(FlickInputView v) {
		view = v;
	}

	public void setListener(Scene l) {
		listener = l;
	}

	public void setSize(float w, float h) {
		width = w;
		height = h;
	}

	public void onStart() {}
	public void onStop() {}

	private float width;
	private float height;
	private SceneNode[] quads;
	public FlickInputView view;
	private SceneNode target;
	protected Scene listener;
}
