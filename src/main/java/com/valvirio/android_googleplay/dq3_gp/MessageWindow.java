package com.valvirio.android_googleplay.dq3_gp;

/**
 * Menu window part whose visible pieces are rebuilt by setup() for one of several window types;
 * each piece stays null unless that type or a flag asks for it.
 */
class MessageWindow extends IdentifiedWidget 
{
	private SceneNode 		root = null;
	private ScrollMenu 		text2 = null;
	private Panel 			background = null;
	private ShadowedNode    title = null;
	private TexturedQuad 	icon = null;
	private TexturedQuad 	shadow = null;
	private SceneNode overlay = null;
	
	private TexturedQuad	border = null;
	private TexturedQuad	badge = null;
	private MenuItem 		callback = null;
	private float 			scale2;
	private int 			type = 0;
	private int 			color;
	private int 			style;
	private int 			borderBase;
	private int 			currentId = -1;		
	private boolean         active = true;
	
	/**
	 * Shared by every window and indexed 0 icon, 1 shadow, 2 border, 3 badge, so setImage must
	 * fill a slot before any window builds the matching piece.
	 */
	private static BmpImage[] images = new BmpImage[4];
	
	public MessageWindow()
	{
		super();
		root = new SceneNode();
		addChild(root);
		reset6();
	}
	
	
	
	public static void setImage(int index, BmpImage image)
	{
		images[index] = image;
	}
	
	private void createShadow()
	{
		shadow = new TexturedQuad(images[1]);
		shadow.setGrid(2, 4, 0);
		shadow.setAlignment(16);

	}
	

	
	private void createText()
	{
		text2 = new ScrollMenu();
		text2.setLabelSpacing(scale2);
	}
	
	private void createBadge()
	{
		badge = new TexturedQuad(images[3]);
		badge.setGrid(2, 1, 0);
		badge.setAlignment(32);
		badge.disable();
	}
	
	private void createIcon()
	{
		icon = new TexturedQuad(images[0]);
		icon.setGrid(1, 4, 0);
		icon.setAlpha(0.5f);
	}
	
	
	private void createBackground()
	{
		background = new Panel(0, 0, 100, 100, Color2.packRgb(0, 0, 0));
	}
	
	private void createBorder()
	{
		border = new TexturedQuad(images[2]);
		border.setGrid(4, 4, 0);
	}
	
	private void createTitle()
	{
		title = new ShadowedNode();
		title.setFontSize(scale2);
	}
	
	public void setOffset(float x)
	{
		if (icon != null)
		{
			icon.setPosition(x, icon.getPosition().y);
		}
	}
	
	public void attach(SceneNode node)
	{
		root.addChild(node);
	}
	
	public MenuItem init()
	{
		return callback;
	}
	
	public ScrollMenu getText2()
	{
		return text2;
	}
	
	public ShadowedNode getTitle()
	{
		return title;
	}

	@Override
	public void onSelected(int id)
	{
		// The same id twice returns early, but -1 always falls through and clears the selection.
		if (id != -1 && currentId == id)
		{
			return;
		}
		
		if (text2 != null)
		{
			text2.setHidden(true);
			text2.disposeAnimations();
		}
		
		if (badge != null)
		{
			badge.disable();
		}
		
		super.clearSelection();
	}
	
	/**
	 * Disposes every optional piece and returns the window to its defaults. setup() calls this
	 * first, so one window can be set up again as a different type.
	 */
	public void reset6()
	{
		root.removeDeadChildren();
		
		if (text2 != null)
		{
			SLFunc.dispose(text2);
			text2 = null;
		}
		
		if (background != null)
		{
			SLFunc.dispose(background);
			background = null;
		}
		
		if (title != null)
		{
			SLFunc.dispose(title);
			title = null;
		}
		
		if (icon != null)
		{
			SLFunc.dispose(icon);
			icon = null;
		}
		
		if (shadow != null)
		{
			SLFunc.dispose(shadow);
			shadow = null;
		}
		
		if (border != null)
		{
			SLFunc.dispose(border);
			border = null;
		}
		
		if (badge != null)
		{
			SLFunc.dispose(badge);
			badge = null;
		}
		
		if (callback != null)
		{
			SLFunc.dispose(callback);
			callback = null;
		}
		
		setSelectable(false);
		setPassive(false);
		// Runs after the pieces are nulled, so it only stores the scale for the next createText or
		// createTitle.
		setScale(11);
		currentId = -1;
		callback = null;
		active = true;
	}
	
	@Override
	public int getId()
	{
		return currentId;
	}
	
	public void setId(int id)
	{
	    currentId = id;
	}
	
	public void showAll()
	{
		setHighlighted(true);
		setPassive(false);
		setActive(false);
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	/**
	 * The progress badge is only placed and shown in mode 2, which setup() gives to type 8.
	 */
	public void animateText()
	{
		if (text2 == null)
		{
			return;
		}
		
		text2.activate();
		
		if (text2.getMode() == 2)
		{
			if (badge != null)
			{
			   	// Centres the badge vertically on the text area, e.g. a height of 40 puts it at y
			   	// 20, six units in from the left.
			   	badge.setPosition(6, text2.getSize().y / 2);
			   	badge.enable(); 	
			}
			
			text2.startProgress(0.60f);
		}
	}
	
	public void setHighlighted(boolean state)
	{
		if (text2 != null && text2.isEnabled())
		{
			if (type == 14)
			{
				text2.setColor(color);
			}
			else
			{
				text2.setColor(color);
			}
			text2.onActiveChanged(state);
			
			if (badge != null)
			{
				badge.setFrame(state ? 1 : 0);
			}
		}

		if (background != null && background.isEnabled())
		{
			if (type == 3 || type == 15)
			{
				// The 0x989890ff tint while highlighted is used for every part, so highlighted
				// windows look alike whatever style their flags chose.
				background.setStateBits(state ? 0x989890ff : color);
			}
			else
			{
				background.setStateBits(state ? 0x989890ff : 0xf0f0e8ff);
			}
		}
		
		if (title != null && title.isEnabled())
		{
			title.setMaxChars(state ? 0x989890ff : color);
		}
		
		if (icon != null && icon.isEnabled())
		{
			icon.setFrame(state ? 1 : style);
		}
		
		if (shadow != null && shadow.isEnabled())
		{
			// Shadow frames are interleaved two per style and the odd one is used: style 0 gives
			// frame 1, highlight gives 3, style 2 gives 5.
			shadow.setFrame(1 + ((state ? 1 : style) * 2));
		}
		
		if (border != null && border.isEnabled())
		{
			// Border frames are grouped four per style, with borderBase picking the column: base 2
			// with style 3 gives frame 14.
			border.setFrame(borderBase + ((state ? 1 : style) * 4));
		}
		
		SceneNode[] children = root.buildChildArray();
		
		for (int i = 0; i < children.length; i++)
		{
			IdentifiedWidget child = null;
			
			if (children[i] instanceof IdentifiedWidget)
			{
				child = (IdentifiedWidget)children[i];
			}
			
			if (child != null)
			{
				child.onActiveChanged(state);
			}
		}
	}	
	
	/**
	 * Rebuilds the window for type t; width and height only matter for the text, rule and border
	 * types. Flag bits choose alignment, scale, colour style, icon, shadow and border.
	 */
	public void setup(int t, float x, float y, float width, float height, String text, int flags)
	{
		// Offsets first centre the icon vertically; the type cases and flag 8 may replace them.
		float offsetX = 0, offsetY = height / 2;
		type = t;
		int align = 16;
		reset6();
		
		int wtype = 0;
		
		switch (t) 
		{
			case 1:
				createTitle();
				
				title.setText(text);
				offsetX = -10;
				setPosition(x, y);
				title.setSpaced((flags & 16777216) != 0);
				if ((flags & 1) != 0)
				{
					if ((flags & 8) != 0)
					{
						title.setAlignment(16 - 16);
					}
					else
					{
						title.setAlignment(16 - 15);
					}
				}
				else if ((flags & 2) != 0)
				{
					if ((flags & 8) != 0)
					{
						title.setAlignment(16 + 16);
					}
					else
					{
						title.setAlignment(16 + 17);
					}	
				}
				else
				{
					if ((flags & 8) != 0)
					{
						title.setAlignment(16 + 0);	
					}
					else
					{
						title.setAlignment(16 + 1);	
					}
					
					title.setTextAlignment(17);
				}
				title.measure();
				// The title takes the measured height of its text, so the shadow below centres on
				// the text and not on the height passed in.
				height = title.getSize().y;
				offsetY = height/2;
				break;
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			{
				createText();
				
				ScrollMenu temp = text2;
				
				if (t == 12 || t == 13)
				{
					temp.setTexture(0);
				}
				else
				{
					temp.setTexture(1);						
				}
				
				temp.setSize(width, height);
				
				temp.setLabelText(text);

				// wtype: 0 plain, 1 with arrows or pointer, 2 with progress badge
				if (t == 7)
				{
					wtype = 1;
				}
				else if (t == 8)
				{
					wtype = 2;
				}
				else if (t == 9)
				{
					temp.buildArrows(0);
					wtype = 1;
				}
				else if (t == 10)
				{
					temp.buildArrows(2);
					setPassive(true);
					wtype = 1;
				}
				else if (t == 12)
				{
					temp.buildArrows(3);
					setPassive(true);
					wtype = 1;
				}
				else if (t == 13)
				{
					temp.setEnabled2(false);
					temp.addPointer(0);
					wtype = 1;
				}
				
				temp.setMode(wtype);
				
				setPosition(x, y);
				
				// Flag 4096 picks colour index 2 for the text in place of 0.
				temp.setColorIndex((flags & 4096) != 0 ? 2 : 0);
				setSelectable(true);
				align += 1;				
				offsetX = 2;	
				offsetY = 2;
				break;
			}
			case 3:
			case 15:
			{
				createBackground();
				Vector2 newsize = new Vector2(width, height);
				// Types 3 and 15 draw a 2-unit rule inset by 2 at each end, e.g. a width of 100
				// gives a 96-unit line starting at x + 2.
				background.setSize(newsize.x - 4, 2);
				background.setStateBits(Color2.packRgb(255, 255, 255));
				setPosition(x + 2, y);					
				break;
			}
			case 4:
				createBackground();
				background.setSize(42, 1);
				background.setStateBits(Color2.packRgb(255, 255, 255));
				setPosition(x, y);					
				break;
			case 5:
				setPassive(true);
				setPosition(x, y);
				break;
			case 14:
			{
				createText();
				ScrollMenu temp = text2;
				temp.setSize(width, height);
				temp.setLabelText("");
				setPosition(x, y);					
				break;
			}
			default:
				break;
		}
		
		// Flag 536870912 wins over 268435456 when both are set; setLabel checks them the other way
		// round.
		if ((flags & 536870912) != 0)
		{
			setScale(10);
		}
		else if ((flags & 268435456) != 0)
		{
			setScale(9);
		}
		
		if ((flags & 8) != 0)
		{
			offsetY = 0;
		}
		
		color = 0xf0f0e8ff;
		style = 0;
		borderBase = 0;
		
		// A window with a progress badge keeps the default colour and style whatever flags 512 and
		// 256 say.
		if (wtype == 2)
		{
			createBadge();
		}
		else
		{
			if ((flags & 512) != 0)
			{
				color = 0xff7986ff;
				style = 3;
			}
			else if ((flags & 256) != 0)
			{
				color = 0xffd700ff;
				style = 2;
			}
		}
		
		if ((flags & 16) != 0)
		{
			createIcon();
			icon.setAlignment(align);
			icon.setPosition(offsetX, offsetY);
			icon.setFrame(style);
		}
		
		if ((flags & 32) != 0)
		{
			createShadow();
			 
			if ((flags & 8) != 0)
			{
				shadow.setPosition(-shadow.getSize().x, 0);
			}
			else
			{
				shadow.setPosition(-shadow.getSize().x, height / 2);
			}
			
			shadow.setFrame(1 + (style * 2));
		}
		
		// 983040 covers bits 65536 to 524288; any one of them adds a border, and the first bit
		// checked picks borderBase.
		if ((flags & 983040) != 0)
		{
			createBorder();
			
			if ((flags & 65536) != 0)
			{
				borderBase = 0;
			}
			else if ((flags & 524288) != 0)
			{
				borderBase = 3;
			}
			else if ((flags & 262144) != 0)
			{
				borderBase = 2;
			}
			else
			{
				borderBase = 1;
			}
			
			border.setFrame(borderBase + (style * 4));

			if ((flags & 1048576) != 0)
			{
				border.resetAlignment();
				border.setPosition(width / 2, 14);
			}
			else
			{
				border.setPosition(2, 2);
				border.alignBottomLeft();
			}
		}
		
		// Applies the unhighlighted colours and frames now so the window starts in its normal
		// state.
		onActiveChanged(false);

		// re-attach all parts in drawing order
		SceneNode[] nodes = {text2, background, title, root, icon, shadow, border, badge};

		for (int i = 0; i < nodes.length; i++)
		{	
			if (nodes[i] != null)
			{
				// Each piece is detached before it is added again, so it is never attached twice
				// and the array order sets the draw order even on a repeat setup.
				nodes[i].removeFromParent();
				addChild(nodes[i]);				
			}
		}
	}
	
	public void setScale(float scale)
	{
		scale2 = scale;
		
		if (title != null)
		{
			title.setFontSize(scale2);
		}
		
		if (text2 != null)
		{
			text2.setLabelSpacing(scale2);
		}
	}
	
	@Override
	public void onActiveChanged(boolean newActive)
	{
		if (active)
		{
			setHighlighted(newActive);
		}
	}
	
	public void setLabel(String text, float x, float y, int align, int flags)
	{
		
		LayoutNode mylabel;
		
		// An empty text hides the label of whichever part exists and leaves its text as it was.
		if (text.equals(""))
		{
			if (text2 != null && text2.isEnabled())
			{
				text2.getLabel().setChildEnabled(false);
			}
			if (title != null && title.isEnabled())
			{
				title.setChildEnabled(false);
			}
			return;
		}
		
		ShadowedNode mynode = null;
		
		if (text2 != null && text2.isEnabled())
		{
			mynode = text2.getLabel();
		}
		
		// When both are enabled, the title wins over the text label.
		if (title != null && title.isEnabled())
		{
			mynode = title;
		}
		
		if (mynode == null)
		{
			return;
		}

	    mylabel = mynode.init3();
	    
				
		if ((flags & 268435456) != 0)
		{
			mylabel.setFontSize(9);
		}
		else if ((flags & 536870912) != 0)
		{
			mylabel.setFontSize(10);
		}
		else
		{
			mylabel.setFontSize(11);
		}
		
		mylabel.setText2(text);
		mylabel.setSpaced((flags & 16777216) != 0);
		mynode.setChildEnabled(true);
		Vector2 mysize;
		
		if (text2 != null && text2.isEnabled())
		{
			mynode.refresh();
			mylabel.clearText();
			// Inside a text window the passed align is replaced by 32, and x is turned from a
			// window position into one relative to where the label node sits.
			align = 32;
			mysize = text2.getSize();
			float newx;
			Vector2 myloc = mynode.getPosition();
			if ((flags & 4) != 0)
			{
				newx = mysize.x - x;
				mynode.setPosition(newx, myloc.y);
				mynode.setAlignment(16);
			}
			else if ((flags & 33554432) != 0)
			{
				newx = mysize.x / 2;
			}
			else
			{
				float width2 = mylabel.getSize().x / 2;
				myloc.x -= width2;
				mynode.setPosition(myloc);
				newx = (mysize.x / 2) - width2;
			}
			x -= newx;
		}
		mylabel.setAlignment(align);
		mylabel.setPosition(x, y);
	}
	
	public void setBorderStyle(int style, float height)
	{
		if (border != null)
		{
			border.setAlignment(style);
			Vector2 pos = border.getPosition();		
			border.setPosition(pos.x, height);

		}
	}
	
	public void setCallback(MenuItem item)
	{
			// Disposes the old item first so replacing it never leaves two attached to the root.
			if (callback != null)
			{
				SLFunc.dispose(callback);
				callback = null;
			}
			
			callback = item;
			attach(callback);
	}
	
}
