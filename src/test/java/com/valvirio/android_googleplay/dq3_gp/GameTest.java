/*
 * Runs Game through GameHost and checks the screens GameMain shows: the licence lines, the name
 * input reached by Close, the field with the typed name, a one-chip map move from a pad press, and
 * Back ending the app, plus two view details.
 */
package com.valvirio.android_googleplay.dq3_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvirio.android_googleplay.lib.SLRect;
import com.valvirio.android_googleplay.lib.SLStackObj;
import com.valvirio.android_googleplay.lib.SLSystem;
import com.valvirio.android_googleplay.lib.SLView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game as launched: licence, name input, field, pad, Back. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	static GameHost started()
	{
		GameHost host = new GameHost();
		// Two frames let the loop set up GameMain so the licence view is in the tree before the
		// tests look.
		host.frames(2);
		return host;
	}

	@Test
	public void startShowsTheLicenceLines()
	{
		GameHost host = started();
		long views = GameHost.visible(host.root()).stream().filter(v -> v instanceof CLicenseView).count();
		assertEquals(1, views);
		assertTrue(GameHost.texts(host.find(CLicenseView.class)).containsAll(Arrays.asList(
			"LICENCE", "Placeholder text for the licence screen.",
			"The art in this build is plain shapes.", "Tap Close to go on.")));
	}

	@Test
	public void closeThenTypedNameShowsTheFieldWithTheName()
	{
		GameHost host = started();
		host.tap("Close");
		assertNull(host.find(CLicenseView.class));
		assertNotNull(host.find(CNameInput.class));

		host.tap("H");
		host.tap("I");
		host.tap("Finish");
		assertNull(host.find(CNameInput.class));
		assertNotNull(host.find(CKeyView.class));
		assertTrue(GameHost.texts(host.find(CCtrlView.class)).contains("HI"));
	}

	@Test
	public void padPressMovesTheMapOneChip()
	{
		GameHost host = started();
		host.tap("Close");
		// Finish with no letters typed still moves on to the field.
		host.tap("Finish");
		float[] fd = ((CMapchip)GameHost.field(GameMain.class, host.main(), "mpMap")).getStack().fd;
		assertEquals(0, fd[SLStackObj.FD_TRANS_Y], 0);

		// the pad's children: base, then the up, down, left and right arrows
		SLView up = host.find(CKeyView.class).getChildList()[1];
		SLRect r = GameHost.rect(up);
		// mHitRect holds left, top, right, bottom, so half their sums is the centre.
		host.tap((r.x + r.w) / 2, (r.y + r.h) / 2);
		host.frames(2);
		// The up arrow reports key 2, so mMapY goes from 0 to -1 and the Y translation to -1 * 32;
		// X stays 0.
		assertEquals(-32, fd[SLStackObj.FD_TRANS_Y], 0);
		assertEquals(0, fd[SLStackObj.FD_TRANS_X], 0);
	}

	@Test
	public void backEndsAndReleasesTheGame()
	{
		GameHost host = started();
		host.back();
		host.frames(1);
		assertTrue(SLSystem.isEndApp());
		// Release clears the loop's game, so host.main() reads null.
		assertNull(host.main());
		assertTrue(host.game.isFinishing());
		// a frame already under way when the release came does nothing
		host.loop.ctrl();
	}

	@Test
	public void licenceLinesPastTheCapAreDropped()
	{
		GameHost host = started();
		CLicenseView licence = host.find(CLicenseView.class);
		StringBuilder text = new StringBuilder("first");
		// One first line plus TEXTLINE_MAX more gives one line past the cap; the last slot must
		// still be filled and nothing may throw.
		for (int i = 0; i < CLicenseView.TEXTLINE_MAX; i++) text.append("\nmore");
		licence.addText(text.toString());
		SLView[] lines = (SLView[])GameHost.field(CLicenseView.class, licence, "mpTextLine");
		assertNotNull(lines[CLicenseView.TEXTLINE_MAX - 1]);
	}

	@Test
	public void inactiveButtonShowsItsBaseFrame()
	{
		started();
		CUIButton button = new CUIButton();
		button.setBaseFrameIdx(2);
		Object frame = GameHost.field(CUIButton.class, button, "mpFrameView");
		// The index set on the button reaches its frame view.
		assertEquals(2, GameHost.field(CFrameView.class, frame, "mFrameIdx"));
	}
}
