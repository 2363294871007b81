package com.valvirio.android_googleplay.dq3_gp;

/**
 * Holds a target node with three child nodes, each created at the target's position and size.
 */
public class Actor extends StringHolder {

	public Actor() {
		super();
		layers = new SceneNode[3];
		view = null;
		target = null;
		scene = null;
	}

	public final float getHeight() {
		return height;
	}
	public final float getWidth() {
		return width;
	}

	/**
	 * Each call adds three more children to t and replaces the layers; t must be non-null.
	 */
	public void setTarget(SceneNode t) {
		for(int i = 0; i < 3; i++) {
			Vector2 pos = t.getPosition();
			Vector2 size = t.getSize();
			SceneNode child = new SceneNode(pos.x, pos.y, size.x, size.y);
			layers[i] = child;
			t.addChild(child);
		}
		target = t;
	}

	public void stepTarget() {
		target.updateAnimAll();
	}

	public void drawTargetRecursive() {
		target.drawRecursive();
	}

	public void handleTargetInput() {
		target.handleInput(view, 0);
	}

	/**
	 * index must be 0 to 2, and setTarget must have run first, or the layers are null.
	 */
	public boolean addChildAt(int index, SceneNode child) {
		return layers[index].addChild(child);
	}

	public void setView(FlickInputView v) {
		view = v;
	}

	public void setScene(Scene s) {
		scene = s;
	}

	public void setSize(float w, float h) {
		width = w;
		height = h;
	}

	public void onStart() {}
	public void onStop() {}

	private float width;
	private float height;
	private SceneNode[] layers;
	public FlickInputView view;
	private SceneNode target;
	protected Scene scene;
}
