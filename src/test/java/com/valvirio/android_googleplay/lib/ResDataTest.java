/*
 * Tests resource lookup in two ways. An archive file is written into a temporary mount folder,
 * opened through SLResData, and its entries are read back by index and by name. SLNameList's index
 * lookup is also checked with unset slots before the name.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResDataTest
{
	/**
	 * Each test gets a fresh folder, so ui.dat never carries over from one test to another.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * An archive laid out as in the README's Data section (big-endian: u16 count, each name as u16
	 * length + bytes; u16 count, each size as i32; the entries): "img.bmp" = DE AD BE EF, "se.dat" = 01 02 03.
	 */
	static final int[] ARCHIVE = {
		0x00, 0x02, 0x00, 0x07, 0x69, 0x6d, 0x67, 0x2e, 0x62, 0x6d, 0x70, 0x00, 0x06, 0x73, 0x65, 0x2e,
		0x64, 0x61, 0x74, 0x00, 0x02, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x03, 0xde, 0xad, 0xbe,
		0xef, 0x01, 0x02, 0x03 };

	static byte[] bytes(int... v)
	{
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte)v[i];
		return b;
	}

	/**
	 * Copies only the first size() bytes of the buffer, so the comparison sees exactly the
	 * binary's data length.
	 */
	static byte[] data(SLBinary bin)
	{
		byte[] b = new byte[bin.size()];
		System.arraycopy(bin.getBuffer(), 0, b, 0, b.length);
		return b;
	}

	@Test
	public void archiveFromAMountPathGivesEntriesByIndexAndName() throws Exception
	{
		SLFunc.Initialize();
		File root = dir.getRoot();
		try (FileOutputStream out = new FileOutputStream(new File(root, "ui.dat"))) {
			out.write(bytes(ARCHIVE));
		}

		// The archive is set up as a file resource mounted on the temporary root, with an empty
		// path, so createEx looks up ui.dat there.
		SLResData res = new SLResData(0);
		res.resTypeFile();
		res.setUseMount(root.getPath(), true);
		res.setPath("");
		assertTrue(res.createEx("ui.dat", false));
		// The archive holds two entries.
		assertEquals(2, res.getDataMax());

		assertArrayEquals(bytes(0xde, 0xad, 0xbe, 0xef), data(res.getData(0)));
		assertArrayEquals(bytes(1, 2, 3), data(res.getData(1)));
		// Name lookup does not depend on the order of the calls: the second entry, se.dat, is
		// asked for before the first.
		assertArrayEquals(bytes(1, 2, 3), data(res.getData("se.dat")));
		assertArrayEquals(bytes(0xde, 0xad, 0xbe, 0xef), data(res.getData("img.bmp")));
	}

	@Test
	public void nameListFindsANameWithUnsetSlotsBeforeIt()
	{
		SLNameList names = new SLNameList(3);
		// Only slot 2 is set, so slots 0 and 1 stay unset and the lookup has to pass over them.
		names.setName(2, "se.dat");
		assertEquals(2, names.getIndex("se.dat"));
		// A name that is in no slot gives -1.
		assertEquals(-1, names.getIndex("img.bmp"));
	}
}
