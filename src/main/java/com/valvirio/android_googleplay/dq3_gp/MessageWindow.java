package com.valvirio.android_googleplay.dq3_gp;

/**
 * Menu window part whose visible pieces are rebuilt by setup() for one of several window types;
 * each piece stays null unless that type or a flag asks for it.
 */
class MessageWindow extends IdentifiedWidget 
{
	private SceneNode 		root = null;
	private ScrollMenu 		menu = null;
	private Panel 			line = null;
	private ShadowedNode    title = null;
	private TexturedQuad 	icon = null;
	private TexturedQuad 	arrow = null;
	private SceneNode overlay = null;
	
	private TexturedQuad	status = null;
	private TexturedQuad	cursor = null;
	private MenuItem 		button = null;
	private float 			fontSize;
	private int 			type = 0;
	private int 			color;
	private int 			colorIndex;
	private int 			statusIcon;
	private int 			currentId = -1;		
	private boolean         grayChange = true;
	
	/**
	 * Shared by every window and indexed 0 icon, 1 arrow, 2 status icon, 3 cursor, so setImage
	 * must fill a slot before any window builds the matching piece.
	 */
	private static BmpImage[] images = new BmpImage[4];
	
	public MessageWindow()
	{
		super();
		root = new SceneNode();
		addChild(root);
		initialize();
	}
	
	
	
	public static void setImage(int index, BmpImage image)
	{
		images[index] = image;
	}
	
	private void createArrow()
	{
		arrow = new TexturedQuad(images[1]);
		arrow.setGrid(2, 4, 0);
		arrow.setAlignment(16);

	}
	

	
	private void createMenu()
	{
		menu = new ScrollMenu();
		menu.setLabelSpacing(fontSize);
	}
	
	private void createCursor()
	{
		cursor = new TexturedQuad(images[3]);
		cursor.setGrid(2, 1, 0);
		cursor.setAlignment(32);
		cursor.disable();
	}
	
	private void createIcon()
	{
		icon = new TexturedQuad(images[0]);
		icon.setGrid(1, 4, 0);
		icon.setAlpha(0.5f);
	}
	
	
	private void createLine()
	{
		line = new Panel(0, 0, 100, 100, Color2.packRgb(0, 0, 0));
	}
	
	private void createStatus()
	{
		status = new TexturedQuad(images[2]);
		status.setGrid(4, 4, 0);
	}
	
	private void createTitle()
	{
		title = new ShadowedNode();
		title.setFontSize(fontSize);
	}
	
	public void setIconX(float x)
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
	
	public MenuItem getButton()
	{
		return button;
	}
	
	public ScrollMenu getMenu()
	{
		return menu;
	}
	
	public ShadowedNode getTitle()
	{
		return title;
	}

	@Override
	public void resetTouchStateAll(int id)
	{
		// The same id twice returns early, but -1 always falls through and clears the selection.
		if (id != -1 && currentId == id)
		{
			return;
		}
		
		if (menu != null)
		{
			menu.setHidden(true);
			menu.disposeAnimations();
		}
		
		if (cursor != null)
		{
			cursor.disable();
		}
		
		super.clearSelection();
	}
	
	/**
	 * Disposes every optional piece and returns the window to its defaults. setup() calls this
	 * first, so one window can be set up again as a different type.
	 */
	public void initialize()
	{
		root.removeChildAll();
		
		if (menu != null)
		{
			SLFunc.dispose(menu);
			menu = null;
		}
		
		if (line != null)
		{
			SLFunc.dispose(line);
			line = null;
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
		
		if (arrow != null)
		{
			SLFunc.dispose(arrow);
			arrow = null;
		}
		
		if (status != null)
		{
			SLFunc.dispose(status);
			status = null;
		}
		
		if (cursor != null)
		{
			SLFunc.dispose(cursor);
			cursor = null;
		}
		
		if (button != null)
		{
			SLFunc.dispose(button);
			button = null;
		}
		
		setSelectable(false);
		setPassive(false);
		// Runs after the pieces are nulled, so it only stores the font size for the next createMenu
		// or createTitle.
		setFontSize(11);
		currentId = -1;
		button = null;
		grayChange = true;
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
	
	public void setInactive()
	{
		setGrayEx(true);
		setPassive(false);
		setGrayChange(false);
	}
	
	public void setGrayChange(boolean change)
	{
		grayChange = change;
	}
	
	/**
	 * The cursor is only placed and shown in mode 2, which setup() gives to type 8.
	 */
	public void animateText()
	{
		if (menu == null)
		{
			return;
		}
		
		menu.activate();
		
		if (menu.getMode() == 2)
		{
			if (cursor != null)
			{
			   	// Centres the cursor vertically on the text area, e.g. a height of 40 puts it at y
			   	// 20, six units in from the left.
			   	cursor.setPosition(6, menu.getSize().y / 2);
			   	cursor.enable(); 	
			}
			
			menu.startProgress(0.60f);
		}
	}
	
	public void setGrayEx(boolean gray)
	{
		if (menu != null && menu.isEnabled())
		{
			if (type == 14)
			{
				menu.setColor(color);
			}
			else
			{
				menu.setColor(color);
			}
			menu.setGray(gray);
			
			if (cursor != null)
			{
				cursor.setFrame(gray ? 1 : 0);
			}
		}

		if (line != null && line.isEnabled())
		{
			if (type == 3 || type == 15)
			{
				// The 0x989890ff tint while gray is used for every part, so gray windows look
				// alike whatever colour their flags chose.
				line.setPaintColor(gray ? 0x989890ff : color);
			}
			else
			{
				line.setPaintColor(gray ? 0x989890ff : 0xf0f0e8ff);
			}
		}
		
		if (title != null && title.isEnabled())
		{
			title.setTextColor(gray ? 0x989890ff : color);
		}
		
		if (icon != null && icon.isEnabled())
		{
			icon.setFrame(gray ? 1 : colorIndex);
		}
		
		if (arrow != null && arrow.isEnabled())
		{
			// Arrow frames are interleaved two per colour index and the odd one is used: index 0
			// gives frame 1, gray gives 3, index 2 gives 5.
			arrow.setFrame(1 + ((gray ? 1 : colorIndex) * 2));
		}
		
		if (status != null && status.isEnabled())
		{
			// Status frames are grouped four per colour index, with statusIcon picking the column:
			// icon 2 with index 3 gives frame 14.
			status.setFrame(statusIcon + ((gray ? 1 : colorIndex) * 4));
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
				child.setGray(gray);
			}
		}
	}	
	
	/**
	 * Rebuilds the window for type t; width and height only matter for the menu and line types and
	 * the status icon. Flag bits choose alignment, font size, colour, icon, arrow and status icon.
	 */
	public void setup(int t, float x, float y, float width, float height, String text, int flags)
	{
		// Offsets first centre the icon vertically; the type cases and flag 8 may replace them.
		float offsetX = 0, offsetY = height / 2;
		type = t;
		int align = 16;
		initialize();
		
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
				// The title takes the measured height of its text, so the arrow below centres on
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
				createMenu();
				
				ScrollMenu temp = menu;
				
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

				// wtype: 0 plain, 1 with arrows or pointer, 2 with cursor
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
					temp.setLight(false);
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
				createLine();
				Vector2 newsize = new Vector2(width, height);
				// Types 3 and 15 draw a 2-unit rule inset by 2 at each end, e.g. a width of 100
				// gives a 96-unit line starting at x + 2.
				line.setSize(newsize.x - 4, 2);
				line.setPaintColor(Color2.packRgb(255, 255, 255));
				setPosition(x + 2, y);					
				break;
			}
			case 4:
				createLine();
				line.setSize(42, 1);
				line.setPaintColor(Color2.packRgb(255, 255, 255));
				setPosition(x, y);					
				break;
			case 5:
				setPassive(true);
				setPosition(x, y);
				break;
			case 14:
			{
				createMenu();
				ScrollMenu temp = menu;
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
			setFontSize(10);
		}
		else if ((flags & 268435456) != 0)
		{
			setFontSize(9);
		}
		
		if ((flags & 8) != 0)
		{
			offsetY = 0;
		}
		
		color = 0xf0f0e8ff;
		colorIndex = 0;
		statusIcon = 0;
		
		// A window with a cursor keeps the default colour and colour index whatever flags 512 and
		// 256 say.
		if (wtype == 2)
		{
			createCursor();
		}
		else
		{
			if ((flags & 512) != 0)
			{
				color = 0xff7986ff;
				colorIndex = 3;
			}
			else if ((flags & 256) != 0)
			{
				color = 0xffd700ff;
				colorIndex = 2;
			}
		}
		
		if ((flags & 16) != 0)
		{
			createIcon();
			icon.setAlignment(align);
			icon.setPosition(offsetX, offsetY);
			icon.setFrame(colorIndex);
		}
		
		if ((flags & 32) != 0)
		{
			createArrow();
			 
			if ((flags & 8) != 0)
			{
				arrow.setPosition(-arrow.getSize().x, 0);
			}
			else
			{
				arrow.setPosition(-arrow.getSize().x, height / 2);
			}
			
			arrow.setFrame(1 + (colorIndex * 2));
		}
		
		// 983040 covers bits 65536 to 524288; any one of them adds a status icon, and the first
		// bit checked picks statusIcon.
		if ((flags & 983040) != 0)
		{
			createStatus();
			
			if ((flags & 65536) != 0)
			{
				statusIcon = 0;
			}
			else if ((flags & 524288) != 0)
			{
				statusIcon = 3;
			}
			else if ((flags & 262144) != 0)
			{
				statusIcon = 2;
			}
			else
			{
				statusIcon = 1;
			}
			
			status.setFrame(statusIcon + (colorIndex * 4));

			if ((flags & 1048576) != 0)
			{
				status.resetAlignment();
				status.setPosition(width / 2, 14);
			}
			else
			{
				status.setPosition(2, 2);
				status.alignBottomLeft();
			}
		}
		
		// Applies the non-gray colours and frames now so the window starts in its normal
		// state.
		setGray(false);

		// re-attach all parts in drawing order
		SceneNode[] nodes = {menu, line, title, root, icon, arrow, status, cursor};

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
	
	public void setFontSize(float size)
	{
		fontSize = size;
		
		if (title != null)
		{
			title.setFontSize(fontSize);
		}
		
		if (menu != null)
		{
			menu.setLabelSpacing(fontSize);
		}
	}
	
	@Override
	public void setGray(boolean gray)
	{
		if (grayChange)
		{
			setGrayEx(gray);
		}
	}
	
	public void setLabel(String text, float x, float y, int align, int flags)
	{
		
		LayoutNode mylabel;
		
		// An empty text hides the label of whichever part exists and leaves its text as it was.
		if (text.equals(""))
		{
			if (menu != null && menu.isEnabled())
			{
				menu.getLabel().setChildEnabled(false);
			}
			if (title != null && title.isEnabled())
			{
				title.setChildEnabled(false);
			}
			return;
		}
		
		ShadowedNode mynode = null;
		
		if (menu != null && menu.isEnabled())
		{
			mynode = menu.getLabel();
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

	    mylabel = mynode.getSubText();
	    
				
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
		
		mylabel.setDisplayText(text);
		mylabel.setSpaced((flags & 16777216) != 0);
		mynode.setChildEnabled(true);
		Vector2 mysize;
		
		if (menu != null && menu.isEnabled())
		{
			mynode.refresh();
			mylabel.calc();
			// Inside a text window the passed align is replaced by 32, and x is turned from a
			// window position into one relative to where the label node sits.
			align = 32;
			mysize = menu.getSize();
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
				float halfWidth = mylabel.getSize().x / 2;
				myloc.x -= halfWidth;
				mynode.setPosition(myloc);
				newx = (mysize.x / 2) - halfWidth;
			}
			x -= newx;
		}
		mylabel.setAlignment(align);
		mylabel.setPosition(x, y);
	}
	
	public void setStatusPosition(int alignment, float y)
	{
		if (status != null)
		{
			status.setAlignment(alignment);
			Vector2 pos = status.getPosition();		
			status.setPosition(pos.x, y);

		}
	}
	
	public void setButton(MenuItem item)
	{
			// Disposes the old item first so replacing it never leaves two attached to the root.
			if (button != null)
			{
				SLFunc.dispose(button);
				button = null;
			}
			
			button = item;
			attach(button);
	}
	
}
