/*
 * Builds one fixed node tree per instance (cursor, label, clipped scroll area holding a paged
 * scroller, page label), and every state setter funnels into refreshVisuals to recompute colours,
 * rows and alphas. A static template table supplies textures: index 0 for the default cursor, 1
 * and 2 for page arrows, 3 for alternate cursor textures. Neighbouring menus are linked with
 * connectMenu, and updateConnections turns their on-screen overlap into cursor edge flags and
 * barrier rectangles. setCollisionBox adds a side shadow whose flags and hit box updateConnections
 * reapplies. startProgress creates a looping interpolator that updateAnim advances to drive the
 * cursor pulse or cross-fade.
 */
package com.valvirio.android_googleplay.dq3_gp;

/**
 * A menu widget holding a label, a cursor sprite with an optional side shadow, and a paged scroll
 * layer with optional page arrows and a "n/m" page label. Instances are reused: initialize restores
 * every default state.
 */
class ScrollMenu extends IdentifiedWidget {
    /**
     * Shared by every instance; buildArrows reads index 1 for types 0 and 1 and index 2 for the
     * others, and setTexture maps indexes 1 and 2 onto entry 3.
     */
    private static BmpImage[] templates = new BmpImage[4];

    private ShadowedNode label = null;
    private SceneNode root = null;
    private SceneNode scrollArea = null;
    private ListCursor cursorSprite = null;
    private ListCursor shadowSprite = null;
    /**
     * Edge bits from setCollisionBox (256 when the box reaches the top, 2048 when it reaches the
     * bottom); they accumulate until resetSelection or initialize clears them.
     */
    private int collisionFlags = 0;
    /**
     * Barrier rectangle last built by setCollisionBox; updateConnections reapplies it as barrier
     * five while the shadow is attached.
     */
    private Rect2 hitBox;
    private BmpImage texture = null;
    private LayoutNode subtitle = null;
    private PagedScroller scrollLayer = null;
    private LayoutNode pageLabel = null;
    /**
     * Child menu made by addPointer, inset 3 units on each side; refreshVisuals gives it the held
     * tint instead of this cursor.
     */
    private ScrollMenu pointer = null;
    /**
     * Menu hung under cursorSprite by startProgress in mode 2; its cursor alpha is cross-faded
     * against this cursor's alpha.
     */
    private ScrollMenu effect = null;
    private boolean focused = false;
    /**
     * True in modes 1 and 2; enables the focus highlight and the timer gate in isTouchHeld.
     */
    private boolean autoScroll = false;
    private int mode = 0;
    /**
     * Amount added to timer per held touch update: 2 in mode 1, otherwise 1.
     */
    private int step = 1;
    /**
     * Grows while the touch is held; set back to 0 when focus is lost or the menu is hidden, and
     * to 1 by activate.
     */
    private int timer = 0;
    private boolean light = true;
    private boolean gray = false;
    private int colorIndex = 0;
    private int color = 0;
    /**
     * Extra vertical shift used only by type-0 arrows in buildArrows.
     */
    private float scrollOffset = 0.0f;
    /**
     * Parallel to connectedMenus: bit 256 of an entry marks a neighbour linked both ways by
     * connectMenu, so updateConnections also builds barrier rectangles for it.
     */
    private int[] connectFlags = new int[5];
    /**
     * Up to five neighbours, filled in the first empty slot by connectMenu and emptied by
     * disconnectAll.
     */
    private ScrollMenu[] connectedMenus = new ScrollMenu[5];
    /**
     * Looping animation from startProgress; null means none is running, which isEndAnim reports as
     * finished.
     */
    private Interpolator progressAnim = null;

    public ScrollMenu() {
        texture = templates[0];
        label = new ShadowedNode("", -252647169);
        cursorSprite = new ListCursor(texture);
        shadowSprite = new ListCursor(texture);
        // The shadow starts detached and is joined to root only when setCollisionBox first runs.
        shadowSprite.setAutoDelete(false);
        Vector2 pageSize = new Vector2(50.0f, 50.0f);

        // The clip starts 3 units in, and setSize makes it 6 narrower than the menu, so it covers
        // x 3 to width-3.
        scrollArea = new SceneNode(3.0f, 0.0f, 50.0f, 50.0f);
        scrollArea.setClip(true);
        scrollLayer = new PagedScroller(0.0f, 0.0f, pageSize.x, pageSize.y, 1);
        // Shifting the layer back by 3 cancels the scroll area's offset, so page content stays in
        // menu coordinates while clipping still trims 3 units at each side.
        scrollLayer.setPosition(-3.0f, 0.0f);
        scrollLayer.setName("scroll");
        scrollArea.addChild(scrollLayer);
        pageLabel = new LayoutNode("", -252647169);
        pageLabel.setTextColor(1);
        pageLabel.setFontSize(11.0f);

        root = new SceneNode();
        root.setAutoDelete(false);
        root.addChild(cursorSprite);
        root.addChild(label);
        root.addChild(scrollArea);
        root.addChild(pageLabel);

        // Sizing before initialize gives the cursor, scroll area, page size and centred label a
        // 50x50 default.
        setSize(pageSize.x, pageSize.y);
        // initialize runs last because it calls methods that need every field above already
        // built.
        initialize();
    }

    public static void setTemplate(int idx, BmpImage resource) {
        templates[idx] = resource;
    }

    public static BmpImage getTemplate(int idx) {
        return templates[idx];
    }

    /**
     * Recomputes cursor tint, row and alpha plus label colours from light, gray, focused,
     * mode and the running animation. Called after nearly every state change, so it must stay free
     * of side effects other than appearance.
     */
    private void refreshVisuals() {
        // A cursor in mode 0 takes its row from colorIndex and pulses its tint; other modes switch
        // rows and cross-fade alpha with the effect menu.
        boolean isStatic = cursorSprite.getMode() == 0;
        // The held tint needs all three: light on, widget active, and the gated touch held.
        if (light && isActive() && isTouchHeld2()) {
            cursorSprite.setBaseColor(-2139062080, true);
        } else if (gray) {
            cursorSprite.setBaseColor(128, false);
        } else {
            cursorSprite.setBaseColor(128, false);
        }

        // Label colour priority: gray first, then the focus highlight (only with autoScroll), then
        // the plain color field.
        if (gray) {
            label.setTextColor(-1734831873);
            if (subtitle != null) {
                subtitle.setTextColor(-1734831873);
            }
            if (pageLabel != null) {
                pageLabel.setTextColor(-1734831873);
            }
        } else if (isFocused() && autoScroll) {
            int highlightColor;
            if (!isStatic) {
                highlightColor = color;
                // Mode 2 marks focus by cursor row 1; mode 1 keeps row 0, applies the held tint
                // and uses an amber text colour from packRgb(255, 192, 0).
                if (mode == 2) {
                    cursorSprite.setRowIndex(1);
                } else {
                    cursorSprite.setRowIndex(0);
                    cursorSprite.setBaseColor(-2139062080, true);
                    highlightColor = Color2.packRgb(255, 192, 0);
                }
            } else {
                highlightColor = 1090470143;
            }
            label.setTextColor(highlightColor);
            if (subtitle != null) {
                subtitle.setTextColor(highlightColor);
            }
            if (pageLabel != null) {
                pageLabel.setTextColor(highlightColor);
            }
        } else {
            label.setTextColor(color);
            if (subtitle != null) {
                subtitle.setTextColor(color);
            }
            if (pageLabel != null) {
                // The page label returns to its constructor colour rather than following color.
                pageLabel.setTextColor(-252647169);
            }
            if (!isStatic) {
                if (mode == 2) {
                    cursorSprite.setRowIndex(2);
                } else {
                    cursorSprite.setRowIndex(0);
                }
            }
        }

        // Cursor and shadow share one row: row 1 when gray, otherwise colorIndex.
        if (isStatic) {
            if (gray) {
                cursorSprite.setRowIndex(1);
                shadowSprite.setRowIndex(1);
            } else {
                cursorSprite.setRowIndex(colorIndex);
                shadowSprite.setRowIndex(colorIndex);
            }

            if (progressAnim != null) {
                // Triangle wave: elapsed/length*2 climbs 0..2 and is folded back past 1, then
                // mapped into 0.5..1. At a quarter of the loop phase is 0.5, giving 0.75.
                float phase = progressAnim.getValue() / progressAnim.getLength() * 2.0f;
                if (phase > 1.0f) {
                    phase = 2.0f - phase;
                }
                phase = phase * 0.5f + 0.5f;

                // Linear blend of each channel between two packed colours; at phase 0.75 every
                // channel lies three quarters of the way from start to end.
                Color2 startColor = new Color2();
                Color2 endColor = new Color2();
                startColor.setPacked(128);
                endColor.setPacked(-2139062080);
                int cr = (int) (startColor.red + (endColor.red - startColor.red) * phase);
                int cg = (int) (startColor.green + (endColor.green - startColor.green) * phase);
                int cb = (int) (startColor.blue + (endColor.blue - startColor.blue) * phase);
                int ca = (int) (startColor.alpha + (endColor.alpha - startColor.alpha) * phase);
                startColor.setRgba(cr, cg, cb, ca);
                cursorSprite.setBaseColor(startColor.packed, false);
            }
        } else {
            // Gray dims the cursor to alpha 192 and hides the effect cursor entirely.
            if (gray) {
                cursorSprite.setRowIndex(0);
                cursorSprite.setAlpha(192);
                if (effect != null) {
                    effect.getCursorSprite().setAlpha(0);
                }
            } else {
                cursorSprite.setAlpha(255);
                if (effect != null) {
                    effect.getCursorSprite().setRowIndex(cursorSprite.getRowIndex());
                    if (progressAnim != null && isFocused() && autoScroll) {
                        // Value/length in 0..1 maps to 1.3..3.9, and wrapping and folding turn it
                        // into a triangle: 1.3 at the loop ends, 0 at the midpoint. Clamping at 1
                        // holds the fade saturated near the ends. At a quarter of the loop x is
                        // 0.65, sin(58.5°) is about 0.853, so the effect alpha is about 69 and the
                        // cursor alpha about 249. At the midpoint the effect is fully shown and
                        // the cursor hidden.
                        float alpha = progressAnim.getValue() * 2.6f / progressAnim.getLength() + 1.3f;
                        if (alpha >= 2.6f) {
                            alpha -= 2.6f;
                        }
                        if (alpha > 1.3f) {
                            alpha = 2.6f - alpha;
                        }
                        float angle = MathUtils.sinDegrees((alpha > 1.0f ? 1.0f : alpha) * 90.0f);
                        float front = 1.0f - angle;
                        float mid = 1.0f - (angle * angle);
                        float back = 1.0f - (front * front);
                        effect.getCursorSprite().setAlpha((int) (mid * 255.0f));
                        cursorSprite.setAlpha((int) (back * 255.0f));
                    } else {
                        effect.getCursorSprite().setAlpha(0);
                    }
                }
            }
        }

        // With a pointer the own cursor tint is cleared, and the pointer's cursor carries the held
        // state instead.
        if (pointer != null) {
            cursorSprite.setBaseColor(0, false);
            if (isActive() && isTouchHeld2()) {
                pointer.getCursorSprite().setBaseColor(0, true);
            } else {
                pointer.getCursorSprite().setBaseColor(0, false);
            }
        }
    }

    /**
     * Pointer sits 3 units in on every side, so a 50x50 menu gives a 44x44 pointer at (3,3);
     * setSize and addPointer both call this.
     */
    private void updatePointerPosition() {
        if (pointer == null) {
            return;
        }
        pointer.setPosition(3.0f, 3.0f);
        pointer.setSize(size.x - 6.0f, size.y - 6.0f);
    }

    @Override
    public boolean isEndAnim() {
        return progressAnim == null ? true : progressAnim.isFinished();
    }

    @Override
    public boolean isTouchHeld() {
        // In autoscroll modes a hold is hidden until timer reaches 2: after the first held update
        // in mode 1 (step 2), after the second in mode 2 (step 1).
        return autoScroll && timer < 2 ? false : super.isTouchHeld();
    }

    @Override
    public boolean updateAnim() {
        if (progressAnim == null) {
            return true;
        }
        // Visuals are recomputed only when advance returns false; the result always mirrors
        // isEndAnim.
        if (!progressAnim.advance()) {
            refreshVisuals();
        }
        return isEndAnim();
    }

    public void setLabelSpacing(float value) {
        label.setFontSize(value);
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    /**
     * Each enabled, attached neighbour is compared in absolute coordinates; an overlap from 0 to 3
     * units on one axis with positive overlap on the other means the two menus share that edge.
     */
    public void updateConnections() {
        // Flags below are only ever set, never cleared, so the cursor's frame state is reset
        // first.
        cursorSprite.resetFrameOff();
        int cursorFlags = 0;
        int anchorCount = 0;

        for (int i = 0; i < 5; i++) {
            if (connectedMenus[i] != null && connectedMenus[i].isEnabled() && connectedMenus[i].hasParent()) {
                int mask = connectFlags[i];
                ScrollMenu child = connectedMenus[i];
                Vector2 childPos = child.getAbsolutePosition();
                Vector2 childSize = child.getSize();
                Vector2 parentAbs = getAbsolutePosition();
                // Overlap along each axis is min of far edges minus max of near edges: this menu
                // at x 0..50 and a neighbour at 48..98 give width 2, which counts as touching; a
                // neighbour at 52..102 gives -2 and does not.
                float overlapY1 = MathUtils.maxFloat(parentAbs.y, childPos.y);
                float overlapY2 = MathUtils.minFloat(parentAbs.y + (size.y), childPos.y + (childSize.y));
                float height = overlapY2 - overlapY1;
                float overlapX1 = MathUtils.maxFloat(parentAbs.x, childPos.x);
                float overlapX2 = MathUtils.minFloat(parentAbs.x + (size.x), childPos.x + (childSize.x));
                float width = overlapX2 - overlapX1;
                boolean diagonal = (mask & 256) != 0;

                if (diagonal) {
                    // menus whose edges lie within 3 units touch; the shared edge becomes a barrier
                    if (width >= 0.0f && width <= 3.0f) {
                        if (height > 0.0f) {
                            // A neighbour spanning the full height gets a barrier grown by 3 at
                            // each end; after the local conversion below, this yields local y 0
                            // and height size.y, with bit 8 when the neighbour lies to the right
                            // and 4 when to the left.
                            if (height >= size.y) {
                                height = size.y + 6.0f;
                                overlapY1 -= 3.0f;
                                cursorFlags |= parentAbs.x < childPos.x ? 8 : 4;
                            } else if (parentAbs.y < childPos.y) {
                                float targetBottom = parentAbs.y + (size.y);
                                float childBottom = childPos.y + (childSize.y);
                                if (targetBottom <= childBottom) {
                                    cursorFlags |= parentAbs.x < childPos.x ? 1024 : 2048;
                                }
                            } else {
                                cursorFlags |= parentAbs.x < childPos.x ? 512 : 256;
                            }
                            // The barrier hugs the shared edge: the right strip of width width
                            // when the neighbour is to the right, otherwise x 0.
                            overlapX1 = parentAbs.x < childPos.x ? (size.x - width) : 0.0f;
                        }
                        // Converts to local coordinates and trims 3 from each end; this menu at y
                        // 0..50 beside a neighbour at 20..80 gives local y 23 and height 24.
                        overlapY1 = overlapY1 - parentAbs.y + 3.0f;
                        height -= 6.0f;
                    } else if (height >= 0.0f && height <= 3.0f) {
                        if (width > 0.0f) {
                            if (width >= size.x) {
                                width = size.x + 6.0f;
                                overlapX1 -= 3.0f;
                                cursorFlags |= parentAbs.y < childPos.y ? 2 : 1;
                            } else if (parentAbs.x < childPos.x) {
                                float targetRight = parentAbs.x + (size.x);
                                float childRight = childPos.x + (childSize.x);
                                if (targetRight <= childRight) {
                                    cursorFlags |= parentAbs.y < childPos.y ? 1024 : 512;
                                }
                            } else {
                                cursorFlags |= parentAbs.y < childPos.y ? 2048 : 256;
                            }
                            overlapY1 = parentAbs.y < childPos.y ? (size.y - height) : 0.0f;
                        }
                        overlapX1 = overlapX1 - parentAbs.x + 3.0f;
                        width -= 6.0f;
                    }

                    // Only non-negative areas become barriers. Slots are numbered in order of
                    // discovery, so the order of connectedMenus decides which index each barrier
                    // gets.
                    if (height >= 0.0f && width >= 0.0f) {
                        Rect2 area = new Rect2();
                        area.x = overlapX1;
                        area.y = overlapY1;
                        area.height = height;
                        area.width = width;
                        cursorSprite.setBarrier(anchorCount, area);
                        anchorCount++;
                    }
                } else if (width >= 0.0f && width <= 3.0f) {
                    if (height > 0.0f) {
                        if (height >= size.y) {
                            if (parentAbs.x < childPos.x) {
                                cursorFlags |= 512 | 1024;
                            } else {
                                cursorFlags |= 256 | 2048;
                            }
                        } else if (!(parentAbs.y < childPos.y)) {
                            cursorFlags |= parentAbs.x < childPos.x ? 512 : 256;
                        } else {
                            float targetBottom = parentAbs.y + (size.y);
                            float childBottom = childPos.y + (childSize.y);
                            if (targetBottom <= childBottom) {
                                cursorFlags |= parentAbs.x < childPos.x ? 1024 : 2048;
                            }
                        }
                    }
                } else if (height >= 0.0f && height <= 3.0f && width > 0.0f) {
                    if (width >= size.x) {
                        if (parentAbs.y < childPos.y) {
                            cursorFlags |= 1024 | 2048;
                        } else {
                            cursorFlags |= 256 | 512;
                        }
                    } else if (!(parentAbs.x < childPos.x)) {
                        cursorFlags |= parentAbs.y < childPos.y ? 2048 : 256;
                    } else {
                        float targetRight = parentAbs.x + (size.x);
                        float childRight = childPos.x + (childSize.x);
                        if (targetRight <= childRight) {
                            cursorFlags |= parentAbs.y < childPos.y ? 1024 : 512;
                        }
                    }
                }
            }
        }

        // The shadow is attached only once setCollisionBox has run; its edge bits and hit box are
        // then folded in on every recompute.
        if (shadowSprite.hasParent()) {
            cursorFlags |= collisionFlags;
            cursorSprite.setBarrierFive(hitBox);
        }
        if (cursorFlags != 0) {
            cursorSprite.setFlag(cursorFlags, true);
        }
    }

    /**
     * Keeps children in step with the menu: cursor matches, scroll area is 6 narrower to fit its x
     * offset of 3, scroller pages match, label is centred.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        cursorSprite.setSize(width, height);
        scrollArea.setSize(width - 6.0f, height);
        scrollLayer.setPageSize(width, height);
        label.setPosition(width / 2.0f, height / 2.0f);
        updatePointerPosition();
    }

    /**
     * Looks arrows up by the names buildArrows gives them and does nothing when none exist.
     */
    public void removeArrows() {
        SceneNode node = findChildByName("left_arrow");
        if (node != null && node != null) {
            SLFunc.release(node);
        }
        node = findChildByName("right_arrow");
        if (node != null && node != null) {
            SLFunc.release(node);
        }
    }

    public void setPageLabelPosition(float x, float y) {
        pageLabel.setPosition(x, y);
    }

    public void removePointer() {
        if (pointer != null) {
            SLFunc.release(pointer);
            pointer = null;
        }
    }

    @Override
    public void resetTouchStateAll(int id) {
        setHidden(true);
    }

    /**
     * Only this menu's slots are emptied; neighbours keep any link back to it.
     */
    public void disconnectAll() {
        for (int i = 0; i < 5; i++) {
            connectFlags[i] = 0;
            connectedMenus[i] = null;
        }
    }

    /**
     * Rewinding to 0 and refreshing first leaves the cursor in its loop-start look before the
     * animation is released; the effect is released only when an animation existed.
     */
    public void disposeAnimations() {
        if (progressAnim != null) {
            progressAnim.setValue(0.0f);
            refreshVisuals();
            if (progressAnim != null) {
                SLFunc.release(progressAnim);
                progressAnim = null;
            }
            if (effect != null) {
                SLFunc.release(effect);
                effect = null;
            }
        }
    }

    @Override
    public void onTouchUpdate() {
        // Uses the ungated parent check, otherwise the timer gate in isTouchHeld would stop timer
        // from ever growing.
        if (super.isTouchHeld()) {
            setFocused(true);
            timer += step;
        }
        refreshVisuals();
    }

    public ListCursor getCursorSprite() {
        return cursorSprite;
    }

    public void setFocused(boolean value) {
        // A refresh and timer reset happen only on an actual change, so repeated setFocused(false)
        // leaves timer alone.
        boolean prev = focused;
        focused = value;
        if (prev != value) {
            refreshVisuals();
            if (!value) {
                timer = 0;
            }
        }
    }

    public int getPageIndex() {
        return scrollLayer.getCurrentPage();
    }

    public void setCursorVisible(boolean visible) {
        cursorSprite.setDrawEnabled(visible);
    }

    public ShadowedNode getLabel() {
        return label;
    }

    public void setLight(boolean value) {
        if (light != value) {
            light = value;
            refreshVisuals();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setCursorAndShadowVisible(boolean visible) {
        cursorSprite.setDrawEnabled(!visible);
        shadowSprite.setDrawEnabled(!visible);
    }

    /**
     * Adds every ancestor's offset up to the root, so the result is in scene space as
     * updateConnections expects.
     */
    public Vector2 getAbsolutePosition() {
        Vector2 pos = new Vector2(getOffsetPosition());
        SceneNode parent = this;
        while (parent.hasParent()) {
            parent = parent.getParent();
            Vector2 offset = parent.getOffsetPosition();
            pos.add(offset);
        }
        return pos;
    }

    public void setColor(int value) {
        if (color != value) {
            color = value;
            refreshVisuals();
        }
    }

    /**
     * Undoes setCollisionBox: clears its edge bits, the shadow state and the cursor's barriers.
     */
    public void resetSelection() {
        shadowSprite.resetFrameOff();
        collisionFlags = 0;
        clearShadow();
        cursorSprite.resetBarriers();
    }

    /**
     * Values other than 0, 1 and 2 are ignored entirely; autoScroll and step are updated even when
     * the mode is unchanged, but a refresh only follows a change.
     */
    public void setMode(int value) {
        if (value != 0) {
            if (value == 1) {
                autoScroll = true;
                step = 2;
            } else if (value == 2) {
                autoScroll = true;
                step = 1;
            } else {
                return;
            }
        } else {
            autoScroll = false;
            step = 1;
        }
        if (mode != value) {
            mode = value;
            refreshVisuals();
        }
    }

    /**
     * Restores every default so a menu can be reused; root is attached again through
     * addChild(root).
     */
    public void initialize() {
        setZOrder(0);
        setScrollOffset(0.0f);
        setClip(false);
        setLight(true);
        removeArrows();
        if (subtitle != null) {
            SLFunc.release(subtitle);
            subtitle = null;
        }
        texture = templates[0];
        cursorSprite.resetState(texture);
        shadowSprite.resetState(texture);
        collisionFlags = 0;
        clearShadow();
        removePointer();
        reset();
        scrollLayer.reset();
        scrollLayer.setTouchFocus(false);
        scrollLayer.setPageCount(1);
        scrollLayer.setPageIndex(0);
        scrollArea.resetLayout();
        updatePageLabel();
        // Assigned directly, bypassing setColor's refresh; the explicit refreshVisuals below
        // covers it.
        color = -252647169;
        label.setName("");
        label.setMaxChars2(false);
        label.setFontSize(11.0f);
        label.resetAlignment();
        setColorIndex(0);
        addChild(root);
        setCursorVisible(true);
        setMode(0);
        setTouchFocus(true);
        setDrawEnabled(true);
        setCursorAndShadowVisible(false);
        setGray(false);
        refreshVisuals();
        // Hiding here also clears timer and focus.
        setHidden(true);
        disconnectAll();
        TextStyle.setSpaced(32);
        // The progress animation and effect are released last, after the refreshVisuals above.
        if (progressAnim != null) {
            SLFunc.release(progressAnim);
            progressAnim = null;
        }
        if (effect != null) {
            SLFunc.release(effect);
            effect = null;
        }
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isGray() {
        return gray;
    }

    /**
     * Returns true only while the arrow exists and reports a touch began; a missing arrow gives
     * false.
     */
    public boolean hasLeftArrow() {
        SceneNode node = findChildByName("left_arrow");
        return node == null ? false : node.isTouchBegan();
    }

    public boolean hasRightArrow() {
        SceneNode node = findChildByName("right_arrow");
        return node == null ? false : node.isTouchBegan();
    }

    /**
     * The parent's touch-held result without the autoscroll timer gate.
     */
    public boolean isBaseEnabled() {
        return super.isTouchHeld();
    }

    public void clearShadow() {
        shadowSprite.reset2();
    }

    public void resetCursorColor() {
        cursorSprite.setBaseColor(-2139062080, true);
    }

    /**
     * Only in modes 1 and 2; starting timer at 1 lets the gated hold appear after one more held
     * update (3 in mode 1, 2 in mode 2).
     */
    public void activate() {
        if (!autoScroll) {
            return;
        }
        setFocused(true);
        timer = 1;
        refreshVisuals();
    }

    /**
     * A single page shows empty text; page index 2 of 5 shows "3/5", because the index is
     * zero-based.
     */
    public void updatePageLabel() {
        int total = scrollLayer.getPageCount();
        int current = scrollLayer.getCurrentPage();
        String display = "";
        if (total > 1) {
            display = "" + SLFunc.formatNumber(current + 1);
            display = display + "/";
            display = display + SLFunc.formatNumber(total);
        }
        pageLabel.setText(display);
    }

    /**
     * Covers direct children and scroll-layer items, skipping source; widgets receive the source
     * id, other nodes get an input reset.
     */
    public void notifyChildren(IdentifiedWidget source) {
        int id = source.getId();
        SceneNode[] kids = getChildArray();
        for (int i = 0; i < kids.length; i++) {
            if (kids[i] != source) {
                if (kids[i] instanceof IdentifiedWidget) {
                    IdentifiedWidget obj = (IdentifiedWidget) kids[i];
                    obj.resetTouchStateAll(id);
                } else {
                    kids[i].resetInputState();
                }
            }
        }
        SceneNode[] pageKids = scrollLayer.getChildArray();
        for (int j = 0; j < pageKids.length; j++) {
            if (pageKids[j] != source) {
                if (pageKids[j] instanceof IdentifiedWidget) {
                    IdentifiedWidget obj = (IdentifiedWidget) pageKids[j];
                    obj.resetTouchStateAll(id);
                } else {
                    pageKids[j].resetInputState();
                }
            }
        }
    }

    /**
     * Direct children are searched before scroll-layer items, so a direct child wins on a shared
     * name.
     */
    public SceneNode findWidget(String name) {
        SceneNode node = findChildByName(name);
        if (node != null) {
            return node;
        }
        return scrollLayer.findChildByName(name);
    }

    public void setScrollOffset(float value) {
        scrollOffset = value;
    }

    /**
     * Children and arrows are updated on every call, even when gray itself is unchanged.
     */
    @Override
    public void setGray(boolean value) {
        if (value != gray) {
            gray = value;
            refreshVisuals();
        }
        SceneNode[] kids = getChildArray();
        for (int i = 0; i < kids.length; i++) {
            IdentifiedWidget obj = kids[i] instanceof IdentifiedWidget ? (IdentifiedWidget) kids[i] : null;
            if (obj != null) {
                obj.setGray(value);
            }
        }
        kids = scrollLayer.getChildArray();
        for (int j = 0; j < kids.length; j++) {
            IdentifiedWidget obj = kids[j] instanceof IdentifiedWidget ? (IdentifiedWidget) kids[j] : null;
            if (obj != null) {
                obj.setGray(value);
            }
        }
        String[] arrowNames = new String[]{"left_arrow", "right_arrow"};
        for (String name : arrowNames) {
            SceneNode arrow = findChildByName(name);
            if (arrow != null) {
                // Frame 1 of an arrow's quad is its gray look, and only the first child is
                // checked.
                TexturedQuad quad = arrow.getChildArray()[0] instanceof TexturedQuad ? (TexturedQuad) arrow.getChildArray()[0] : null;
                if (quad != null) {
                    quad.setFrame(value ? 1 : 0);
                }
            }
        }
    }

    public void setColorIndex(int index) {
        if (index != colorIndex) {
            colorIndex = index;
            refreshVisuals();
        }
    }

    public boolean addItem(SceneNode node) {
        // Turns on clipping for the scroll area and adds the item to its layer.
        scrollArea.setClip(true);
        return scrollLayer.addChild(node);
    }

    /**
     * Keeps the "n/m" text in step with the new page.
     */
    public void setPage(int page) {
        scrollLayer.setPageIndex(page);
        updatePageLabel();
    }

    /**
     * Index 0 selects template 0, and 1 and 2 both select template 3; other values change nothing.
     * The index also becomes the cursor mode, so any non-zero value takes the row and alpha path
     * in refreshVisuals.
     */
    public void setTexture(int idx) {
        if (idx == 0) {
            texture = templates[0];
        } else if (idx == 1) {
            texture = templates[3];
        } else {
            if (idx != 2) {
                return;
            }
            texture = templates[3];
        }
        cursorSprite.setMode(texture, idx);
    }

    /**
     * Only hiding clears timer and focus, and it does so directly without the refresh setFocused
     * would run; input state is reset either way.
     */
    public void setHidden(boolean value) {
        if (value) {
            timer = 0;
            focused = false;
        }
        super.resetInputState();
    }

    /**
     * The pointer uses texture 1, takes no touch focus and sits behind at z -1.
     */
    public void addPointer(int mode) {
        ScrollMenu pointerMenu = new ScrollMenu();
        pointerMenu.setTexture(1);
        pointerMenu.setTouchFocus(false);
        pointerMenu.setZOrder(-1);
        addChild(pointerMenu);
        pointer = pointerMenu;
        updatePointerPosition();
    }

    /**
     * Any running animation and effect are replaced; the effect menu exists only in mode 2, sized
     * like this menu and attached under the cursor sprite.
     */
    public void startProgress(float duration) {
        if (progressAnim != null) {
            SLFunc.release(progressAnim);
            progressAnim = null;
        }
        if (effect != null) {
            SLFunc.release(effect);
            effect = null;
        }
        progressAnim = new Interpolator();
        progressAnim.setSpeedAndUpdate(SLFunc.getClock().getTime());
        progressAnim.setMax(60.0f);
        progressAnim.setDirectionAndUpdate(duration);
        progressAnim.setLooping(true);
        progressAnim.rewind();
        if (mode == 2) {
            ScrollMenu effectMenu = new ScrollMenu();
            effectMenu.setTexture(1);
            effectMenu.getCursorSprite().setRowIndex(2);
            effectMenu.setTouchFocus(false);
            effectMenu.setSize(size.x, size.y);
            cursorSprite.addChild(effectMenu);
            effect = effectMenu;
        }
    }

    /**
     * Types 0 and 1 are horizontal arrows from template 1; other types use template 2 rotated -90
     * degrees. Each left arrow is the right one mirrored by an x scale of -1.
     */
    public void buildArrows(int type) {
        removeArrows();
        String[] names = new String[]{"left_arrow", "right_arrow"};

        for (int i = 0; i < names.length; i++) {
            SceneNode container = new SceneNode();

            TexturedQuad quad;
            if (type == 0 || type == 1) {
                // With a template height of 40, h is 20, w is 40 and xOffset is 10; on a 200-wide
                // menu type 1 places the arrows at x -10 and 170, and type 0 at 10 and 150 around
                // a 120-wide centre gap.
                float h = templates[1].getHeight() / 2;
                float w = h * 2.0f;
                float xOffset = (w - h) / 2.0f;
                float x = i == 0 ? -xOffset : (size.x - w) + xOffset;
                if (type == 0) {
                    if (i == 0) {
                        x = (size.x - 120.0f) / 2.0f - (w - xOffset);
                    } else {
                        x = (size.x + 120.0f) / 2.0f - xOffset;
                    }
                    container.setPosition(x, scrollOffset + (size.y - h));
                } else {
                    container.setPosition(x, size.y - h);
                }
                container.setSize(w, h);
                quad = new TexturedQuad(templates[1]);
                quad.setGrid(2, 1, 0);
                quad.resetAlignment();
                float sx = i == 0 ? -1.0f : 1.0f;
                quad.setScale(sx, 1.0f);
                quad.setPosition(w / 2.0f, h / 2.0f);
                container.addChild(quad);
            } else {
                float iconW = templates[2].getBitmapWidth();
                float offset = size.x / 2.0f + (i == 0 ? -iconW / 2.0f - 15.0f : iconW / 2.0f + 15.0f);
                // Type 2 places both arrows 20 below the menu; any other type centres them
                // horizontally, one 15 below the bottom edge and one 15 above the top.
                if (type == 2) {
                    container.setPosition(offset, size.y + 20.0f);
                } else {
                    float offsetY = size.y / 2.0f + 15.0f;
                    if (i == 1) {
                        offsetY = -offsetY;
                    }
                    container.setPosition(size.x / 2.0f, size.y / 2.0f + offsetY);
                }
                container.setSize(35.0f, 50.0f);
                quad = new TexturedQuad(templates[2]);
                quad.setGrid(2, 1, 0);
                quad.resetAlignment();
                float sx = i == 0 ? -1.0f : 1.0f;
                quad.setScale(sx, 1.0f);
                quad.setRotation(-90.0f);
                container.addChild(quad);
                container.resetAlignment();
            }

            // removeArrows, hasLeftArrow, hasRightArrow and setGray all find the arrows by these
            // names; z 10 places them above other children.
            container.setTouchFocus(true);
            container.setName(names[i]);
            container.setZOrder(10);
            addChild(container);
        }
    }

    /**
     * Arrows are built only for more than one page, and the page label is centred horizontally at
     * height offset.
     */
    public void setPageAt(int count, float offset, int mode) {
        scrollLayer.setPageCount(count);
        if (count > 1) {
            buildArrows(mode);
            setPageLabelPosition(size.x / 2.0f, offset);
        } else {
            removeArrows();
        }
        updatePageLabel();
    }

    public void setPageAt(int count, float offset) {
        setPageAt(count, offset, 0);
    }

    /**
     * The shadow is attached on the first call. Each selected side lengthens the box by height,
     * and top also moves it up. Offset 10, length 30, height 5 with both sides on a 50-high menu
     * gives length 40 at offset 5, flags 15 and no edge bits, with barrier y 8 and height 34.
     */
    public void setCollisionBox(float offset, float inset, float length, float height, boolean top, boolean bottom) {
        if (!shadowSprite.hasParent()) {
            shadowSprite.setTouchFocus(false);
            shadowSprite.setBaseColor(0, false);
            root.addChild(shadowSprite);
        }
        shadowSprite.resetFrameOff();
        int flags = 12;

        if (bottom) {
            length += height;
            flags = 14;
            if (offset + length >= size.y) {
                collisionFlags |= 2048;
            }
        }
        if (top) {
            length += height;
            offset -= height;
            flags |= 1;
            if (offset <= 0.0f) {
                collisionFlags |= 256;
            }
        }

        shadowSprite.setFlag(flags, true);
        cursorSprite.setFlag(collisionFlags, true);
        shadowSprite.setPosition(-inset, offset);
        shadowSprite.setSize(inset, length);
        Rect2 area = new Rect2();
        area.x = 0.0f;
        area.y = offset + 3.0f;
        area.width = 4.0f;
        area.height = length - 6.0f;
        cursorSprite.setBarrierFive(area);
        hitBox = area;
    }

    /**
     * Takes the first empty slot and does nothing when all five are full. A two-way link sets bit
     * 256 here and registers itself on the child as one-way, so the recursion stops after one
     * step.
     */
    public void connectMenu(boolean value, ScrollMenu child) {
        int index = -1;
        for (int i = 0; i < 5; i++) {
            if (connectedMenus[i] == null && connectedMenus[i] != child) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        connectedMenus[index] = child;
        connectFlags[index] = 0;
        if (value) {
            connectFlags[index] = connectFlags[index] | 256;
            child.connectMenu(false, this);
        }
    }
}
