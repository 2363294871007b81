/*
 * Extends the library text view with a second text view, added as a child and hidden by default,
 * that is kept in step with the main view's colour and font size. useSubText shows or hides it,
 * and getSubText gives access to it.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLFunc;
import com.valvirio.android_googleplay.lib.SLTextView;

class CTextView extends SLTextView {
	private SLTextView mpSubText = null;
	
	public CTextView() {
		super();
		init();
	}

	public CTextView(String text, int color) {
		super(text, color);
		init();
		setTextColor(color);
	}
	
	private void init() {
		mpSubText = new SLTextView();
		addChild(mpSubText);
		useSubText(false);

		setMargin( 0 );
		mpSubText.setMargin( 0 );
	}

	public SLTextView getSubText() {
		return mpSubText;
	}

	@Override
	public void setTextColor(int color) {
		// Until init creates the sub-text, this does nothing, not even for this view, so the
		// two-argument constructor sets the colour again after init.
		if ( mpSubText != null ) {
			super.setTextColor(color);
			mpSubText.setTextColor(color);
		}
	}

	@Override
	public void setTextColor(int r, int g, int b) {
		super.setTextColor(r, g, b);
		mpSubText.setTextColor(r, g, b);
	}

	public void useSubText(boolean use) {
		mpSubText.setVisible(use);
	}

	public boolean isUsedSubText() {
		return mpSubText.isVisible();
	}

	@Override
	public void setFontSize(float size) {
		super.setFontSize(size);
		mpSubText.setFontSize(size);
	
		// Each view's character offset is the width of "0" in its own font minus the font size.
		float	sz = SLFunc.TextWidth( "0", getFont() ) - size ;
		
		setCharOfsSize( sz );
		sz = SLFunc.TextWidth( "0", mpSubText.getFont() ) - size ;
		mpSubText.setCharOfsSize( sz );
	}
}
