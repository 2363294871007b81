package com.valvirio.android_googleplay.dq3_gp;

class MenuItem extends IdentifiedWidget {
	private BmpImage image = null;
	private TexturedQuad sprite = null;
	private ShadowedNode label = null;
	private int id = -1;
	private int frameCount;

	public MenuItem(BmpImage r, int frames, int frame) {
		frameCount = frames;
		image = r;
		sprite = new TexturedQuad(r);
		sprite.setGrid(frames, 2, frame);

		Vector2 size = new Vector2(sprite.getSize());
		setSizeVec(size);

		label = new ShadowedNode("", -252647169);
		label.setPosition(size.x / 2.0f, size.y / 2.0f);

		addChild(sprite);
		addChild(label);

		init();
	}

	public void setLabelText(String s) {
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
	 * A view width other than 255 counts as gray.
	 */
	public boolean isGray() {
		return sprite.getAlpha() != 255;
	}

	/**
	 * A gray item keeps its current frame; otherwise it shows the base row, or the second row
	 * while touched.
	 */
	public void refreshFrame() {
		boolean gray = isGray();
		label.setTextColor(gray ? -1734831873 : -252647169);
		int frame = sprite.getFrame();

		if (!gray) {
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

	public void setId(int newId) {
		id = newId;
	}

	@Override
	public void onStateChanged() {
		refreshFrame();
	}

	@Override
	public void setGray(boolean gray) {
		// Gray items are drawn at alpha 192, others at 255.
		sprite.setAlpha(gray ? 192 : 255);
		refreshFrame();
	}
}
