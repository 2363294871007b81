/*
 * A panel built from a frame cursor and a centred shadowed label under one root node.
 * refreshAppearance recomputes frame colour, alpha, row and label colour whenever light, gray,
 * selected index or input state changes, and setGray also passes gray state to every
 * IdentifiedWidget child.
 */
package com.valvirio.android_googleplay.dq3_gp;

class SelectionPanel extends IdentifiedWidget {
	private BmpImage renderer = null;
	private ShadowedNode label = null;
	private SceneNode root = null;
	private ListCursor frame = null;
	private boolean focused = false;
	private boolean light = true;
	private boolean gray = false;
	private int selectedIndex = 0;
	private int textColor = 0;

	public SelectionPanel() {
		renderer = ScrollMenu.getTemplate(3);
		label = new ShadowedNode("", -252647169);
		frame = new ListCursor(renderer);
		frame.setMode(renderer, 1);

		setSize(50.0f, 100.0f);

		root = new SceneNode();
		// Auto-delete is off for root, which initialize detaches with removeChildAll and then adds
		// back.
		root.setAutoDelete(false);
		root.addChild(frame);
		root.addChild(label);

		initialize();
	}

	/**
	 * Base colour and alpha are set first, and focus styling applies only when not gray. A gray
	 * panel gets alpha 192 and keeps its label colour.
	 */
	private void refreshAppearance() {
		// Pressed-and-touched wins over every other state; the gray and normal branches both
		// fall back to the same plain frame.
		if (light && isPressed() && isTouchOver()) {
			frame.setBaseColor(-2139062080, true);
		} else if (gray) {
			frame.setBaseColor(128, false);
		} else {
			frame.setBaseColor(128, false);
		}

		frame.setAlpha(gray ? 192 : 255);

		// A gray panel keeps the dimmed frame and skips the focus styling below.
		if (gray) {
			return;
		}

		if (isFocused()) {
			frame.setRowIndex(0);
			frame.setBaseColor(-2139062080, true);

			label.setTextColor(Color2.packRgb(255, 192, 0));
		} else {
			label.setTextColor(textColor);
			frame.setRowIndex(0);
		}
	}

	public void setLabelText(String s) {
		label.setText(s);
	}

	public void initialize() {
		setClip(false);
		setLight(true);
		frame.setDimmed(false);
		removeChildAll();
		// Restores the same default label colour the constructor uses.
		textColor = -252647169;
		label.setAltText("");
		label.setChildEnabled(false);
		label.setFontSize(14f);
		label.resetAlignment();
		// On the first call selectedIndex is already 0, so no refresh happens here.
		setSelectedIndex(0);
		addChild(root);
		setFrameVisible(true);
		setTouchFocus(true);
		setEnabled(true);
		setFrameHidden(false);
		setGray(false);
		// An explicit refresh is needed because the setters above only refresh when their value
		// changes.
		refreshAppearance();
		resetInputState();
		setTouchable(false);
		flags.addBits(0x20);
	}

	/**
	 * Keeps the frame the same size and the label centred. The default 50×100 puts the label at
	 * (25, 50). frame and label must exist before the first call.
	 */
	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		frame.setSize(w, h);
		label.setPosition(w / 2.0f, h / 2.0f);
	}

	public boolean isFocused() {
		return focused;
	}

	public void setSelectedIndex(int idx) {
		if (idx != selectedIndex) {
			selectedIndex = idx;
			refreshAppearance();
		}
	}

	public void setFrameVisible(boolean visible) {
		frame.setEnabled(visible);
	}

	public void setLight(boolean light) {
		if (this.light != light) {
			this.light = light;
			refreshAppearance();
		}
	}

	public void setFrameHidden(boolean hidden) {
		frame.setEnabled(!hidden);
	}

	@Override
	public void onStateChanged() {
		refreshAppearance();
	}

	@Override
	public void setGray(boolean gray) {
		// Appearance refreshes only on a change, but the children below are updated either way.
		if (gray != this.gray) {
			this.gray = gray;
			refreshAppearance();
		}
		SceneNode[] node = buildChildArray();
		for (int i = 0; i < node.length; i++) {
			IdentifiedWidget w;
			if (node[i] instanceof IdentifiedWidget)
				w = (IdentifiedWidget) node[i];
			else
				w = null;
			if (w != null)
				w.setGray(gray);
		}
	}
}
