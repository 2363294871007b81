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
		// The spacing is set from the width of "0" minus the font size, and the child gets its own
		// value measured the same way.
		setCharSpacing(SLFunc.measureText("0", init()) - size);
		float initSpacing = SLFunc.measureText("0", child.init()) - size;
		child.setCharSpacing(initSpacing);
	}

	@Override
	public void setMaxChars(int maxLength) {
		// The super constructor may call this before child exists, so the call is skipped until
		// initChild has run.
		if (child == null) {
			return;
		}
		super.setMaxChars(maxLength);
		child.setMaxChars(maxLength);
	}

	public void setChildEnabled(boolean enabled) {
		child.setEnabled(enabled);
	}

	public LayoutNode init3() {
		return child;
	}

	public ShadowedNode(String text, int textHeight) {
		super(text, textHeight);
		initChild();
		// The text height value is passed on as the maximum length.
		setMaxChars(textHeight);
	}

}
