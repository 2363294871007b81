/*
 * Tests SLSound using sound lists and files written into a temporary folder. Each list entry is
 * registered into a numbered slot as an SLSoundCtrl on a given channel, then played, paused, muted
 * and stopped, and freed by updateState. engineVolume reads the native side's volume through
 * reflection, so the tests check what reaches the engine and not only the controller's fields.
 * SLFunc.Initialize and SLSound.Initialize run before any list is built or sound registered.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp()
	{
		SLFunc.Initialize();	// loads dq3_SLLib (SLBinary.decode)
		SLSound.Initialize();
	}

	/**
	 * Writes a sound list (u16 count; each entry a lookup name and a file name, each as u16 length,
	 * bytes and one spare byte, then a u32 key, here 0) naming each file "name.ogg", and each file of the
	 * given size (the stand-in plays one ms per byte); reads the list back from the mount path.
	 */
	SLResSoundData soundList(String[] names, int[] sizes) throws Exception
	{
		// The count is a big-endian u16, written as a 0 high byte followed by the count, so this
		// holds for at most 255 names.
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		list.write(0); list.write(names.length);
		for (int i = 0; i < names.length; i++) {
			for (String s : new String[]{ names[i], names[i] + ".ogg" }) {
				// Each string gets a length high byte of 0, then its char count, its bytes and a
				// spare 0. The char count matches the UTF-8 byte count only for ASCII names under
				// 256 characters.
				list.write(0); list.write(s.length()); list.write(s.getBytes("UTF-8")); list.write(0);
			}
			list.write(new byte[4]);
			try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), names[i] + ".ogg"))) {
				// The file's content is all zeros; the tests vary only its length.
				out.write(new byte[sizes[i]]);
			}
		}
		SLResSoundData res = new SLResSoundData(new SLBinary(list.toByteArray(), list.size()));
		res.resTypeFile();
		res.setUseMount(dir.getRoot().getPath(), true);
		return res;
	}

	/** Registers the list's entry `name` in slot id, to play on channel ch. */
	static SLSoundCtrl sound(SLResSoundData res, String name, int id, int ch, boolean loop)
	{
		SLSoundCtrl ctrl = new SLSoundCtrl();
		ctrl.mCh = ch;
		// getDataIndex maps the entry name to its index in the list, and a negative result from
		// registerSound fails the test here.
		assertTrue(SLSound.registerSound(id, ctrl, new SLSoundData(res, res.getDataIndex(name)), loop, false) >= 0);
		return ctrl;
	}

	/** The volume the native engine holds for what plays on channel ch. */
	static float engineVolume(int ch) throws Exception
	{
		Field handles = SLSound.class.getDeclaredField("channelHandles");
		handles.setAccessible(true);
		Method get = SLSound.class.getDeclaredMethod("SdSoundSystem_SoundCtrl_GetVolume", int.class);
		get.setAccessible(true);
		// channelHandles holds one native handle per channel. The handle for ch is passed to the
		// private getter, which returns the engine's volume as a Float.
		return (Float)get.invoke(null, ((int[])handles.get(null))[ch]);
	}

	@Test
	public void soundFromTheListPlaysOnItsChannelAndObeysPauseVolumeMuteAndStop() throws Exception
	{
		// Files of 60000 bytes keep both sounds playing through the whole test.
		SLResSoundData res = soundList(new String[]{ "bgm", "se" }, new int[]{ 60000, 60000 });
		SLSoundCtrl bgm = sound(res, "bgm", 0, 0, true);
		SLSoundCtrl se = sound(res, "se", 1, 1, false);
		assertTrue(bgm.isLoop());

		// Volume 50 is set before play, and the engine still receives it as 0.5.
		bgm.setVolume(50);
		assertTrue(bgm.play());
		assertTrue(se.play());
		assertTrue(bgm.isPlay());
		assertEquals(0.5f, engineVolume(0), 0);

		bgm.pause(true);
		assertTrue(bgm.isPause());
		bgm.pause(false);
		assertFalse(bgm.isPause());

		bgm.mute(true);
		// Muting sets the engine volume to 0, but unmuting restores 0.5, so the set volume is kept
		// apart from the mute state.
		assertEquals(0f, engineVolume(0), 0);
		bgm.mute(false);
		assertEquals(0.5f, engineVolume(0), 0);
		bgm.setVolume(100);
		assertEquals(1f, engineVolume(0), 0);

		bgm.stop();
		assertFalse(bgm.isPlay());
		// Stopping bgm on channel 0 leaves se on channel 1 playing through updateState.
		SLSound.updateState();
		assertTrue(se.isPlay());
	}

	@Test
	public void updateStateFreesEndedChannelsButNotSuspendedOrPausedOnes() throws Exception
	{
		SLResSoundData res = soundList(new String[]{ "a", "b" }, new int[]{ 300, 300 });
		SLSoundCtrl a = sound(res, "a", 10, 0, false);
		SLSoundCtrl b = sound(res, "b", 11, 1, false);
		assertTrue(a.play());
		assertTrue(b.play());

		// The sounds are 300-byte files and the wait is 700 ms, yet while suspended updateState
		// frees neither channel.
		SLSound.Suspend();
		Thread.sleep(700);
		SLSound.updateState();
		assertTrue(a.isPlay());
		assertTrue(b.isPlay());

		SLSound.Resume();
		// After Resume only a is paused. b runs out within the wait and is freed, while a is kept.
		a.pause(true);
		Thread.sleep(700);
		SLSound.updateState();
		assertTrue(a.isPlay());
		assertFalse(b.isPlay());

		// Once unpaused, a plays out the rest and the next updateState frees it.
		a.pause(false);
		Thread.sleep(700);
		SLSound.updateState();
		assertFalse(a.isPlay());
	}

	@Test
	public void registrationFailsInATakenSlotAndPastTheLastSlot() throws Exception
	{
		SLResSoundData res = soundList(new String[]{ "se" }, new int[]{ 60000 });
		// Slot 1023 still registers; slot 1024, tried below, is past the last slot.
		SLSoundCtrl first = sound(res, "se", 1023, 0, false);

		SLSoundCtrl taken = new SLSoundCtrl();
		assertEquals(-1, SLSound.registerSound(1023, taken, new SLSoundData(res, 0), false, false));
		SLSoundCtrl past = new SLSoundCtrl();
		assertEquals(-1, SLSound.registerSound(1024, past, new SLSoundData(res, 0), false, false));

		// A control whose registration failed does not play.
		assertFalse(taken.play());
		assertFalse(past.play());
		// PlaySound by slot id returns the control registered there, which is first, not the
		// rejected one.
		assertSame(first, SLSound.PlaySound(1023, 0, 0));
		assertTrue(first.isPlay());
	}
}
