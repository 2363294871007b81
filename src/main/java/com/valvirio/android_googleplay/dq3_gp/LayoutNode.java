/*
 * Holds a block of text as lines split on newlines and lays it out inside the node's box. calc
 * measures every line when the clipped bit is on and resizes the node to fit the text.
 * onTransformed then reads textWidth and textHeight to place each line by the alignment bits.
 * render draws the lines at those positions and stops after visibleChars characters. Setters that
 * affect layout raise bits 32 and 64 of the inherited flags (96 is both bits); a color change
 * raises only 64.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class LayoutNode extends SceneNode {
	protected String displayText;
	/**
	 * lines and linePositions are parallel arrays: setDisplayText rebuilds both together, so they
	 * keep the same length.
	 */
	protected String[] lines = new String[0];
	protected Vector2[] linePositions = new Vector2[0];
	protected float lineSpacing;
	protected float charSpacing;
	protected float textHeight;
	protected float textWidth;
	protected int textAlignment;
	/**
	 * Counts characters without the newlines, since the lines hold the text between them; render
	 * draws only this many.
	 */
	protected int visibleChars;
	protected int totalChars;
	/**
	 * Holds color, text size and font; every measurement and draw call reads it.
	 */
	protected ClipState textStyle;
	private BitFlags textFlags;

	public LayoutNode() {
		this.textStyle = new ClipState();
		this.textFlags = new BitFlags();
		this.initText();
		this.setSize(320.0F, 480.0F);
	}

	public LayoutNode(String text, int color) {
		this.textStyle = new ClipState();
		this.textFlags = new BitFlags();
		this.initText();
		this.setSize(320.0F, 480.0F);
		this.setDisplayText(text);
		this.setTextColor(color);
	}

	private void initText() {
		this.textStyle.setRgb(0, 0, 0);
		this.textStyle.setTextSize(14.0F);
		this.displayText = null;
		// Bit 1 of textFlags is the clipped (auto-size) flag and starts on.
		this.textFlags.setBits(1);
		this.setTextAlignment(0);
		// Default spacing is the extra leading, so fontHeight + lineSpacing, the step
		// onTransformed uses, equals the metrics font's lineHeight.
		this.lineSpacing = this.textStyle.getMetricsFont().lineHeight - this.getFont().getHeight();
		this.charSpacing = 0.0F;
		this.textHeight = 0.0F;
		this.textWidth = 0.0F;
		this.totalChars = 0;
		this.visibleChars = 0;
		// Bit 128 of the inherited flags is raised once here and not touched again in this class.
		this.flags.addBits(128);
	}

	@Override
	public void render(float offsetX, float offsetY) {
		boolean spaced = this.textFlags.hasBits(16);
		// Counts down through the lines so the cut can land part-way through one line.
		int remaining = this.visibleChars;
		SpriteRenderer.setTextSize(this.textStyle.getFont().getSize());

		for(int lineIdx = 0; lineIdx < this.lines.length; ++lineIdx) {
			SpriteRenderer.setPaintColor(this.textStyle.getColor().packed);
			String line = this.lines[lineIdx];
			Vector2 pos = this.linePositions[lineIdx];
			int len = line.length();
			// remaining first goes negative on the line that crosses visibleChars; e.g. lines
			// "abc","de" with visibleChars 4: after "abc" remaining is 1, after "de" it is -1, so
			// len becomes 2-1=1 and only "d" is drawn.
			remaining -= len;
			if (remaining < 0) {
				// only part of this line is visible
				len += remaining;
				if (len > 0) {
					line = line.substring(0, len);
					if (spaced) {
						SpriteRenderer.drawTextSpaced(line, offsetX + pos.x, offsetY + pos.y, this.charSpacing, this.textStyle);
					} else {
						SpriteRenderer.drawText(line, offsetX + pos.x, offsetY + pos.y);
					}
				}
				// Every later line lies past the cut, so drawing stops here.
				break;
			}

			if (spaced) {
				SpriteRenderer.drawTextSpaced(line, offsetX + pos.x, offsetY + pos.y, this.charSpacing, this.textStyle);
			} else {
				SpriteRenderer.drawText(line, offsetX + pos.x, offsetY + pos.y);
			}
		}

	}

	public void setDisplayText(String text) {
		// A null argument is stored as empty text.
		text = text != null?text:"";
		// Setting the same text again does nothing, which keeps the current visibleChars and
		// layout.
		if (this.displayText == null || !this.displayText.equals(text)) {
			if (this.displayText != null) {
				SLFunc.release(this.displayText);
				this.displayText = null;
			}

			this.displayText = new String(text);
			this.lines = this.displayText.split(SLFunc.getString("\n"));
			this.linePositions = new Vector2[this.lines.length];
			int total = 0;

			for(int i = 0; i < this.lines.length; ++i) {
				this.linePositions[i] = new Vector2();
				total += this.lines[i].length();
			}

			// Any earlier partial reveal is reset, so new text starts fully visible.
			this.totalChars = total;
			this.visibleChars = total;
			this.flags.addBits(32);
			this.flags.addBits(64);
		}

	}

	public void setFontSize(float size) {
		// Raises both bits whether or not the size actually changed.
		this.flags.addBits(96);
		this.textStyle.setTextSize(size);
	}

	public FontInfo getFont() {
		return this.textStyle.getFont();
	}

	public void setLineSpacing(float spacing) {
		if(this.lineSpacing != spacing) {
			this.flags.addBits(96);
		}

		this.lineSpacing = spacing;
	}

	public float getFontSize() {
		return this.textStyle.getTextSize();
	}

	public float getTotalHeight() {
		// One line's pitch in font-size units, the font size plus the gap to the next line.
		return this.getFontSize() + this.getLineSpacing();
	}

	public void setTextColor(int color) {
		if(this.textStyle.setColor(color)) {
			this.flags.addBits(64);
		}

	}

	public float getLineSpacing() {
		return this.lineSpacing;
	}

	public void setTextAlignment(int alignment) {
		if(this.textAlignment != alignment) {
			this.flags.addBits(96);
		}

		this.textAlignment = alignment;
	}

	public String getDisplayText() {
		// With no text set yet, the text is empty.
		return this.displayText == null ? "" : new String(this.displayText);
	}

	public void setClipped(boolean clipped) {
		// Acts only on a real change, so repeated calls do not raise the layout bits.
		if(this.textFlags.hasBits(1) != clipped) {
			this.flags.addBits(96);
			this.textFlags.updateBits(1, clipped);
		}

	}

	public boolean isSpaced() {
		return this.textFlags.hasBits(16);
	}

	public boolean isClipped() {
		return this.textFlags.hasBits(1);
	}

	public void setSpaced(boolean spaced) {
		if(this.textFlags.hasBits(16) != spaced) {
			this.flags.addBits(96);
			this.textFlags.updateBits(16, spaced);
		}

	}

	@Override
	public void onTransformed() {
		boolean spaced = this.textFlags.hasBits(16);
		FontInfo font = this.textStyle.getMetricsFont();
		float width = this.textWidth;
		float height = this.textHeight;
		// Vertical step between line tops, font height plus the configured gap.
		float lineHeight = this.getFont().getHeight() + this.lineSpacing;
		int align = this.textAlignment;
		float lineY;
		// Vertical placement of the whole block: bit 1 top, bit 2 bottom, else centered; e.g.
		// size.y 480 and height 40 give (480-40)/2 = 220.
		if((align & 1) != 0) {
			lineY = 0.0F;
		} else if((align & 2) != 0) {
			lineY = this.size.y - height;
		} else {
			lineY = (this.size.y - height) / 2.0F;
		}

		// Every line is moved down one unit, so the example above starts at 221.
		++lineY;
		align = this.textAlignment;
		float baseX;
		// Horizontal placement of the block: bit 16 left, bit 32 right, else centered.
		if((align & 16) != 0) {
			baseX = 0.0F;
		} else if((align & 32) != 0) {
			baseX = this.size.x - width;
		} else {
			baseX = (this.size.x - width) / 2.0F;
		}

		int visible = this.visibleChars;
		int lineIdx = 0;

		while(true) {
			String[] allLines = this.lines;
			if(lineIdx >= allLines.length) {
				return;
			}

			String line = allLines[lineIdx];
			align = this.textAlignment;
			float lineX;
			// Within the block, bit 32 is tested before bit 16, the reverse of the block test
			// above. With both bits set, the block sits at the left while each line is
			// right-aligned inside it.
			if((align & 32) != 0) {
				if(spaced) {
					// Spaced width is the glyph widths plus charSpacing for each character, the
					// same formula calc uses.
					lineX = width - (SLFunc.measureCharsWidth(line, font) + this.charSpacing * line.length());
				} else {
					lineX = width - SLFunc.measureText(line, font);
				}
			} else if((align & 16) != 0) {
				lineX = 0.0F;
			} else if(spaced) {
				lineX = (width - (SLFunc.measureCharsWidth(line, font) + this.charSpacing * line.length())) / 2.0F;
			} else {
				lineX = (width - SLFunc.measureText(line, font)) / 2.0F;
			}

			// A line's final position is its offset inside the block plus the block's own origin.
			this.linePositions[lineIdx].set(lineX + baseX, lineY);
			lineY += lineHeight;
			++lineIdx;
		}
	}

	public void setCharSpacing(float spacing) {
		if(this.charSpacing != spacing) {
			this.charSpacing = spacing;
			// Char spacing only changes the layout in spaced mode, so otherwise the value is
			// stored without raising bits.
			if(this.isSpaced()) {
				this.flags.addBits(96);
			}
		}

	}

	@Override
	public void calc() {
		float lineWidth;
		// Measuring happens only in clipped mode; otherwise textWidth and textHeight keep their
		// last values (0 after construction).
		if(this.isClipped()) {
			FontInfo font = this.textStyle.getMetricsFont();
			// Height is n font heights plus n-1 gaps; e.g. 3 lines, fontHeight 14, spacing 2: 2*2
			// + 3*14 = 46.
			float height = (this.lines.length - 1) * this.lineSpacing;
			float fontHeight = this.getFont().getHeight();
			float maxWidth = 0.0F;

			for(int i = 0; i < this.lines.length; ++i) {
				String line = this.lines[i];
				height += fontHeight;
				if(this.textFlags.hasBits(16)) {
					lineWidth = SLFunc.measureCharsWidth(line, font) + this.charSpacing * line.length();
				} else {
					lineWidth = SLFunc.measureText(line, font);
				}

				if(maxWidth < lineWidth) {
					maxWidth = lineWidth;
				}
			}

			// With no lines the sum is just -lineSpacing, so it is clamped to zero.
			if(height < 0.0F) {
				height = 0.0F;
			}

			this.textHeight = height;
			this.textWidth = maxWidth;
			// The node takes the size of the text, so onTransformed's centering leaves no slack
			// around it.
			this.setSize(maxWidth, height);
			this.flags.addBits(64);
		}

		super.calc();
	}
}
