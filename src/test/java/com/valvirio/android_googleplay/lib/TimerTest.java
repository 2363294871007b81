/*
 * Tests SLTimer, which counts 60 frames a second scaled by the SLFps rate, both forward with loops
 * and backward from a set value.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest
{
	@Test
	public void timerCountsSixtyFramesASecondInStepsOfTheFpsRatioAndEndsOrLoops()
	{
		// 0.5 s is 30 frames, and at 30 fps each update adds 60/30 = 2, so the 15th update ends
		// the timer.
		SLTimer t = new SLTimer(new SLFps(30)).setSec(0.5f, false);	// 30 frames, 2 a step
		t.start();
		for (int i = 1; i < 15; i++) {
			assertFalse(t.update());
		}
		assertTrue(t.update());
		assertEquals(1.0f, t.getRatio(), 0);

		t.set();
		t.setLoop(true);
		for (int i = 1; i <= 31; i++) {
			assertFalse(t.update());
		}
		// 31 steps of 2 make 62 frames: two 30-frame loops with 2 frames left over.
		assertEquals(2, t.getLoopCnt());
		assertEquals(2.0f, t.getFrame(), 0);
	}

	@Test
	public void timerWaitsForStartAndCountsDownWhenReversed()
	{
		SLTimer t = new SLTimer(new SLFps(60)).set(3, true);
		// Before start, update leaves the frame unchanged.
		assertFalse(t.update());
		assertEquals(3.0f, t.getFrame(), 0);

		t.start();
		assertFalse(t.update());
		assertFalse(t.update());
		assertTrue(t.update());
		assertEquals(0.0f, t.getFrame(), 0);
	}
}
