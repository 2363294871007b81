package com.valvirio.android_googleplay.dq3_gp;

class MenuItem extends IdentifiedWidget {
	private BmpImage renderer = null;
	private TexturedQuad sprite = null;
	private ShadowedNode label = null;
	private int id = -1;
	private int frameCount;

	public MenuItem(BmpImage r, int frames, int variants) {
		frameCount = frames;
		renderer = r;
		sprite = new TexturedQuad(r);
		sprite.setGrid(frames, 2, variants);

		Vector2 size = new Vector2(sprite.getSize());
		setSizeVec(size);

		label = new ShadowedNode("", -252647169);
		label.setPosition(size.x / 2.0f, size.y / 2.0f);

		addChild(sprite);
		addChild(label);

		init();
	}

	public void setText4(String s) {
		label.setText(s);
	}

	public void init() {
		label.setAltText("");
		label.setChildEnabled(false);
		label.setFontSize(11f);
		label.resetAlignment();
		setTouchFocus(true);
	}

	/**
	 * A view width other than 255 counts as selected.
	 */
	public boolean isSelected() {
		return sprite.getViewWidth() != 255;
	}

	/**
	 * A selected item keeps its current frame; otherwise it shows the base row, or the second row
	 * while touched.
	 */
	public void refreshFrame() {
		boolean selected = isSelected();
		label.setMaxChars(selected ? -1734831873 : -252647169);
		int frame = sprite.init();

		if (!selected) {
			if (isTouchOver()) {
				// Maps into the second block of frameCount frames, e.g. frames 4 and frame 6 gives
				// 6 % 4 + 4 = 6.
				sprite.setFrame(frame % frameCount + frameCount);
			} else {
				sprite.setFrame(frame % frameCount);
			}
		}
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int I) {
		id = I;
	}

	@Override
	public void onStateChanged() {
		refreshFrame();
	}

	@Override
	public void onActiveChanged(boolean b) {
		// Inactive items are drawn at alpha 192, active ones at 255.
		sprite.setAlpha(b ? 192 : 255);
		refreshFrame();
	}
}
