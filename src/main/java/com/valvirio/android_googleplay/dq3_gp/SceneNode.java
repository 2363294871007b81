/*
 * Keeps a tree of 2D nodes, each with a position, drag offset, size, scale, rotation, alignment
 * and a set of flag bits, and runs transform, layout, drawing and touch input over that tree.
 * Children live in a z-sorted list mirrored into childArray, which every recursive walk reads;
 * addChild, removeChild and setZOrder keep the two in step. updateTransforms rebuilds dirty
 * matrices and bounding boxes from the top down, and each rebuild calls updateBounds, which lays
 * out screen position, scale and clip rectangle from the parent's results, so a parent must be
 * laid out before its children. handleInput visits the children before the node itself and passes
 * a mask of taken pointers through them. draw renders a node and then its children inside that
 * node's clip commands.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Matrix;

import java.util.Iterator;

public class SceneNode extends StringHolder implements Comparable<Object> {
   /**
    * Screen-sized rectangle read from SpriteRenderer once, when the class is initialized; root
    * nodes lay out and cull against it.
    */
   private static Rect2 defaultBounds;
   /**
    * Added to both the left and the right edge in containsPoint, so it shifts the hit area
    * sideways.
    */
   public static int hitMargin;

   protected float rotation;
   protected SceneNode parent;
   protected int zOrder;
   protected int alignment;
   /**
    * One bit per pointer index 0 to 4 that this node reacts to; init sets 1, so by default only
    * pointer 0 counts.
    */
   protected short triggerMask;
   /**
    * Result bits for the current frame, written by handleInput: 1 press began, 2 still held
    * inside, 4 released, 8 tap, plus the release, drag-off and flick bits added near the end of
    * handleInput.
    */
   protected int state;
   /**
    * Speed of the last fast flick on the tracked pointer.
    */
   protected float inputValue;
   /**
    * Set when a press begins on this node; cleared on release, on reset, or once a drag has moved
    * the offset.
    */
   protected boolean pressed;
   /**
    * Pointer this node is tracking, or -1 when it tracks none.
    */
   protected short pointerIndex;
   /**
    * Bits of the pointers pressed inside this clipping node, rebuilt on every handleInput call and
    * read by descendants through isAccessibleFor.
    */
   protected short hitMask;
   protected Vector2 size;
   protected Vector2 position;
   protected Vector2 scale;
   /**
    * Bits used here: 1 enabled, 2 clip, 16 auto delete, 32 transform dirty, 64 layout-only
    * refresh, 128 lets setSize request that refresh, 256 touchable, 512 children touchable, 1024
    * pointer sharing, 4096 and 8192 vertical and horizontal drag, 16384 holds child input while
    * animating.
    */
   protected BitFlags flags;
   protected Vector2 offset;
   protected ClipState painter;
   /**
    * Each axis is -1, 0 or 1, set by setAlignment and scaled by getScaledSize to shift the
    * transform origin.
    */
   protected Vector2 pivot;
   protected Matrix localMatrix;
   protected Matrix worldMatrix;
   protected SpriteList children;
   /**
    * Array copy of children in their sorted order; it is rebuilt after every list change and read
    * by every recursive loop.
    */
   protected SceneNode[] childArray;
   /**
    * Holds transformed corners only while updateTransform runs; null otherwise.
    */
   protected Vector2[] corners;
   /**
    * Axis-aligned box around the world-transformed corners; containsPoint hit-tests against it.
    */
   protected Rect2 bounds;
   /**
    * drawPos, drawScale and clipRect are the screen origin, accumulated scale and clip area from
    * the last layout; children read them in their own layout.
    */
   protected Vector2 drawPos;
   protected Vector2 drawScale;
   protected Rect2 clipRect;

   static {
      SceneNode.defaultBounds = new Rect2(0.0f, 0.0f, SpriteRenderer.screenWidth, SpriteRenderer.screenHeight);
   }

   /**
    * Every field is created before init, because init writes into them.
    */
   public SceneNode() {
      this.size = new Vector2();
      this.position = new Vector2();
      this.scale = new Vector2();
      this.flags = new BitFlags();
      this.offset = new Vector2();
      this.painter = new ClipState();
      this.pivot = new Vector2();
      this.localMatrix = new Matrix();
      this.worldMatrix = new Matrix();
      this.children = new SpriteList();
      this.childArray = null;
      this.corners = null;
      this.bounds = new Rect2();
      this.drawPos = new Vector2();
      this.drawScale = new Vector2();
      this.clipRect = new Rect2();
      this.init();
   }

   /**
    * init runs first, so the given position and size replace its defaults of (0, 0) and (1, 1).
    */
   public SceneNode(final float x, final float y, final float width, final float height) {
      this.size = new Vector2();
      this.position = new Vector2();
      this.scale = new Vector2();
      this.flags = new BitFlags();
      this.offset = new Vector2();
      this.painter = new ClipState();
      this.pivot = new Vector2();
      this.localMatrix = new Matrix();
      this.worldMatrix = new Matrix();
      this.children = new SpriteList();
      this.childArray = null;
      this.corners = null;
      this.bounds = new Rect2();
      this.drawPos = new Vector2();
      this.drawScale = new Vector2();
      this.clipRect = new Rect2();
      this.init();
      this.setPosition(x, y);
      this.setSize(width, height);
   }

   /**
    * A new node is enabled, auto-delete, children-touchable, transform-dirty and uses alignment 17
    * (pivot -1, -1), but is neither touchable nor clipping.
    */
   private void init() {
      this.zOrder = 0;
      this.position.set(0.0f, 0.0f);
      this.offset.set(0.0f, 0.0f);
      this.size.set(1.0f, 1.0f);
      this.scale.set(1.0f, 1.0f);
      this.rotation = 0.0f;
      this.flags.clear();
      this.flags.addBits(32);
      this.alignBottomLeft();
      this.flags.addBits(16);
      this.flags.addBits(512);
      this.parent = null;
      this.state = 0;
      this.pointerIndex = -1;
      this.triggerMask = 1;
      this.pressed = false;
      this.hitMask = 0;
      this.children.clear();
      this.childArray = this.buildChildArray();
      this.painter.getPaint().setAntiAlias(true);
      this.enable();
   }

   public final boolean isTransformDirty() {
      return this.flags.hasBits(32);
   }

   public final void setParent(final SceneNode parent) {
      this.parent = parent;
   }

   // True unless a clipping ancestor has not registered the pointer inside itself.
   public boolean isAccessibleFor(final int pointer) {
      // Depends on each ancestor having rebuilt hitMask earlier in the same handleInput pass,
      // which happens because a node fills it before visiting its children.
      SceneNode node = this;
      do {
         node = node.getParent();
         if (node == null) {
            return true;
         }
      }
      while (!node.isClip() || node.isHitMaskSet(pointer));
      return false;
   }

   /**
    * Checks in order: a press that starts gives 1, a press that continues gives 2, a tap gives 8
    * and a release gives 4. Example: a held pointer outside bounds returns 0.
    */
   public int evaluateInputState(final FlickInputView flickInputView, final int pointer) {
      int result;
      if (flickInputView.isPressed(pointer)) {
         if (flickInputView.isPressStarted(pointer)) {
            result = 1;
         }
         else {
            result = 2;
         }
      }
      else if (flickInputView.isTapDetected(pointer)) {
         result = 8;
      }
      else if (flickInputView.isReleased(pointer)) {
         result = 4;
      }
      else {
         result = 0;
      }
      if (result != 0) {
         if (!this.isAccessibleFor(pointer)) {
            return 0;
         }
         if (!this.containsPoint(flickInputView.getPosition(pointer))) {
            result = 0;
         }
      }
      return result;
   }

   public void markDirty() {
      this.flags.addBits(32);
   }

   public void enable() {
      this.setEnabled(true);
   }

   public void disable() {
      this.setEnabled(false);
   }

   @Override
   public void release() {
      this.detachFromParent();
      this.removeChildAll();
      super.release();
   }

   @Override
   public int compareTo(final Object o) {
      // Returns 0 for an equal object or the same z order; the stable sort keeps such nodes in
      // the order they were added.
      if (o.equals(this)) {
         return 0;
      }
      // Anything other than a SceneNode throws ClassCastException; z orders 3 and 5 give -2.
      final int otherZOrder = ((SceneNode) o).getZOrder();
      final int zOrder = this.zOrder;
      if (zOrder == otherZOrder) {
         return 0;
      }
      return zOrder - otherZOrder;
   }

   /**
    * True when the animation is over or updateAnim reports it over; the base updateAnim only
    * repeats isEndAnim.
    */
   public boolean checkAnim() {
      return this.isEndAnim() || this.updateAnim();
   }

   public void draw() {
      if (!this.isEnabled()) {
         return;
      }
      // drawScale holds the accumulated scale from layout, so these values are the on-screen width
      // and height.
      final float drawWidth = this.size.x * this.drawScale.x;
      final float drawHeight = this.size.y * this.drawScale.y;
      Rect2 parentClip;
      if (this.hasParent()) {
         parentClip = this.parent.getClipRect();
      }
      else {
         parentClip = SceneNode.defaultBounds;
      }
      // The node's clip goes out before its own render and its children, and the parent's
      // rectangle is restored after them.
      if (this.isClip()) {
         SpriteRenderer.addClipCommand(this.clipRect.left, this.clipRect.top, this.clipRect.right - this.clipRect.left, this.clipRect.bottom - this.clipRect.top);
      }
      // Only drawn when overlapping the parent's clip area.
      if (!(drawWidth + this.drawPos.x < parentClip.left) && !(this.drawPos.x > parentClip.right) && !(drawHeight + this.drawPos.y < parentClip.top) && !(this.drawPos.y > parentClip.bottom)) {
         // Example: drawPos.x 500 against a parent clip right edge of 480 skips this render.
         this.applyAlignment();
      }
      // Children are drawn even when this node failed the overlap test.
      for (int i = 0; i < this.childArray.length; ++i) {
         this.childArray[i].draw();
      }
      if (this.isClip()) {
         SpriteRenderer.addClipCommand(parentClip.left, parentClip.top, parentClip.right - parentClip.left, parentClip.bottom - parentClip.top);
      }
   }

   /**
    * parentX and parentY are the parent's origin and parentScaleX and parentScaleY its accumulated
    * scale. Example: origin (10, 20), scale (2, 2), position (5, 0) and own scale 1 give drawPos
    * (20, 20) and drawScale (2, 2).
    */
   public void layout(final float parentX, final float parentY, final float parentScaleX, final float parentScaleY, final Rect2 clipRect) {
      final Vector2 offsetPosition = this.getOffsetPosition();
      final float left = parentX + offsetPosition.x * parentScaleX;
      final float top = parentY + offsetPosition.y * parentScaleY;
      final float scaleX = parentScaleX * this.scale.x;
      final float scaleY = parentScaleY * this.scale.y;
      if (this.isClip()) {
         // A clipping node narrows the inherited clip to its own scaled rectangle; other nodes pass
         // the parent clip through unchanged.
         this.clipRect.left = MathUtils.maxFloat(clipRect.left, left);
         this.clipRect.top = MathUtils.maxFloat(clipRect.top, top);
         this.clipRect.right = MathUtils.minFloat(clipRect.right, this.size.x * scaleX + left);
         this.clipRect.bottom = MathUtils.minFloat(clipRect.bottom, this.size.y * scaleY + top);
      }
      else {
         this.clipRect.set(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
      }
      this.drawPos.set(left, top);
      this.drawScale.set(scaleX, scaleY);
   }

   /**
    * Called by handleInput and resetInputState after state or pressed changes; empty here.
    */
   public void onStateChanged() {
   }

   /**
    * Called after every transform rebuild or layout-only refresh; empty here.
    */
   public void onTransformed() {
   }

   /**
    * Gets the aligned corner from applyAlignment; empty here, so a plain node draws nothing
    * itself.
    */
   public void render(final float drawX, final float drawY) {
   }

   /**
    * Base nodes report their animation as finished, so bit 16384 never blocks their children's
    * input.
    */
   public boolean isEndAnim() {
      return true;
   }

   /**
    * Copies the list in iteration order; an empty list gives a zero-length array, so loops over
    * childArray need no null check.
    */
   public SceneNode[] buildChildArray() {
      final SceneNode[] array = new SceneNode[this.children.size()];
      final Iterator<SceneNode> iterator = this.children.iterator();
      int n = 0;
      while (iterator.hasNext()) {
         array[n] = iterator.next();
         ++n;
      }
      return array;
   }

   public void updateAnimAll() {
      // A disabled node skips its whole subtree.
      if (!this.isEnabled()) {
         return;
      }
      // The result is not used; subclasses that override checkAnim still run here.
      this.checkAnim();
      for (int i = 0; i < this.childArray.length; ++i) {
         this.childArray[i].updateAnimAll();
      }
   }

   public void refreshParentChildren() {
      if (this.hasParent()) {
         this.parent.refreshChildren();
      }
   }

   /**
    * Runs on the parent when a child's z order changes, so sibling order follows the new value.
    */
   public final void refreshChildren() {
      this.children.sortByZOrder();
      this.childArray = this.buildChildArray();
   }

   /**
    * An unchanged value does nothing; a root node only stores the new value.
    */
   public void setZOrder(final int zOrder) {
      if (this.zOrder == zOrder) {
         return;
      }
      this.zOrder = zOrder;
      this.refreshParentChildren();
   }

   public void removeChildAll() {
      // A fresh iterator each pass, since every pass takes the first child out of the list.
      while (true) {
         final Iterator<SceneNode> iterator = this.children.iterator();
         if (!iterator.hasNext()) {
            this.children.clear();
            this.childArray = this.buildChildArray();
            return;
         }
         final SceneNode sceneNode = iterator.next();
         // Auto-delete children go to SLFunc.deleteNode instead of removeChild; the loop ends only
         // when the list is empty.
         if (sceneNode.isAutoDelete()) {
            if (sceneNode != null) {
               SLFunc.deleteNode(sceneNode);
            }
            continue;
         }
         this.removeChild(sceneNode);
      }
   }

   /**
    * The parent link is cleared and the child marked dirty only when it was in the list;
    * childArray is rebuilt either way.
    */
   public boolean removeChild(final SceneNode sceneNode) {
      this.children.size();
      final boolean removed = this.children.remove(sceneNode);
      if (removed) {
         sceneNode.setParent(null);
         sceneNode.markDirty();
      }
      this.childArray = this.buildChildArray();
      return removed;
   }

   /**
    * Returns false for a root node.
    */
   public boolean detachFromParent() {
      if (!this.hasParent()) {
         return false;
      }
      return this.parent.removeChild(this);
   }

   /**
    * Refuses null, a node that already has a parent, and a failed insert; on success the child is
    * marked dirty, so the next updateTransforms places it under this parent.
    */
   public boolean addChild(final SceneNode sceneNode) {
      if (sceneNode == null || sceneNode.hasParent() || !this.children.add(sceneNode)) {
         return false;
      }
      sceneNode.setParent(this);
      this.children.sortByZOrder();
      this.childArray = this.buildChildArray();
      sceneNode.markDirty();
      return true;
   }

   /**
    * Removes and re-adds the node under the same parent, which re-sorts the siblings and marks the
    * node dirty; a root node is left alone.
    */
   public void reattach() {
      if (!this.hasParent()) {
         return;
      }
      final SceneNode parent = this.parent;
      this.detachFromParent();
      parent.addChild(this);
   }

   public boolean isClip() {
      return this.flags.hasBits(2);
   }

   public boolean isVisibleInHierarchy() {
      // Walks up the tree and needs the enabled bit (1) on every ancestor; the clip bit (2) is
      // not tested.
      return this.isEnabled() && (!this.hasParent() || this.parent.isVisibleInHierarchy());
   }

   public boolean isTouchable() {
      return this.flags.hasBits(256);
   }

   /**
    * The state tests read handleInput's bits: 0x1C is release, tap or release-after-press; 0x3 is
    * press began or still held; 0x1C80 is the flick bit and the direction bits 0x400, 0x800 and
    * 0x1000.
    */
   public boolean hasTouchOn() {
      return (this.state & 0x1C) != 0x0;
   }

   public boolean isTapped() {
      return (this.state & 0x8) != 0x0;
   }

   public boolean isPressed() {
      return this.pressed;
   }

   public boolean isTouchOver() {
      return (this.state & 0x3) != 0x0;
   }

   public boolean isTouchHeld() {
      return (this.state & 0x10) != 0x0;
   }

   public boolean hasInteraction() {
      return (this.state & 0x1C80) != 0x0;
   }

   public boolean isEnabled() {
      return this.flags.hasBits(1);
   }

   public void setEnabled(final boolean enabled) {
      this.flags.updateBits(1, enabled);
   }

   public void setClip(final boolean clip) {
      if (this.flags.hasBits(2) != clip) {
         this.flags.updateBits(2, clip);
      }
   }

   /**
    * Switching touch off on a touchable node resets its descendants' input state (when bit 512 is
    * set), not its own.
    */
   public void setTouchable(final boolean touchable) {
      if (!touchable && this.flags.hasBits(256)) {
         this.propagateState(false, true);
      }
      this.flags.updateBits(256, touchable);
   }

   /**
    * The reset runs while bit 512 is still set, so propagateState can still descend.
    */
   public void setChildrenTouchable(final boolean touchable) {
      if (!touchable && this.flags.hasBits(512)) {
         this.propagateState(false, true);
      }
      this.flags.updateBits(512, touchable);
   }

   public void setAutoDelete(final boolean autoDelete) {
      this.flags.updateBits(16, autoDelete);
   }

   public void setLocked(final boolean locked) {
      this.flags.updateBits(1024, locked);
   }

   /**
    * Clearing bit 8192 while any drag bit is set first moves the horizontal offset into position,
    * so position plus offset stays the same.
    */
   public void setDrawEnabled(final boolean enabled) {
      if (!enabled && this.flags.hasBits(12288)) {
         this.applyOffsetX();
      }
      this.flags.updateBits(8192, enabled);
   }

   /**
    * Bit 0x20 subtracts the full width, bit 0x10 none, otherwise half; 0x2 and 0x1 do the same
    * vertically. Example: drawPos (100, 50), size 40 by 20, scale 1 and alignment 0 render at (80,
    * 40); alignment 17 renders at (100, 50).
    */
   public void applyAlignment() {
      float x = this.drawPos.x;
      float y = this.drawPos.y;
      if ((this.alignment & 0x20) != 0x0) {
         x -= this.size.x * this.drawScale.x;
      }
      else if ((this.alignment & 0x10) == 0x0) {
         x -= this.size.x * this.drawScale.x / 2.0f;
      }
      if ((this.alignment & 0x2) != 0x0) {
         y -= this.size.y * this.drawScale.y;
      }
      else if ((this.alignment & 0x1) == 0x0) {
         y -= this.size.y * this.drawScale.y / 2.0f;
      }
      this.render(x, y);
   }

   /**
    * With drag enabled, any drag offset is first moved into position.
    */
   public void resetInputState() {
      if (this.flags.hasBits(12288)) {
         this.applyOffset();
      }
      this.state = 0;
      this.pointerIndex = -1;
      this.pressed = false;
      this.onStateChanged();
   }

   /**
    * Example: pointer 2 tests bit 4.
    */
   public boolean isHitMaskSet(final int pointer) {
      return ((1 << pointer) & this.hitMask) != 0x0;
   }

   public Rect2 getClipRect() {
      return this.clipRect;
   }

   public Vector2 getDrawPos() {
      return this.drawPos;
   }

   public Vector2 getDrawScale() {
      return this.drawScale;
   }

   /**
    * Example: pivot (-1, -1), size 40 by 20 and scale -1 give (-20, -10); a negative scale still
    * counts as positive.
    */
   public Vector2 getScaledSize() {
      return new Vector2(this.pivot.x * MathUtils.absFloat(this.scale.x) * this.size.x / 2.0f, this.pivot.y * MathUtils.absFloat(this.scale.y) * this.size.y / 2.0f);
   }

   /**
    * Puts min in drawPos and max in drawScale and renders from them; the next layout overwrites
    * both.
    */
   public void setCorners(final Vector2 min, final Vector2 max) {
      this.drawPos.copyFrom(min);
      this.drawScale.copyFrom(max);
      this.applyAlignment();
   }

   /**
    * Bit 32 makes the next updateTransforms rebuild; bit 64 is added only when bit 128 is set.
    */
   public void setSize(final float width, final float height) {
      if (this.size.x == width && this.size.y == height) {
         return;
      }
      this.size.set(width, height);
      this.flags.addBits(32);
      if (this.flags.hasBits(128)) {
         this.flags.addBits(64);
      }
   }

   /**
    * An unchanged value leaves the dirty bit alone, as in the other setters.
    */
   public void setRotation(final float rotation) {
      if (rotation == this.rotation) {
         return;
      }
      this.rotation = rotation;
      this.flags.addBits(32);
   }

   public void setOffset(final float x, final float y) {
      if (x == this.offset.x && y == this.offset.y) {
         return;
      }
      this.offset.set(x, y);
      this.flags.addBits(32);
   }

   public final void setPaintColor(final int color) {
      this.painter.setColor(color);
   }

   public Vector2 getPosition() {
      return new Vector2(this.position);
   }

   /**
    * Position plus drag offset; layout and updateTransform place the node here.
    */
   public Vector2 getOffsetPosition() {
      final Vector2 pos = new Vector2(this.position);
      pos.add(this.offset);
      return pos;
   }

   public Vector2 getPositionClone() {
      return new Vector2(this.position);
   }

   public Vector2 getSize() {
      return new Vector2(this.size);
   }

   public boolean isChildrenTouchable() {
      return this.flags.hasBits(512);
   }

   public final int getAlpha() {
      return this.painter.getColor().alpha;
   }

   public final int getPaintColor() {
      return this.painter.getColor().packed;
   }

   public final Matrix getWorldMatrix() {
      return this.worldMatrix;
   }

   public final SceneNode getParent() {
      return this.parent;
   }

   public final boolean hasParent() {
      return this.parent != null;
   }

   public boolean updateAnim() {
      return this.isEndAnim();
   }

   public boolean isAutoDelete() {
      return this.flags.hasBits(16);
   }

   public void setSizeVec(final Vector2 vec) {
      this.setSize(vec.x, vec.y);
   }

   public void setPositionVec(final Vector2 vec) {
      this.setPosition(vec);
   }

   public void setOffsetVec(final Vector2 vec) {
      this.setOffset(vec.x, vec.y);
   }

   /**
    * 0x1 wins over 0x2 and 0x10 over 0x20. Example: 17 gives pivot (-1, -1), 0x22 gives (1, 1), 0
    * gives (0, 0).
    */
   public void setAlignment(final int alignment) {
      this.alignment = alignment;
      if ((alignment & 0x1) != 0x0) {
         this.pivot.y = -1.0f;
      }
      else if ((alignment & 0x2) != 0x0) {
         this.pivot.y = 1.0f;
      }
      else {
         this.pivot.y = 0.0f;
      }
      if ((alignment & 0x10) != 0x0) {
         this.pivot.x = -1.0f;
      }
      else if ((alignment & 0x20) != 0x0) {
         this.pivot.x = 1.0f;
      }
      else {
         this.pivot.x = 0.0f;
      }
   }

   public void resetAlignment() {
      this.setAlignment(0);
   }

   public void alignBottomLeft() {
      this.setAlignment(17);
   }

   /**
    * Example: position (10, 0) and offset (5, -3) become position (15, -3) and offset (0, 0);
    * position plus offset is unchanged.
    */
   public void applyOffset() {
      this.setPosition(this.position.x + this.offset.x, this.position.y + this.offset.y);
      this.setOffset(0.0f, 0.0f);
   }

   /**
    * Only the x part moves; offset y is kept.
    */
   public void applyOffsetX() {
      this.setPosition(this.position.x + this.offset.x, this.position.y);
      this.setOffset(0.0f, this.offset.y);
   }

   public void setPosition(final float x, final float y) {
      if (this.position.x == x && this.position.y == y) {
         return;
      }
      this.position.set(x, y);
      this.flags.addBits(32);
   }

   public void setPosition(final Vector2 vec) {
      this.setPosition(vec.x, vec.y);
   }

   public void setUniformScale(final float value) {
      this.setScale(value, value);
   }

   public void setScale(final float x, final float y) {
      if (this.scale.x == x && this.scale.y == y) {
         return;
      }
      this.scale.set(x, y);
      this.flags.addBits(32);
   }

   /**
    * Clamped to 0 to 255, e.g. -5 becomes 0 and 300 becomes 255; red, green and blue are kept.
    */
   public void setAlpha(int alpha) {
      final Color2 color = this.painter.getColor();
      if (alpha < 0) {
         alpha = 0;
      }
      else if (alpha > 255) {
         alpha = 255;
      }
      this.painter.setRgba(color.red, color.green, color.blue, alpha);
   }

   /**
    * Searches only direct children, in childArray order; null when none matches.
    */
   public SceneNode findChildByName(final String name) {
      for (int i = 0; i < this.childArray.length; ++i) {
         final SceneNode sceneNode = this.childArray[i];
         if (sceneNode.getText().equals(name)) {
            return sceneNode;
         }
      }
      return null;
   }

   public final int getZOrder() {
      return this.zOrder;
   }

   public boolean isTouchBegan() {
      return (this.state & 0x1) != 0x0;
   }

   public void propagateState(final boolean resetSelf, final boolean recursive) {
      // A node is reset only when it holds none of the 0x1C bits, so a release or tap reported
      // this frame survives.
      if (resetSelf && !this.hasTouchOn()) {
         this.resetInputState();
      }
      // Each node must have bit 512 for the reset to go further down.
      if (recursive && this.flags.hasBits(512)) {
         for (int i = 0; i < this.childArray.length; ++i) {
            this.childArray[i].propagateState(true, recursive);
         }
      }
   }

   public void updateTransform() {
      // Cleared first; the children below are rebuilt whatever their own flags say.
      this.flags.removeBits(32);
      final Vector2 scaledSize = this.getScaledSize();
      this.localMatrix.reset();
      this.localMatrix.postScale(this.scale.x, this.scale.y);
      this.localMatrix.postRotate(this.rotation);
      final Vector2 offsetPosition = this.getOffsetPosition();
      if (this.hasParent()) {
         // The child's pivot shift becomes relative to the parent's, e.g. child (-20, -10) and
         // parent (-50, -25) give (30, 15).
         scaledSize.subtract(this.parent.getScaledSize());
      }
      this.localMatrix.postTranslate(offsetPosition.x - scaledSize.x, offsetPosition.y - scaledSize.y);
      if (this.hasParent()) {
         this.worldMatrix.setConcat(this.parent.getWorldMatrix(), this.localMatrix);
      }
      else {
         this.worldMatrix.set(this.localMatrix);
      }
      this.corners = MathUtils.transformCorners(new Vector2(this.size.x, this.size.y), this.worldMatrix);
      // Bounding box of the transformed corners.
      float left = this.corners[0].x;
      float top = this.corners[0].y;
      float right = left;
      float bottom = top;
      for (int i = 1; i < this.corners.length; ++i) {
         left = MathUtils.minFloat(left, this.corners[i].x);
         right = MathUtils.maxFloat(right, this.corners[i].x);
         top = MathUtils.minFloat(top, this.corners[i].y);
         bottom = MathUtils.maxFloat(bottom, this.corners[i].y);
      }
      this.bounds.set(left, top, right, bottom);
      this.corners = null;
      // Layout reads the parent's drawPos, drawScale and clipRect, which the parent refreshed
      // before recursing here.
      this.updateBounds();
      this.onTransformed();
      this.flags.removeBits(64);
      for (int j = 0; j < this.childArray.length; ++j) {
         this.childArray[j].updateTransform();
      }
   }

   // Returns true when the whole transform (children included) was rebuilt.
   public boolean updateTransformIfDirty() {
      if (!this.isTransformDirty()) {
         // Bit 64 without bit 32 needs only a new layout, not new matrices.
         if (this.flags.hasBits(64)) {
            this.updateBounds();
            this.onTransformed();
            this.flags.removeBits(64);
         }
         return false;
      }
      this.updateTransform();
      return true;
   }

   public void updateTransforms() {
      if (!this.isEnabled()) {
         return;
      }
      // A rebuilt node has already updated its children in updateTransform, so the walk goes down
      // only through clean nodes.
      if (!this.updateTransformIfDirty()) {
         for (int i = 0; i < this.childArray.length; ++i) {
            this.childArray[i].updateTransforms();
         }
      }
   }

   public void updateBounds() {
      // Root nodes lay out from origin (0, 0) at scale 1 against the screen rectangle.
      if (!this.hasParent()) {
         this.layout(0.0f, 0.0f, 1.0f, 1.0f, SceneNode.defaultBounds);
         return;
      }
      final Vector2 drawPos = this.parent.getDrawPos();
      final Vector2 drawScale = this.parent.getDrawScale();
      final Rect2 clipRect = this.parent.getClipRect();
      this.layout(drawPos.x, drawPos.y, drawScale.x, drawScale.y, clipRect);
   }

   // Returns the pointer mask with the pointers taken by this node and its children added.
   public int handleInput(final FlickInputView flickInputView, int takenMask) {
      final boolean disabled = !this.isEnabled();
      final boolean childrenTouchable = this.isChildrenTouchable();
      // Rebuilt before the children run, so their isAccessibleFor sees this frame's presses.
      this.hitMask = 0;
      if (this.isClip()) {
         for (int i = 0; i < 5; ++i) {
            final int bit = 1 << i;
            if ((this.triggerMask & bit) != 0x0 && flickInputView.isPressed(i) && this.containsPoint(flickInputView.getPosition(i))) {
               this.hitMask |= bit;
            }
         }
      }
      // Children get no input when bit 16384 is set and the animation is running, or when bit 512
      // is off; a disabled node resets them instead.
      if (!(this.flags.hasBits(16384) && !this.isEndAnim()) && childrenTouchable) {
         // Children are walked from the top z order down, so the front node takes a pointer first
         // and takenMask carries it on.
         for (int j = this.childArray.length - 1; j >= 0; --j) {
            final SceneNode sceneNode = this.childArray[j];
            if (disabled) {
               sceneNode.resetInputState();
            }
            else {
               takenMask = sceneNode.handleInput(flickInputView, takenMask);
            }
         }
      }
      // The previous state and pressed are kept for the transitions and the change test at the
      // end.
      final int state = this.state;
      final boolean pressed = this.pressed;
      this.state = 0;
      if (!flickInputView.isTouched()) {
         // With no touch at all, a node that was pressed keeps only bit 2.
         if ((state & 0x3) != 0x0) {
            this.state |= 0x2;
         }
      }
      else if (this.isTouchable() && !disabled) {
         // Without bit 1024, a pointer already taken by a front node cannot be taken here; with
         // it, pointers are shared.
         final boolean exclusive = !this.flags.hasBits(1024);
         if (this.pointerIndex != -1) {
            this.state = this.evaluateInputState(flickInputView, this.pointerIndex);
         }
         if (this.state == 0) {
            // If the tracked pointer gives nothing, the first allowed pointer that is pressed
            // inside and free is taken. Example: triggerMask 3 checks pointers 0 and 1.
            for (int k = 0; k < 5; ++k) {
               final int bit = 1 << k;
               if ((this.triggerMask & bit) != 0x0) {
                  final int inputState = this.evaluateInputState(flickInputView, k);
                  if ((inputState & 0x3) != 0x0 && (!exclusive || (bit & takenMask) == 0x0)) {
                     this.state = inputState;
                     this.pointerIndex = (short)k;
                     break;
                  }
               }
            }
         }
         if (this.pointerIndex != -1) {
            takenMask |= 1 << this.pointerIndex;
         }
         if (this.state == 1) {
            this.pressed = true;
         }
      }
      if (this.flags.hasBits(12288)) {
         if (this.pointerIndex != -1) {
            final Vector2 moveDistAt = flickInputView.getMoveDistAt(this.pointerIndex);
            final Vector2 positionClone = this.getPositionClone();
            // When a drag starts, position is pulled back by the move on each enabled axis, so
            // position plus offset does not jump when the move becomes the offset.
            final boolean movePosition = MathUtils.isZero(this.offset) && !MathUtils.isZero(moveDistAt);
            if (this.flags.hasNoBits(4096)) {
               moveDistAt.y = 0;
            }
            else if (movePosition) {
               positionClone.y -= moveDistAt.y;
            }
            if (this.flags.hasNoBits(8192)) {
               moveDistAt.x = 0;
            }
            else if (movePosition) {
               positionClone.x -= moveDistAt.x;
            }
            if (movePosition) {
               this.setPositionVec(positionClone);
            }
            this.setOffsetVec(moveDistAt);
         }
         // Once the node is moved by a drag, the press is cancelled, and descendants are reset.
         if (!MathUtils.isZero(this.offset) && this.pressed) {
            this.propagateState(false, true);
            this.pressed = false;
         }
      }
      if (this.pointerIndex != -1) {
         if (flickInputView.isReleased(this.pointerIndex)) {
            // On release, 0x10 means released while still over and pressed; 0x20 means released
            // after the touch had left.
            if ((state & 0x3) != 0x0) {
               if (this.pressed) {
                  this.state |= 0x10;
               }
            }
            else {
               this.state |= 0x20;
            }
            if (flickInputView.isFlickFast(this.pointerIndex)) {
               this.inputValue = flickInputView.getFlickSpeed(this.pointerIndex);
               final int flickDirection = flickInputView.getFlickDirection(this.pointerIndex);
               this.state |= 0x80;
               if (flickInputView.isStrongFlick(this.pointerIndex)) {
                  this.state |= 0x100;
               }
               // Only the first direction bit, checked from 1 to 8, is recorded.
               if ((flickDirection & 0x1) != 0x0) {
                  this.state |= 0x400;
               }
               else if ((flickDirection & 0x2) != 0x0) {
                  this.state |= 0x800;
               }
               else if ((flickDirection & 0x4) != 0x0) {
                  this.state |= 0x1000;
               }
               else if ((flickDirection & 0x8) != 0x0) {
                  this.state |= 0x2000;
               }
            }
            if (this.flags.hasBits(12288)) {
               this.applyOffset();
            }
            this.pointerIndex = -1;
            this.pressed = false;
         }
         else if ((state & 0x3) != 0x0 && !this.isTouchOver()) {
            this.state |= 0x40;
         }
      }
      if (state != this.state || pressed != this.pressed) {
         this.onStateChanged();
      }
      return takenMask;
   }

   public boolean containsPoint(final Vector2 point) {
      final Rect2 bounds = this.bounds;
      // Example: bounds from 0 to 100 with hitMargin 10 accept x from 10 to 110; top and bottom
      // get no margin.
      return !(bounds.left + SceneNode.hitMargin > point.x) && !(bounds.top > point.y) && !(bounds.right + SceneNode.hitMargin < point.x) && !(bounds.bottom < point.y);
   }
}
