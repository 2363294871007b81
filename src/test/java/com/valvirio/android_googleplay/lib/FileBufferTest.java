/*
 * Registers part of a byte array with SLFile, reads it back through the returned handle, then
 * checks that the released handle fails on both read and release.
 */
package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBufferTest
{
	@Test
	public void registeredBufferReadsBackUntilReleased()
	{
		SLFunc.Initialize();	// loads dq3_SLLib
		SLFile.Initialize();
		byte[] src = { 9, 1, 2, 3, 4, 9 };
		// Offset 1 and length 4 register bytes 1 to 4, leaving out both 9s.
		int handle = SLFile.RegistBuffer(src, 1, 4);
		assertTrue(handle >= 0);

		byte[] out = new byte[4];
		assertEquals(4, SLFile.ReadBuffer(handle, 0, out, 0, 4));
		assertArrayEquals(new byte[]{ 1, 2, 3, 4 }, out);

		assertEquals(0, SLFile.ReleaseBuffer(handle));
		// -1 marks a handle that is no longer registered, for read and release alike.
		assertEquals(-1, SLFile.ReadBuffer(handle, 0, out, 0, 4));
		assertEquals(-1, SLFile.ReleaseBuffer(handle));
	}
}
