/*
 * Checks SLDialog on a running game: created off the UI thread it stays unshown until the main
 * looper runs, then shows a non-cancelable alert with the given title, message and three button
 * labels, and reports which button was pressed.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.valvirio.android_googleplay.dq3_gp.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
	/** Creates the dialog off the UI thread, as the GL thread does, and checks it is not yet shown. */
	static SLDialog create() throws InterruptedException
	{
		SLDialog dlg = new SLDialog();
		// The dialog is created on another thread, as the GL thread would do it; join waits for
		// create to return.
		Thread gl = new Thread(() -> dlg.create("Save", "Write over the save?", "Yes", "No", "Later"));
		gl.start();
		gl.join();
		assertFalse(dlg.isUsed());
		assertFalse(dlg.isYes() || dlg.isNo() || dlg.isOther());
		ShadowLooper.idleMainLooper();
		// Only after the posted work runs is the dialog marked used.
		assertTrue(dlg.isUsed());
		return dlg;
	}

	@Test
	public void dialogOnTheRunningGameShowsItsTextsAndReportsThePressedButton() throws Exception
	{
		GameHost host = new GameHost();
		host.frames(2);

		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		String[] labels = { "Yes", "No", "Later" };
		for (int b = 0; b < 3; b++) {
			SLDialog dlg = create();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			assertFalse(shadowOf(shown).isCancelable());
			assertEquals("Save", shadowOf(shown).getTitle());
			assertEquals("Write over the save?", shadowOf(shown).getMessage());
			assertEquals(labels[b], shown.getButton(buttons[b]).getText());

			shown.getButton(buttons[b]).performClick();
			ShadowLooper.idleMainLooper();
			// Each press sets only its own flag; the other two stay false.
			assertEquals(b == 0, dlg.isYes());
			assertEquals(b == 1, dlg.isNo());
			assertEquals(b == 2, dlg.isOther());
		}
	}
}
