/*
 * Builds a touch keyboard for typing a name of up to twelve characters. addRow turns a
 * "|"-separated key list into a grid of key panels under one of up to five row tabs, and
 * selectedRow decides which grid shows. handleInput runs once per frame: it returns 2 when any
 * control's touch begins and 1 when the finish button's held state fires, stores each held key's
 * whole string in typedChars with a mode index in charModes, and drives the scroll bar.
 * getTypedText then reads the character at each mode. Rows must be added before beginInput,
 * because layoutRows divides the width by rowCount.
 */
package com.valvirio.android_googleplay.dq3_gp;

class NameEntryScreen extends ScrollMenu {
	
	//Spacing and sizes of the key grid.
	private final float keyWidth = 50.0f;
	private final float keyPitch = 44.0f;
	private final float keyHeight = 44.0f;
	private final float labelHeight = 40.0f;
	private final float panelWidth = 250.0f;
	
	//Width of each character slot.
	private final float slotWidth = 30.0f;
	
	//Sizes of the label button borders.
	private final float borderWidth = 2.0f;
	private final float borderHeight = 2.0f;
	
	//Indicates whether this dialog represents a "compact" layout.
	private boolean compactLayout;
	
	//Indicates whether lower case is in effect.
	private boolean lowerCase;

	private Panel scrollFrame;
	private Panel scrollContent;
	private SceneNode scrollThumb;
	/**
	 * scrollStep is the bar's snapped step, from 0 to maxScrollSteps; each step moves the key grid
	 * up by one keyHeight, so step 2 puts the grid at y = -88.
	 */
	private int scrollStep;
	private int maxScrollSteps;
	/**
	 * scrollTarget is the y that updateAnim moves the selected grid toward. scrollSpeed is how far
	 * it moves per call: 5 when idle, or the whole track height while dragging so the grid follows
	 * at once.
	 */
	private float scrollTarget;
	private float scrollSpeed;
	
	//Array of characters in each row.
	private String[][] rowChars = new String[5][];

	//Controls for each row.
	private ScrollMenu[] rowLabels = new ScrollMenu[5];
	private ScrollMenu[] rowBoxes = new ScrollMenu[5];
	private SceneNode[] rowPanels = new SceneNode[5];
	/**
	 * Buttons below the grid, by index: 0 deletes the last character, 1 toggles letter case, and 2
	 * and 3 switch the last character to mode 2 or 3; layoutRows enables only the ones the current
	 * layout uses.
	 */
	private ScrollMenu[] keyButtons = new ScrollMenu[4];

	//Total number of rows added.
	private int rowCount;
	
	//Index of the currently selected row.
	private int selectedRow;

	private boolean pendingReset;

	private ScrollMenu finishButton;
	private SceneNode cursorBox;
	private SceneNode rowPanel;

	/**
	 * Each typed slot keeps the whole key string, and charModes picks which of its characters is
	 * shown: 0 base, 1 lower case, 2 and 3 from the two mark buttons. Only the first charCount
	 * slots count, and maxChars (at most 12, the array size) caps how many may be typed.
	 */
	private String[] typedChars = new String[12];
	private int[] charModes = new int[12];
	private int charCount;
	private int maxChars;

	private ScrollMenu nameDisplay;
	private ScrollMenu[] charSlots = new ScrollMenu[12];
	private String[] actionLabels = new String[4];
	private ScrollMenu submitButton;
	
	
	/**
	 * Builds every node once. Tabs and grids start disabled until addRow enables them, and
	 * positions that depend on rowCount or maxChars are set later in layoutRows.
	 */
	private void initLayout() {
		compactLayout = true;
		lowerCase = false;
		setTouchFocus(false);
		rowCount = 0;
		selectedRow = 0;
		pendingReset = false;

		rowPanel = new SceneNode(12.0f, 12.0f, panelWidth, keyHeight * 5);
		rowPanel.setClip(true);
		rowPanel.setTouchFocus(true);
		rowPanel.setLocked(true);
		
		for (int i = 0; i < 5; i++) {
			rowLabels[i] = new ScrollMenu();
			rowLabels[i].setMode(1);
			rowLabels[i].setTouchable(false);
			rowLabels[i].setTexture(1);

			rowBoxes[i] = new ScrollMenu();
			rowBoxes[i].setZOrder(10);
			rowBoxes[i].disable();
			rowBoxes[i].setTouchFocus(false);
			rowBoxes[i].addChild(rowLabels[i]);
			addChild(rowBoxes[i]);

			rowPanels[i] = new SceneNode();
			rowPanels[i].disable();
			rowPanels[i].setTouchFocus(true);
			// Each grid is 1024 tall, far beyond the clipped row panel, so scrolling only has to
			// move the grid's y.
			rowPanels[i].setSize(rowPanel.getSize().x, 1024.0f);
			rowPanel.addChild(rowPanels[i]);
		}
		
		cursorBox = new SceneNode();

		setPosition(0.0f, 95.0f);
		setSize(320.0f, keyPitch * 6.5f);
		cursorBox.setPosition(rowPanel.getPosition());
		addChild(rowPanel);
		rowPanel.addChild(cursorBox);
		
		for (int i = 0; i < 4; i++) {
			keyButtons[i] = new ScrollMenu();
			keyButtons[i].setTouchable(false);
			keyButtons[i].setTexture(1);
			addChild(keyButtons[i]);
		}

		finishButton = new ScrollMenu();
		finishButton.setTexture(0);
		finishButton.setSize(120.0f, 36.0f);
		finishButton.setPosition(100.0f, TextListWindow.baseY + 4.0f);
		finishButton.setLabelText("おわる");
		finishButton.setLight(false);
		finishButton.addPointer(0);
		finishButton.setMode(1);
		addChild(finishButton);

		for (int i = 0; i < 12; i++) {
			typedChars[i] = new String("");
		}
		nameDisplay = new ScrollMenu();
		nameDisplay.setTouchable(false);
		nameDisplay.setTouchFocus(false);
		nameDisplay.setSize(200.0f, 40.0f);
		nameDisplay.getLabel().setSpaced(true);
		nameDisplay.getLabel().setCharSpacing(2.0f);
		charCount = 0; setMaxChars(4);
		actionLabels[0] = new String("A");
		actionLabels[1] = new String("a");
		actionLabels[2] = new String("Delete");
		actionLabels[3] = new String("Finish");
		submitButton = new ScrollMenu();
		submitButton.setTouchable(false);
		submitButton.setTouchFocus(false);
		submitButton.setSize(200.0f, 40.0f);
		submitButton.getLabel().setSpaced(true);
		submitButton.getLabel().setCharSpacing(2.0f);
		addChild(submitButton);
		
		for (int i = 0; i < 12; i++) {
			charSlots[i] = new ScrollMenu();
			charSlots[i].getCursorSprite().disable();
			charSlots[i].setTouchable(false);
			charSlots[i].setTouchFocus(false);
			charSlots[i].setSize(12.0f, 40.0f);
			addChild(charSlots[i]);
		}
		
		// The scroll bar is a white frame with a black inner panel. scrollContent is the 100-tall
		// handle that slides inside it, and scrollThumb is the handle's touch area, enabled only
		// while a drag is in progress.
		scrollFrame = new Panel(TextListWindow.screenWidth - 35.0f, rowPanel.getPosition().y, 15.0f, rowPanel.getSize().y, Color2.packRgb(255, 255, 255));
		scrollFrame.setAlignment(1);
		Vector2 scrollFrameSize = scrollFrame.getSize();
		SceneNode scrollFrameBorder = new Panel(0.0f, 2.0f, scrollFrameSize.x - 4.0f, scrollFrameSize.y - 4.0f, Color2.packRgb(0, 0, 0));
		scrollFrameBorder.setAlignment(1);
		scrollFrame.addChild(scrollFrameBorder);
		scrollContent = new Panel(0.0f, 0.0f, scrollFrameSize.x, 100.0f, Color2.packRgb(0, 0, 0));
		scrollContent.setAlignment(1);
		SceneNode scrollContentBorder = new Panel(0.0f, 1.0f, scrollFrameSize.x - 2.0f, 98.0f, Color2.packRgb(255, 255, 255));
		scrollContentBorder.setAlignment(1);
		scrollContent.addChild(scrollContentBorder);
		Vector2 scrollContentSize = scrollContent.getSize();
		scrollThumb = new SceneNode(0.0f, 0.0f, 30.0f, scrollContentSize.y);
		scrollThumb.setAlignment(1);
		scrollContent.addChild(scrollThumb);
		scrollThumb.disable();
		scrollFrame.addChild(scrollContent);
		addChild(scrollFrame);
		// maxScrollSteps starts at 1 so checkLine divides by a nonzero step count before addRow
		// raises it.
		scrollStep = 0; maxScrollSteps = 1;
	}

	
	/**
	 * Gives every row a one-element key array so layoutRows can read rowChars[selectedRow].length
	 * before that row is added.
	 */
	public NameEntryScreen() {
		//Create an empty key list for each row.
		for (int i = 0; i < rowChars.length; i++) {
			rowChars[i] = new String[1];
		}
		initLayout();
	}
	
	
	/**
	 * Relabels each key with character 1 of its string in lower case, or character 0 otherwise,
	 * and falls back to character 0 where position 1 holds "#". Only the non-compact layout also
	 * recases the first tab's text.
	 */
	public void refreshLabels() {
		//Update the row names if necessary.
		if (!compactLayout) {
			String text = rowLabels[0].getLabel().getDisplayText();
			rowLabels[0].setLabelText(lowerCase ? text.toLowerCase() : text.toUpperCase());
		}
		
		for (int i = 0; i < rowCount; i++) {
			int keyCount = rowChars[i].length;
			for (int j = 0; j < keyCount; j++) {
				if (rowChars[i][j].length() == 0) continue;
				
				//Update each key label in the panel.
				SelectionPanel characterSelectionPanel = (rowPanels[i].findChildByName(rowChars[i][j]) instanceof SelectionPanel ? (SelectionPanel)rowPanels[i].findChildByName(rowChars[i][j]) : null);
				String keyText = rowChars[i][j].substring(lowerCase ? 1 : 0, (lowerCase ? 1 : 0) + 1);
				if (keyText.equals("#")) {
					keyText = rowChars[i][j].substring(0, 1);
				}
				characterSelectionPanel.setLabelText(keyText);
			}
		}
	}

	
	/**
	 * Splits the width equally among the tabs. With width 320 and 4 rows each tab is 80 wide, all
	 * but the last are widened to 81 so neighbours overlap by one, and each label is inset 5 per
	 * side to 70 by 30.
	 */
	public void layoutRows() {
		//Re-position the row boxes.
		float labelButtonX = 0;
		float labelButtonWidth = getSize().x / rowCount;
		for (int i = 0; i < rowCount; i++) {
			rowBoxes[i].setPosition(labelButtonX, -37.0f);
			rowBoxes[i].setSize(labelButtonWidth + (i == rowCount - 1 ? 0 : 1), labelHeight);
			rowLabels[i].setPosition(borderWidth + 3, borderHeight + 3);
			rowLabels[i].setSize(labelButtonWidth - (borderWidth * 2) - 6, labelHeight - (borderHeight * 2) - 6);
			rowLabels[i].setHidden(true);
			labelButtonX += labelButtonWidth;
			rowPanels[i].setEnabled(selectedRow == i);
		}

		//Position the buttons below the row panel.
		float buttonPositionY = rowPanel.getSize().y + rowPanel.getPosition().y + 5.0f;
		keyButtons[0].setPosition(180.0f, buttonPositionY);
		keyButtons[0].setSize(120.0f, labelHeight);
		// The compact layout (fewer than three rows) shows the back button and the two mark
		// buttons and hides the case toggle. The other layout shows the case toggle and delete and
		// hides the mark buttons.
		if (compactLayout) {
			float buttonPositionX = rowPanel.getPosition().x + 5.0f;
			keyButtons[0].setLabelText("もどる");
			keyButtons[2].setLabelText("゛");
			keyButtons[2].enable();
			keyButtons[2].setPosition(buttonPositionX, buttonPositionY);
			keyButtons[2].setSize(60.0f, labelHeight);
			keyButtons[3].setLabelText("゜");
			keyButtons[3].enable();
			keyButtons[3].setPosition(buttonPositionX + 60.0f + 5.0f, buttonPositionY);
			keyButtons[3].setSize(60.0f, labelHeight);
			keyButtons[1].disable();
			finishButton.setLabelText("おわる");
		} else {
			// The case button shows the label of the case it would switch to: actionLabels[0]
			// while lower case is on, actionLabels[1] otherwise.
			keyButtons[1].setLabelText(lowerCase ? actionLabels[0] : actionLabels[1]);
			keyButtons[1].setPosition(rowPanel.getPosition().x + 5.0f, buttonPositionY);
			keyButtons[1].setSize(120.0f, labelHeight);
			keyButtons[1].enable();
			keyButtons[0].setLabelText(actionLabels[2]);
			keyButtons[0].enable();
			keyButtons[2].disable();
			keyButtons[3].disable();
			finishButton.setLabelText(actionLabels[3]);
		}
		
		//Position the character slots.
		Vector2 characterRowSize = nameDisplay.getSize();
		nameDisplay.setPosition((TextListWindow.screenWidth - characterRowSize.x) / 2.0f, -characterRowSize.y - 44.0f);
		submitButton.setPosition((TextListWindow.screenWidth - characterRowSize.x) / 2.0f, -characterRowSize.y - 44.0f);
		// Centres the first maxChars slots by their own 12-wide size. For maxChars 4 they span 48,
		// starting at (screenWidth - 48) / 2 and stepping by 12.
		for (int i = 0; i < 12; i++) {
			if (i < maxChars) {
				charSlots[i].enable();
				Vector2 slotSize = charSlots[i].getSize();
				float slotWidth = slotSize.x;
				float totalSpace = (maxChars * slotWidth);
				charSlots[i].setPosition(((TextListWindow.screenWidth - totalSpace) / 2.0f) + (i * slotWidth), -slotSize.y - 44.0f);
			} else {
				charSlots[i].disable();
			}
		}
		updateCharSlots();

		//Size the key panel and set the row tab borders.
		scrollFrame.setEnabled(rowChars[selectedRow].length > 30);
		int elementsPerRow = (rowChars[selectedRow].length > 30 ? 5 : 6);
		rowPanel.setSize(keyWidth * elementsPerRow, keyPitch * 5);
		for (int i = 0; i < rowCount; i++) {
			rowBoxes[i].getCursorSprite().clearMask();
			int borderLeft = 0xC00;
			if (i > 0) {
				borderLeft = 0xD04;
			}
			int borderRight = 0, selected;
			if (i < rowCount - 1) {
				borderRight = 0x200;
			}
			if (i == selectedRow) {
				selected = 0x2;
			} else {
				selected = 0x0;
			}
			// Each tab's mask is OR-ed from bits chosen by whether it is first, not last and
			// selected. The selected tab also stops taking touches and shows its cursor and
			// shadow.
			rowBoxes[i].getCursorSprite().setMask(borderLeft | borderRight | selected, true);
			rowLabels[i].setTouchFocus(i != selectedRow);
			rowLabels[i].setCursorAndShadowVisible(i == selectedRow);
		}
		getCursorSprite().clearMask();
		getCursorSprite().setMask(0x1, true);
	}
	
	
	/**
	 * Exact float comparison works here because updateAnim clamps the position to scrollTarget
	 * once it passes it.
	 */
	@Override
	public boolean isEndAnim() {
		Vector2 rowPosition = rowPanels[selectedRow].getPosition();
		return scrollTarget == rowPosition.y;
	}

	
	/**
	 * getTypedText(true) returns exactly maxChars characters, so every enabled slot gets one
	 * character.
	 */
	public void updateCharSlots() {
		String fullName = getTypedText(true);
		nameDisplay.setLabelText(fullName);
		for (int i = 0; i < maxChars; i++) {
			charSlots[i].setLabelText(fullName.substring(i, i + 1));
		}
	}

	
	/**
	 * Moves the grid by scrollSpeed per call and clamps at the target. Going from 0 toward -88 at
	 * speed 5 takes 18 calls, the last one clamping -90 to -88.
	 */
	@Override
	public boolean updateAnim() {
		//Perform smooth scrolling effect for current row.
		Vector2 rowPosition = rowPanels[selectedRow].getPosition();
		if (rowPosition.y < scrollTarget) {
			rowPosition.y += scrollSpeed;
			if (rowPosition.y > scrollTarget) {
				rowPosition.y = scrollTarget;
			}
		} else {
			rowPosition.y -= scrollSpeed;
			if (rowPosition.y < scrollTarget) {
				rowPosition.y = scrollTarget;
			}
		}
		rowPanels[selectedRow].setPosition(rowPosition);
		return isEndAnim();
	}

	
	//Adds a new row of characters to the screen.
	public void addRow(String chars, String actions) {
		//Initialize row position and row label.
		int row = rowCount++;
		// rowCount is bumped first, so a screen with one or two rows is compact. There are slots
		// for at most five rows.
		compactLayout = rowCount < 3;
		rowLabels[row].setLabelText(chars);
		
		//Show the row so it can be displayed later.
		rowBoxes[row].enable();
		
		//Split the input string.
		rowChars[row] = actions.split(SLFunc.convertText("|"));
		
		//Allocate all of the buttons necessary.
		int keyCount = rowChars[row].length;
		// Lays keys out left to right in 50-wide, 44-tall cells; with 6 columns, key 7 lands at
		// (50, 44). An empty entry keeps its cell as a disabled blank key, so later keys keep
		// their grid positions.
		for (int i = 0; i < keyCount; i++) {
			boolean emptySpace = (rowChars[row][i].length() == 0);
			String buttonText = (emptySpace ? "" : rowChars[row][i].substring(0, 1));
			SelectionPanel characterSelectionPanel = new SelectionPanel();
			characterSelectionPanel.setLabelText(buttonText);
			characterSelectionPanel.setSize(44.0f, 40.0f);
			int elementsPerRow = (keyCount > 30 ? 5 : 6);
			characterSelectionPanel.setPosition((i % elementsPerRow) * keyWidth, (i / elementsPerRow) * keyHeight);
			characterSelectionPanel.setSize(keyHeight, labelHeight);
			characterSelectionPanel.setValue(rowChars[row][i]);
			characterSelectionPanel.setTouchable(false);
			if (emptySpace) {
				characterSelectionPanel.disable();
			}
			rowPanels[row].addChild(characterSelectionPanel);
		}
		
		//Update the scroll value.
		int scrollMax = keyCount / 5 - 5;
		// The scroll range is keyCount / 5 - 5 steps, so 50 keys give 5. maxScrollSteps only
		// grows, keeping the largest value over all rows.
		if (scrollMax > maxScrollSteps) {
			maxScrollSteps = scrollMax;
		}
	}
	
	
	//Sets the labels of the letter case button.
	public void setActionLabels(String upper, String lower) {
		// Each old label is passed to SLFunc.release before a new copy replaces it; the delete and
		// finish setters below follow the same pattern.
		if (actionLabels[0] != null) {
			SLFunc.release((Object) actionLabels[0]);
			actionLabels[0] = null;
		}
		if (actionLabels[1] != null) {
			SLFunc.release((Object) actionLabels[1]);
			actionLabels[1] = null;
		}
		actionLabels[0] = new String(upper);
		actionLabels[1] = new String(lower);
	}
	
	
	public void setDeleteLabel(String deleteLabel) {
		if (actionLabels[2] != null) {
			SLFunc.release((Object) actionLabels[2]);
			actionLabels[2] = null;
		}
		actionLabels[2] = new String(deleteLabel);
	}
	
	
	public void setFinishLabel(String finishLabel) {
		if (actionLabels[3] != null) {
			SLFunc.release((Object) actionLabels[3]);
			actionLabels[3] = null;
		}
		actionLabels[3] = new String(finishLabel);
	}
	
	
	/**
	 * With showUnfilled the result is maxChars long, with "*" for unfilled places; otherwise it
	 * holds only the charCount typed characters. Where the mode's character is "#", character 0 is
	 * used and the mode is reset to 0, so "ab#" in mode 2 yields "a". Each key string needs a
	 * character at every mode it is given.
	 */
	public String getTypedText(boolean showUnfilled) {
		String fullName = "";
		int fullLimit = (showUnfilled ? maxChars : charCount);
		for (int i = 0; i < fullLimit; i++) {
			if (i < charCount) {
				int modeNum = charModes[i];
				String typedChar = typedChars[i].substring(modeNum, modeNum + 1);
				if (typedChar.equals("#")) {
					typedChar = typedChars[i].substring(0, 1);
					charModes[i] = 0;
				}
				fullName += typedChar;
			} else {
				fullName += "*";
			}
		}
		return fullName;
	}
	
	
	/**
	 * Resets the bar and the count and sets the length before selectRow, because selectRow lays
	 * out maxChars slots and places the grid from scrollStep.
	 */
	public void beginInput(int newNameLength) {
		initScrollPos();
		charCount = 0;
		setMaxChars(newNameLength);
		selectRow(0);
	}

	
	public void setMaxChars(int newNameLength) {
		maxChars = newNameLength;
	}
	
	
	/**
	 * Places the grid directly at the target instead of animating, so switching rows never shows a
	 * partial scroll; scrollStep 2 gives y = -88.
	 */
	public void selectRow(int row) {
		selectedRow = row;
		layoutRows();
		scrollTarget = -scrollStep * keyHeight;
		rowPanels[selectedRow].setPosition(0, scrollTarget);
	}
	
	
	/**
	 * Snaps the handle to the nearest step. A 220-tall frame minus the 100 handle leaves a 120
	 * track; with 5 steps each step is 24. Position 50 gives step 2 (remainder 2) and moves to 48;
	 * position 60 leaves remainder 12 and rounds up to step 3 at 72.
	 */
	public void checkLine() {
		float scrollBarHeight = scrollFrame.getSize().y - scrollContent.getSize().y;
		float scrollBarPosition = scrollContent.getPosition().y;
		float scrollInc = scrollBarHeight / maxScrollSteps;
		scrollStep = (int) (scrollBarPosition / scrollInc);
		if ((scrollBarPosition - scrollStep * scrollInc) >= scrollInc / 2) {
			scrollStep++;
		}
		scrollContent.setPosition(0, scrollStep * scrollInc);
	}

	
	public void initScrollPos() {
		scrollContent.setPosition(0, 0);
		scrollStep = 0;
	}

		
	/**
	 * Returns early when the finish button fires, a tab switches or the case toggles. Otherwise
	 * one pass handles the tabs, the scroll bar, at most one held key and the buttons below.
	 */
	public int handleInput(FlickInputView input) {
		int result = 0;
		
		//Handle events for the finish button.
		if (finishButton.isTouchBegan()) {
			result |= 2;
		} else if (finishButton.isTouchHeld()) {
			finishButton.setHidden(true);
			return 1;
		}

		//Handle events for the five row labels.
		for (int i = 0; i < 5; i++) {
			if (rowLabels[i].isTouchBegan()) {
				result |= 2;
			} else if (rowLabels[i].isTouchHeld() && selectedRow != i) {
				selectRow(i);
				return result;
			}
		}
		
		if (compactLayout) {
			//Handle drag events on the scroll bar.
			float scrollBarHeight = scrollFrame.getSize().y - scrollContent.getSize().y;
			// While the thumb is engaged, the drag is clamped so the handle stays between 0 and
			// the track height, and it is kept as an offset. On release the offset is applied, the
			// thumb turns off and checkLine snaps it. scrollTarget then maps the handle's share of
			// the track onto keyHeight * maxScrollSteps: halfway with 5 steps gives -110.
			if (scrollThumb.isEnabled()) {
				if (input.isPrimaryPressed()) {
					Vector2 pointerMove = input.getMoveDistAt(0);
					Vector2 positionBar = scrollContent.getPosition();
					float barStart = positionBar.y;
					positionBar.y += pointerMove.y;
					if (positionBar.y > scrollBarHeight) {
						pointerMove.y = scrollBarHeight - barStart;
					} else if (positionBar.y < 0) {
						pointerMove.y = -barStart;
					}
					scrollContent.setOffset(0, pointerMove.y);
				} else {
					scrollContent.applyOffset();
					scrollThumb.disable();
					checkLine();
				}
				scrollSpeed = scrollBarHeight;
			} else {
				if (input.isPrimaryPressStarted()) {
					if (scrollThumb.containsPoint(input.getNowPos())) {
						scrollThumb.enable();
					}
				}
				scrollSpeed = 5.0f;
			}
			
			//Calculate the target to scroll the current row's position towards.
			scrollTarget = -((scrollContent.getOffsetPosition().y / scrollBarHeight) * (keyHeight * maxScrollSteps));
		}

		//Handle events for each key in the current row panel.
		SceneNode[] rowKeys = rowPanels[selectedRow].buildChildArray();
		if (!rowPanel.isTouchOver() && !rowPanel.hasTouchOn()) {
			rowPanel.propagateState(false, true);
		}
		// Only the first held key is used, because the loop breaks there. Its text is copied into
		// the next slot, with mode 1 if lower case is on, and once maxChars characters are typed
		// further presses are ignored.
		for (int i = 0; i < rowKeys.length; i++) {
			SceneNode characterSelectionPanel = rowKeys[i];
			if (characterSelectionPanel.isTouchBegan()) {
				result |= 2;
			} else if (characterSelectionPanel.isTouchHeld()) {
				if (charCount < maxChars) {
					characterSelectionPanel.getText();
					if (typedChars[charCount] != null) {
						SLFunc.release((Object) typedChars[charCount]);
						typedChars[charCount] = null;
					}
					typedChars[charCount] = new String(characterSelectionPanel.getText());
					charModes[charCount] = (lowerCase ? 1 : 0);
					charCount++;
					updateCharSlots();
				}
				break;
			}
		}

		//Handle events for buttons below the current row panel.
		for (int i = 0; i < 4; i++) {
			if (keyButtons[i].isTouchBegan()) {
				result |= 2;				
			} else if (keyButtons[i].isTouchHeld()) {
				// The toggle rebuilds labels and layout and reselects the row, which resets the
				// grid's y to the snapped scroll position.
				if (i == 1) { //Handle alternate letter case button.
					lowerCase = !lowerCase;
					refreshLabels();
					layoutRows();
					selectRow(selectedRow);
					return result;
				} else if (charCount != 0) { //If at least one character has been entered:
					int lastChar = charCount - 1;
					if (i == 0) { //Handle delete button.
						charCount--;
					} else if (i == 2) { //Handle dakuten button.
						if (charModes[lastChar] != 1) {
							charModes[lastChar] = (charModes[lastChar] == 2 ? 0 : 2);
						}
					} else if (i == 3) { //Handle handakuten button.
						if (charModes[lastChar] != 1) {
							charModes[lastChar] = (charModes[lastChar] == 3 ? 0 : 3);
						}
					}
					updateCharSlots();
				}
			}
		}
		return result;
	}
}
