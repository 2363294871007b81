/*
 * Tests SLFile's save-file helpers on the app's internal storage: whole writes, patches at an
 * offset, the reported size, whole and ranged reads, and a missing file.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveFileTest
{
	@Before
	public void setUp()
	{
		// Gives SLFunc the application, whose internal storage the file calls below use.
		SLFunc.SetContext(RuntimeEnvironment.getApplication());
	}

	static byte[] data(SLBinary bin)
	{
		// Arrays.copyOf trims the buffer to size() bytes.
		return Arrays.copyOf(bin.getBuffer(), bin.size());
	}

	@Test
	public void saveFileIsWrittenPatchedSizedAndReadBackWholeAndByRange()
	{
		assertTrue(SLFile.writeFileBytes("save0.dat", new byte[]{ 1, 2, 3, 4, 5, 6, 7, 8 }, 8));
		// Writes 30 and 40 at offset 2 over the 8 existing bytes, and the file stays 8 bytes long.
		assertTrue(SLFile.writeFileBinary("save0.dat", 2, new SLBinary(new byte[]{ 30, 40 }, 2)));

		assertTrue(SLFile.fileExists("save0.dat"));
		assertEquals(8, SLFile.getAvailableBytes(SLFunc.openInternalInput("save0.dat")));
		assertArrayEquals(new byte[]{ 1, 2, 30, 40, 5, 6, 7, 8 }, data(SLFile.readFile("save0.dat")));
		// Offset 3 with length 3 covers bytes 3 to 5 of the patched file, which are 40, 5 and 6.
		assertArrayEquals(new byte[]{ 40, 5, 6 }, data(SLFile.readFileRange("save0.dat", 3, 3)));
	}

	@Test
	public void missingFileReadsAsNullAndARangePastTheEndEndsInZeros()
	{
		assertFalse(SLFile.fileExists("none.dat"));
		assertNull(SLFile.readFile("none.dat"));

		// createFile makes a 4-byte file, and the write that follows fills it with 7s.
		assertTrue(SLFile.createFile("save1.dat", 4));
		assertTrue(SLFile.writeFileBinary("save1.dat", 0, new SLBinary(new byte[]{ 7, 7, 7, 7 }, 4)));
		// Five bytes from offset 2 run three bytes past the 4-byte end, giving two 7s and then
		// three zeros.
		assertArrayEquals(new byte[]{ 7, 7, 0, 0, 0 }, data(SLFile.readFileRange("save1.dat", 2, 5)));
	}
}
