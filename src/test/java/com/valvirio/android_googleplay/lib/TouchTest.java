package com.valvirio.android_googleplay.lib;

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
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		panel.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapReachesOnlyTheViewUnderThePoint() throws Exception
	{
		SLTouchPanel panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		SLView root = new SLView(0, 0, 320, 420);
		SLView left = new SLView(0, 0, 100, 100);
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
