/*
 * Shows a scrollable list of text lines with a close button and a drag scroll bar. Lines become
 * 15-pixel rows of LayoutNodes inside lineArea, which sits in a clipped 250x396 windowFrame; the
 * bar is a frameBox track holding a listBox thumb. handleInput() reports close-button state and
 * turns the thumb's drag offset into targetScrollY. updateAnim() then moves lineArea toward that
 * target by scrollSpeed per frame until isEndAnim() sees them equal.
 */
package com.valvirio.android_googleplay.dq3_gp;

class TextListWindow extends ScrollMenu
{
	public TextListWindow()
	{
		for(int i=0;i<pageLines.length;i++)
			pageLines[i] = new String[1];
		
		init();
	}
	
	private void init()
	{
		dismissed = false;
		
		setTouchFocus(false);
		
		itemCount = 0;
		scrollIndex = 0;
		hidden = false;
		
		// Every slot starts null, which addWrappedLine() checks before adding.
		for(int i=0;i<256;i++)
			lineItems[i] = null;
		
		final float ypadding = 12.0F;
		
		// Clipping hides rows scrolled outside the frame.
		windowFrame = new SceneNode(ypadding, ypadding, 250, 396);
		windowFrame.setClip(true);
		windowFrame.setTouchFocus(true);
		windowFrame.setLocked(true);
			
		lineArea = new SceneNode();
		lineArea.disable();
		lineArea.setTouchFocus(true);
		lineArea.setSize(windowFrame.getSize().x, 1024);
		windowFrame.addChild(lineArea);
		
		contentRoot = new SceneNode();
		this.setPosition(0, 0);
		this.setSize(320, 436);
		
		contentRoot.setPosition(windowFrame.getPosition());
		
		this.addChild(windowFrame);
		windowFrame.addChild(contentRoot);
		
		closeButton = new ScrollMenu();
		closeButton.setTexture(0);
		closeButton.setSize(120,36);
		closeButton.setPosition(100,TextListWindow.hitMargin + 4.0F);
		closeButton.setLabelText("\u3068\u3058\u308b");
		closeButton.setLight(false);
		closeButton.addPointer(0);
		closeButton.setMode(1);
		this.addChild(closeButton);
		
		for(int i=0;i<12;i++)
			lineTexts[i] = new String("");
		
		dummyButton = new ScrollMenu();
		dummyButton.setSize(100,100);
		dummyButton.setTouchFocus(false);
		
		headerItem = new LayoutNode();
		lineArea.addChild(headerItem);
		
		// Track at the right edge, 15 wide and as tall as the frame, with a black inner panel 4
		// pixels smaller.
		frameBox = new Panel(TextListWindow.screenWidth-25, windowFrame.getPosition().y, 15, windowFrame.getSize().y, Color2.packRgb(0xFF,0xFF,0xFF));
		frameBox.setAlignment(1);
		
		Vector2 boxsize = frameBox.getSize();
		SceneNode shadow = new Panel(0, 2, boxsize.x-4, boxsize.y-4, Color2.packRgb(0,0,0));
		shadow.setAlignment(1);
		frameBox.addChild(shadow);
		
		// The thumb is 100 tall; scrollBar is its 30-wide hit area, enabled only during a drag.
		listBox = new Panel(0,0,boxsize.x,100, Color2.packRgb(0,0,0));
		listBox.setAlignment(1);
		SceneNode listBoxInner = new Panel(0,1,boxsize.x-2,100-1*2, Color2.packRgb(0xFF,0xFF,0xFF));
		listBoxInner.setAlignment(1);
		listBox.addChild(listBoxInner);
		
		Vector2 listsize = listBox.getSize();
		scrollBar = new SceneNode(0,0,30,listsize.y);
		scrollBar.setAlignment(1);
		listBox.addChild(scrollBar);
		scrollBar.disable();
		
		frameBox.addChild(listBox);
		addChild(frameBox);
		
		
		scrollOffsetIndex = 0;
		
		selectedIndex = 1;
		
		lineCount = 0;
	}
	
	@Override
	public boolean isEndAnim()
	{
		Vector2 p = lineArea.getPosition();
		// Ready only once the animated scroll position has reached targetScrollY exactly;
		// updateAnim() clamps each step so this equality is reached.
		return targetScrollY == p.y;
	}
	
	@Override
	public boolean updateAnim()
	{
		Vector2 p = lineArea.getPosition();
		// Equal values take the else branch, whose clamp leaves the position unchanged.
		if(p.y < targetScrollY)
		{
			p.y += scrollSpeed;
			if(p.y > targetScrollY)
				p.y = targetScrollY;
		}
		else
		{
			p.y -= scrollSpeed;
			if(p.y < targetScrollY)
				p.y = targetScrollY;
		}
		
		lineArea.setPosition(p);
		
		return isEndAnim();
	}
	
	public void addLine(String text, int fontSize, int align, int color)
	{
		lineItems[lineCount] = new LayoutNode();
		lineItems[lineCount].setTextColor(color);
		
		switch(align)
		{
		case 0:
			// Align 0 anchors at x 10, 1 at 130, 2 at 250, and any other value acts as 0; row n
			// sits at y 10 + 15n, so the fourth line is at 55.
			lineItems[lineCount].setPosition(10, 10 + lineCount*15);
			lineItems[lineCount].setAlignment(16);	
			break;
		case 1:
			lineItems[lineCount].setPosition(130, 10 + lineCount*15);
			lineItems[lineCount].setAlignment(0);	
			break;
		case 2:
			lineItems[lineCount].setPosition(250, 10 + lineCount*15);
			lineItems[lineCount].setAlignment(32);
			break;
		default:
			lineItems[lineCount].setPosition(10, 10 + lineCount*15);
			lineItems[lineCount].setAlignment(16);
			break;
		}
		
		lineItems[lineCount].setSize(240, 15);
		lineItems[lineCount].setClipped(true);
		lineItems[lineCount].setSpaced(false);
		lineItems[lineCount].setFontSize(fontSize);
		
		lineItems[lineCount].setDisplayText(text);
		// lineArea height tracks the top of the newest row, 10 + 15 times its index.
		lineArea.setSize(lineArea.getSize().x, 10+lineCount*15);
		
		lineArea.addChild(lineItems[lineCount]);
		lineArea.setEnabled(true);
		
		lineCount++;
	}
	
	public void addWrappedLine(String text, int fontSize, int align, int color)
	{	
		// Rejects input once 256 lines are held; lines split from one text past the cap are
		// dropped.
		if(lineCount >= 256)
			return;
		
		// An occupied slot also rejects the text.
		if(lineItems[lineCount] != null)
			return;
		
		int index = text.indexOf("\n");
		
		if(index >= 0)
		{
			// Each piece becomes its own row; String.split drops trailing empty pieces, so a final
			// newline adds no blank row.
			String[] lines = text.split(SLFunc.quoteRegex("\n"));
			
			for(int i=0;i<lines.length && lineCount < 256;i++)
				addLine(lines[i], fontSize, align, color);
			
		}
		else
			addLine(text, fontSize, align, color);
	}
	
	public void resetScroll(int count)
	{
		this.resetScrollBar();
		scrollToPage(0);
	}
	
	public void scrollToPage(int pageIndex)
	{
		scrollIndex = pageIndex;
		updateButtonName();
		
		// The page index is only stored; the offset is scrollOffsetIndex times 44, and lineArea
		// jumps there without animating.
		targetScrollY = -scrollOffsetIndex*scrollStepPx;
		
		lineArea.setPosition(0,targetScrollY);
	}
	
	public void resetScrollBar()
	{
		listBox.setPosition(0,0);
		scrollOffsetIndex = 0;
	}
	
	public void updateButtonName()
	{
		Vector2 size = getSize();
		
		int count = itemCount;
		
		for(int i=0;i<itemCount;i++)
		{
		}
		
		Vector2 wpos = this.windowFrame.getPosition();
		
		closeButton.setLabelText("Close");
	}
	
	public int handleInput(FlickInputView input)
	{
		int id = 0;
		
		// A touch starting on the close button returns 2; a tap returns 1, hides the button and
		// skips scrolling.
		if(closeButton.isTouchStarted())
			id = 2;
		else if(closeButton.isTapped())
		{
			id = 1;
			this.closeButton.setHidden(true);
			return id;
		}
		
		float ysize = frameBox.getSize().y;
		float lysize = listBox.getSize().y;
		// Thumb travel is track height minus thumb height, e.g. 396 - 100 = 296.
		float range = ysize-lysize;
		
		if(scrollBar.isEnabled())
		{
			if(input.isPrimaryPressed())
			{
				Vector2 move = input.getMoveDistAt(0);
				
				Vector2 lpos = listBox.getPosition();
				
				float tpos = lpos.y;
				lpos.y = move.y + tpos;
				
				// Clamp the drag so the list box stays inside the frame
				if(lpos.y > range)
				{
					move.y = range - tpos;
				}
				else if(lpos.y < 0)
				{
					move.y = -tpos;
				}
				
				// The drag stays a pending offset until the press ends, when applyOffset() commits
				// it and the drag stops.
				listBox.setOffset(0, move.y);
			}
			else
			{
				listBox.applyOffset();
				scrollBar.disable();
			}
			
			// During a drag lineArea may move up to the whole thumb travel per frame; otherwise it
			// eases 5 per frame.
			scrollSpeed = range;
		}
		else
		{
			if(input.isPrimaryPressStarted())
			{
				Vector2 pos = input.getNowPos();
				
				// A drag starts only when the press lands inside scrollBar.
				if(scrollBar.containsPoint(pos))
					scrollBar.enable();
			}
			
			scrollSpeed = 5;
		}
		
		// Thumb fraction times content height beyond the frame: 40 lines give 610 - 396 = 214, and
		// a thumb at 148 of 296 sets targetScrollY to -107.
		float pt = listBox.getOffsetPosition().y / range;
		
		pt *= (lineCount*15+10) - (windowFrame.getSize().y);
		
		targetScrollY = -pt;
		
		if(!windowFrame.isTouchOver() && !windowFrame.hasTouchOn())
			this.windowFrame.propagateState(false, true);
		
		return id;
	}

	private ScrollMenu closeButton;
	
	private Panel frameBox;
	private Panel listBox;
	private SceneNode scrollBar;
	
	private SceneNode contentRoot;
	
	private SceneNode windowFrame;
	private SceneNode lineArea;

	private int scrollIndex;
	private int scrollOffsetIndex;
	private int lineCount;
	private boolean hidden;
	private boolean dismissed;
	
	private ScrollMenu dummyButton;
	
	private LayoutNode headerItem;
	private LayoutNode[] lineItems = new LayoutNode[256];
	private int itemCount;
	
	/**
	 * Goal y for lineArea, set by scrollToPage() and handleInput().
	 */
	private float targetScrollY;
	
	private float scrollSpeed;
	
	private String[] lineTexts = new String[12];
	private int lineFlags[] = new int[12];
	
	private int selectedIndex;
	
	private final float rowPitch = 44;
	private final float lineHeight = 50f;
	
	private String[][] pageLines = new String[5][];
	
	private final float scrollStepPx = 44f;
	
	private final float headerHeight = 40f;

	private final float frameWidth = 250f;
	private final float frameMargin = 30f;
	private final float borderWidth = 2f;
	private final float shadowOffset = 2f;
}
