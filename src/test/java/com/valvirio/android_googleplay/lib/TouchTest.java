/*
 * Tests SLTouchPanel and SLView touch handling by feeding them synthetic MotionEvents. Each event
 * is followed by panel.update() and, when views are involved, by root.updateTouchState; the
 * asserts read state only after that sequence. The cases are a second finger lifted while the
 * first stays down, a drag limited to one axis, and a tap that reaches only the view under it.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchTest
{
	static void touch(SLTouchPanel panel, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// The last argument is the meta state. The event is recycled once it is handled because
		// obtain takes it from a shared pool.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		panel.onTouchEvent(e);
		e.recycle();
	}

	/** Fingers 0 and 1 down at (x0, 50) and (x1, 50); action's pointer index given by the action. */
	static void touch2(SLTouchPanel panel, int action, float x0, float x1)
	{
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[1].x = x1;
		coords[0].y = coords[1].y = 50;
		long now = SystemClock.uptimeMillis();
		// Two pointers with ids 0 and 1. The arguments after coords are meta state, x and y
		// precision, device id, edge flags, source and flags.
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, new int[] { 0, 1 }, coords, 0, 1, 1, 0, 0, 0, 0);
		panel.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void liftingTheSecondFingerLeavesTheFirstDown()
	{
		SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		touch(panel, MotionEvent.ACTION_DOWN, 100, 50);
		// Pointer index 1 is shifted into the action bits, so the event says finger 1 went down.
		touch2(panel, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
		panel.update();
		touch2(panel, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
		panel.update();
		// After the up event for index 1, finger 0 is still down and finger 1 reads as released.
		assertTrue(panel.isTouch(0));
		assertTrue(panel.isTouchRelease(1));
	}

	@Test
	public void dragOnOneAxisKeepsTheOtherWhereItWas()
	{
		SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		SLView root = new SLView(0, 0, 320, 420);
		// The bar starts at y 100, which the final assert expects it to keep.
		SLView bar = new SLView(0, 100, 320, 100);
		root.addChild(bar);
		bar.setTouchAction(true);
		// Only horizontal moves are allowed, so a drag along x must leave y unchanged.
		bar.setTouchMoveH(true);
		// calcCheckAll runs after the tree and its flags are set and before any touch arrives.
		root.calcCheckAll();

		for (int x = 160; x <= 190; x += 10) {
			// The first step is a down at x 160, followed by moves in steps of 10 up to 190. Each
			// step passes through the panel and then the view tree.
			touch(panel, x == 160 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 150);
			panel.update();
			root.updateTouchState(panel, 0);
		}
		assertTrue(bar.getRealPos().x > 0);
		assertEquals(100, bar.getRealPos().y, 0);
	}

	@Test
	public void tapReachesOnlyTheViewUnderThePoint() throws Exception
	{
		SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		SLView root = new SLView(0, 0, 320, 420);
		SLView left = new SLView(0, 0, 100, 100);
		// The touch at x 150 falls in this view, not in left.
		SLView right = new SLView(100, 0, 100, 100);
		root.addChild(left);
		root.addChild(right);
		left.setTouchAction(true);
		right.setTouchAction(true);
		root.calcCheckAll();

		touch(panel, MotionEvent.ACTION_DOWN, 150, 50);
		panel.update();
		root.updateTouchState(panel, 0);
		assertTrue(right.isTouchTrig());
		assertFalse(left.isTouch());

		// A short pause separates the down from the up before the tap is checked.
		Thread.sleep(20);
		touch(panel, MotionEvent.ACTION_UP, 150, 50);
		panel.update();
		root.updateTouchState(panel, 0);
		assertTrue(right.isTap());
		assertTrue(right.isSelect());
		assertFalse(left.isTap());
		assertFalse(left.isSelect());
	}
}
