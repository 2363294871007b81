/*
 * Scene node that draws one rectangular region of a bitmap. texOffset is the region's top-left in
 * texture pixels and texSize is its size, which setTexSize also makes the node's size. setFrame
 * treats the texture as a grid of columns by rows and picks one cell as the region. render draws
 * the region through SpriteRenderer with the cached alpha. calc refreshes an integer rectangle in
 * texture space and a float rectangle at the origin.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Rect;
import android.graphics.RectF;

public class TexturedQuad extends SceneNode {
	public TexturedQuad() {
		super();
		texOffset = new Vector2();
		texSize = new Vector2();
		boundsRect = new Rect();
		boundsF = new RectF();
		initDefaults();
	}

	public TexturedQuad(SLBitmap texture) {
		super();
		texOffset = new Vector2();
		texSize = new Vector2();
		boundsRect = new Rect();
		boundsF = new RectF();
		initDefaults();
		setTexture(texture);
	}

	public TexturedQuad(SLBitmap texture, float x, float y, float w, float h) {
		super();
		texOffset = new Vector2();
		texSize = new Vector2();
		boundsRect = new Rect();
		boundsF = new RectF();
		initDefaults();
		setTextureRegion(texture, x, y, w, h);
	}

	/**
	 * frameIndex stays -1 until setFrame runs, and the grid defaults to one cell.
	 */
	private void initDefaults() {
		texOffset.set(0, 0);
		texSize.set(1, 1);
		texture = null;
		flags.addBits(128);
		setAlpha(255);
		columns = rows = 1;
		frameIndex = -1;
	}

	@Override
	public void render(float drawX, float drawY) {
		// Nothing is drawn until a texture is set.
		if (texture == null) {
			return;
		}

		float tmpX = 0.0f;
		float tmpY = 0.0f;
		// A negative drawScale shifts the draw position back by that fraction of the size, as an
		// anchor.
		if (drawScale.x < 0.0f) {
			tmpX = drawX + size.x * drawScale.x;
		} else {
			tmpX = drawX;
		}
		if (drawScale.y < 0.0f) {
			tmpY = drawY + size.y * drawScale.y;
		} else {
			tmpY = drawY;
		}
		SpriteRenderer.setPaintColor(0xff, 0xff, 0xff, tintColor);
		SpriteRenderer.setScaleAndRotation(drawScale.x,
				drawScale.y, rotation);
		SpriteRenderer.drawBitmap(texture, tmpX, tmpY, texOffset.x,
				texOffset.y, size.x, size.y);
	}

	public void setGrid(int cols, int rws, int frame) {
		columns = cols;
		rows = rws;
		setFrame(frame);
	}

	/**
	 * texture must already be set. Frames count across each row: a 128 x 64 texture with 4 columns
	 * and 2 rows gives frame 5 a region at (32, 32), sized 32 x 32.
	 */
	public void setFrame(int frameIndex) {
		this.frameIndex = frameIndex;
		float texWidth = texture.getImageWidth();
		float texHeight = texture.getImageHeight();
		int cols = columns;
		int rws = rows;
		int frame = this.frameIndex;
		float newWidth;
		float newHeight;
		float newX;
		float newY;

		newX = texWidth * (frame % cols) / cols;
		newY = texHeight * (frame / cols) / rws;
		newWidth = texWidth / cols;
		newHeight = texHeight / rws;
		setRegion(newX, newY, newWidth, newHeight);
	}

	public int getFrame() {
		return frameIndex;
	}

	public void setTexture(SLBitmap bmp) {
		// A null bitmap is ignored and the previous texture is kept.
		if (bmp == null) {
			return;
		}
		setTextureRegion(bmp, 0.0f, 0.0f, bmp.getImageWidth(), bmp.getImageHeight());
	}

	public void setTextureRegion(SLBitmap bmp, float x, float y, float w, float h) {
		setRegion(x, y, w, h);
		texture = bmp;
	}

	public void setRegion(float x, float y, float w, float h) {
		setTexOffset(x, y);
		setTexSize(w, h);
	}

	public void setTexOffset(float x, float y) {
		// Flag bits 32 and 64 are added only when the offset actually changes.
		if (x != texOffset.x || y != texOffset.y) {
			texOffset.set(x, y);
			flags.addBits(32);
			flags.addBits(64);
		}
	}

	public void setTexSize(float w, float h) {
		texSize.set(w, h);
		setSize(w, h);
	}

	@Override
	public void calc() {
		super.calc();
		boundsRect.top = (int)texOffset.y;
		boundsRect.left = (int)texOffset.x;
		boundsRect.bottom = (int)(boundsRect.top + texSize.y);
		boundsRect.right = (int)(boundsRect.left + texSize.x);
		boundsF.left = 0;
		boundsF.right = texSize.x;
		boundsF.top = 0;
		boundsF.bottom = texSize.y;
	}

	@Override
	public void setAlpha(int alpha) {
		// tintColor caches the painter's alpha after the base class has applied it, and render
		// passes that value to SpriteRenderer.
		super.setAlpha(alpha);
		tintColor = painter.getColor().alpha;
	}

	protected Vector2 texOffset;
	protected Vector2 texSize;
	protected int tintColor;
	protected Rect boundsRect;
	protected RectF boundsF;
	protected SLBitmap texture;
	protected int frameIndex;
	protected int columns;
	protected int rows;

}
