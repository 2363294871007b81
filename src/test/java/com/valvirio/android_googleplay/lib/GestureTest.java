/*
 * Drives an SLTouchPanel and a full-size view by hand, one frame per event, and checks how
 * gestures are classed. Swipes at speed 12 count as slides and at 24 as flicks in all four
 * directions, on both the panel and the view, and two quick taps make a double tap. A slow swipe,
 * a long press and a late second tap do not count.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureTest
{
	SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
	SLView root = new SLView(0, 0, 320, 420);
	SLView pad = new SLView(0, 0, 320, 420);

	{
		root.addChild(pad);
		pad.setTouchAction(true);
		// Works out the views' screen bounds so that a touch anywhere in the 320 by 420 area hits
		// pad.
		root.calcCheckAll();
	}

	/** One frame: the event (if any), then the panel and the views update. */
	void frame(int action, float x, float y)
	{
		// A negative action means a frame with no new touch.
		if (action >= 0) TouchTest.touch(panel, action, x, y);
		panel.update();
		root.updateTouchState(panel, 0);
	}

	/** Press, move (dx, dy) a frame for five frames, release. */
	void swipe(float dx, float dy)
	{
		float x = 160, y = 210;
		frame(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < SLTouchPanel.SLIDE_FRAME; i++) {
			// Each frame moves by dx, dy, so the swipe covers SLIDE_FRAME times the step.
			frame(MotionEvent.ACTION_MOVE, x += dx, y += dy);
		}
		frame(MotionEvent.ACTION_UP, x, y);
	}

	void tap(long holdMs) throws InterruptedException
	{
		frame(MotionEvent.ACTION_DOWN, 100, 100);
		Thread.sleep(holdMs);
		frame(MotionEvent.ACTION_UP, 100, 100);
	}

	@Test
	public void slidesFlicksAndDoubleTapsReachThePanelAndTheView() throws Exception
	{
		float[][] dirs = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		int[] panelState = { SLTouchPanel.SLIDE_STATE_UP, SLTouchPanel.SLIDE_STATE_DOWN,
				SLTouchPanel.SLIDE_STATE_LEFT, SLTouchPanel.SLIDE_STATE_RIGHT };
		int[] viewState = { SLView.TouchState.SLIDE_UP, SLView.TouchState.SLIDE_DOWN,
				SLView.TouchState.SLIDE_LEFT, SLView.TouchState.SLIDE_RIGHT };
		for (int d = 0; d < 4; d++) {
			swipe(12 * dirs[d][0], 12 * dirs[d][1]);		// speed 12: a slide
			assertTrue(panel.isSlide());
			assertFalse(panel.isFlick());
			assertEquals(panelState[d], panel.getSlideState(0));
			assertTrue(pad.isSlide());
			assertTrue((pad.mTouchState & viewState[d]) != 0);
			assertFalse("direction " + d, pad.isFlick());

			swipe(24 * dirs[d][0], 24 * dirs[d][1]);		// speed 24: a flick
			assertTrue(panel.isFlick());
			assertEquals(panelState[d], panel.getSlideState(0));
			assertTrue(pad.isFlick());
			assertTrue((pad.mTouchState & viewState[d]) != 0);
		}

		// Waiting longer than the interval allowed between taps keeps earlier touches out of this
		// tap series.
		Thread.sleep(SLTouchPanel.DEFAULT_TAP_TIME_INTER + 100);
		frame(-1, 0, 0);		// an idle frame after the pause ends the earlier tap series
		tap(20);
		assertTrue(panel.isTap());
		assertFalse(panel.isTapDouble());
		tap(20);
		assertTrue(panel.isTapDouble());
	}

	@Test
	public void slowSwipesLongPressesAndLateSecondTapsDoNotCount() throws Exception
	{
		swipe(8, 0);		// speed 8 < SLIDE_SPEED
		assertFalse(panel.isSlide());
		assertFalse(pad.isSlide());

		// Held longer than the tap time, the press is no tap.
		tap(SLTouchPanel.DEFAULT_TAP_TIME + 100);
		assertFalse(panel.isTap());

		tap(20);
		// The pause before the second tap is longer than the interval between taps, so it is a new
		// single tap.
		Thread.sleep(SLTouchPanel.DEFAULT_TAP_TIME_INTER + 100);
		frame(-1, 0, 0);
		tap(20);
		assertTrue(panel.isTap());
		assertFalse(panel.isTapDouble());
	}
}
