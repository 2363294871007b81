/*
 * Draws text through this node plus an attached child LayoutNode that always receives the same
 * font size and colour; the child starts disabled and is reached through getSubText and
 * setChildEnabled. Setting the font size also sets each node's character spacing to the width of
 * "0" in its font minus the size.
 */
package com.valvirio.android_googleplay.dq3_gp;

class ShadowedNode extends LayoutNode {

	private LayoutNode child = null;

	private void initChild() {
		child = new LayoutNode();
		addChild(child);
		setChildEnabled(false);
		setLineSpacing(0.0f);
		child.setLineSpacing(0.0f);
	}
	
	
	public ShadowedNode() {
		super();
		initChild();
	}

	@Override
	public void setFontSize(float size) {
		super.setFontSize(size);
		child.setFontSize(size);
		setCharSpacing(SLFunc.measureText("0", getFont()) - size);
		child.setCharSpacing(SLFunc.measureText("0", child.getFont()) - size);
	}

	@Override
	public void setTextColor(int color) {
		if (child == null) {
			return;
		}
		super.setTextColor(color);
		child.setTextColor(color);
	}

	public void setChildEnabled(boolean enabled) {
		child.setEnabled(enabled);
	}

	public LayoutNode getSubText() {
		return child;
	}

	public ShadowedNode(String text, int color) {
		super(text, color);
		initChild();
		// The super constructor's colour call was skipped while child was null, so it is applied
		// again.
		setTextColor(color);
	}

}
