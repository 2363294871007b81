package com.valvirio.android_googleplay.dq3_gp;

class SelectionPanel extends IdentifiedWidget {
	private BmpImage renderer = null;
	private ShadowedNode label = null;
	private SceneNode root = null;
	private ListCursor frame = null;
	private boolean focused = false;
	private boolean visible = true;
	private boolean disabled = false;
	private int selectedIndex = 0;
	private int textColor = 0;

	public SelectionPanel() {
		renderer = ScrollMenu.getTemplate(3);
		label = new ShadowedNode("", -252647169);
		frame = new ListCursor(renderer);
		frame.setMode(renderer, 1);

		setSize(50.0f, 100.0f);

		root = new SceneNode();
		root.setInteractive(false);
		root.addChild(frame);
		root.addChild(label);

		init();
	}

	private void refreshAppearance() {
		// Pressed-and-touched wins over every other state; the disabled and normal branches both
		// fall back to the same plain frame.
		if (visible && isPressed() && isTouchOver()) {
			frame.setSelected(-2139062080, true);
		} else if (disabled) {
			frame.setSelected(128, false);
		} else {
			frame.setSelected(128, false);
		}

		frame.setAlpha(disabled ? 192 : 255);

		// A disabled panel keeps the dimmed frame and skips the focus styling below.
		if (disabled) {
			return;
		}

		// Focus repaints the frame as selected and colours the text (255, 192, 0); unfocused
		// restores the stored textColor.
		if (isFocused()) {
			int i = textColor;
			frame.setRowIndex(0);
			frame.setSelected(-2139062080, true);
			int i3 = Color2.packRgb(255, 192, 0);

			label.setMaxChars(i3);
		} else {
			label.setMaxChars(textColor);
			frame.setRowIndex(0);
		}
	}

	public void setText3(String s) {
		label.setText(s);
	}

	/**
	 * Resets the panel to its default look; the constructor calls this last, after frame and label
	 * exist.
	 */
	public void init() {
		setVisible(false);
		setVisible2(true);
		frame.setDimmed(false);
		removeDeadChildren();
		textColor = -252647169;
		label.setAltText("");
		label.setChildEnabled(false);
		label.setFontSize(14f);
		label.resetAlignment();
		// selectedIndex already starts at 0, so this call does not trigger a repaint by itself.
		setSelectedIndex(0);
		addChild(root);
		setFrameVisible(true);
		setTouchFocus(true);
		setEnabled(true);
		setFrameHidden(false);
		onActiveChanged(false);
		refreshAppearance();
		// The final refreshAppearance call applies the state set by the calls above.
		reset3();
		setTouchable(false);
		flags.addBits(0x20);
	}

	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		frame.setSize(w, h);
		// Keeps the label centred, e.g. a 50 x 100 size puts it at (25, 50).
		label.setPosition(w / 2.0f, h / 2.0f);
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * Repaints only on a real change; setting the same index does nothing.
	 */
	public void setSelectedIndex(int idx) {
		if (idx != selectedIndex) {
			selectedIndex = idx;
			refreshAppearance();
		}
	}

	public void setFrameVisible(boolean b) {
		frame.setEnabled(b);
	}

	public void setVisible2(boolean b) {
		if (visible != b) {
			visible = b;
			refreshAppearance();
		}
	}

	public void setFrameHidden(boolean b) {
		frame.setEnabled(!b);
	}

	@Override
	public void onStateChanged() {
		refreshAppearance();
	}

	@Override
	public void onActiveChanged(boolean b) {
		// The flag is stored and repainted only on change, but the new state is always passed down
		// to IdentifiedWidget children.
		if (b != disabled) {
			disabled = b;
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
				w.onActiveChanged(b);
		}
	}
}
