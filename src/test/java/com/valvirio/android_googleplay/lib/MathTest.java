/*
 * Checks that SLMath.LineHitCircle reports a hit and gives the point where a circle meets a
 * segment.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest
{
	@Test
	public void circleTouchingASegmentGivesThePointOnIt()
	{
		SLVec2 out = new SLVec2();
		// The segment runs from (0,0) to (10,0), and the circle has centre (5,1) and radius 2. The
		// centre's foot on the segment is (5,0), one unit away, so it lies inside the radius.
		assertTrue(SLMath.LineHitCircle(new SLVec2(0, 0), new SLVec2(10, 0), new SLVec2(5, 1), 2, out));
		assertEquals(5, out.x, 1e-3);
		assertEquals(0, out.y, 1e-3);
	}
}
