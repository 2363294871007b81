package com.valvirio.android_googleplay.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest
{
	/** Pixel rows as stored in the file: bottom row first. */
	static final byte[] ROWS = { 0, 1, 2, 3,  4, 5, 6, 7,  1, 1, 2, 2 };

	@Before
	public void setUp()
	{
		SLFunc.Initialize();	// loads dq3_SLLib (palette texture upload)
	}

	/**
	 * An 8-bit BMP (little-endian, 40-byte info header, 256 palette entries B,G,R,0, rows bottom-up
	 * with no padding), 4 x 3, palette entry i = R 10i, G 20i, B 30i.
	 */
	static byte[] bmp8()
	{
		ByteBuffer b = ByteBuffer.allocate(54 + 1024 + ROWS.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte)'B').put((byte)'M').putInt(b.capacity()).putInt(0).putInt(54 + 1024);
		b.putInt(40).putInt(4).putInt(3).putShort((short)1).putShort((short)8);
		b.putInt(0).putInt(ROWS.length).putInt(0).putInt(0).putInt(256).putInt(0);
		for (int i = 0; i < 256; i++) {
			b.put((byte)(30 * i)).put((byte)(20 * i)).put((byte)(10 * i)).put((byte)0);
		}
		b.put(ROWS);
		return b.array();
	}

	static SLImage image(byte[] data, int flag)
	{
		return SLImage.CreateImage(new SLBinary(data, data.length), flag);
	}

	static byte[] encode(int w, int h, String format) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(img, format, out));
		return out.toByteArray();
	}

	static int colour(int i)
	{
		return Color.argb(255, (10 * i) & 0xff, (20 * i) & 0xff, (30 * i) & 0xff);
	}

	@Test
	public void bmp8KeepsPaletteAndIndicesAndItsEditsReachTextureAndUiImage()
	{
		SLImage img = image(bmp8(), SLImage.FLAG_TEX_3D);
		assertEquals(1, img.mTexType);
		assertEquals(4, img.getWidth());
		assertEquals(3, img.getHeight());
		assertEquals(4, img.getTexHeight());
		assertTrue(img.getTexName() != 0);
		assertArrayEquals(ROWS, img.mPaletteData);
		assertArrayEquals(new byte[]{ 50, 100, (byte)150, (byte)255 }, Arrays.copyOfRange(img.mPalette, 20, 24));

		// A palette edit goes to the texture's palette and into the UI image made after it.
		img.setPaletteColor(6, 1, 2, 3, 255);
		img.updatePalette();
		assertArrayEquals(new byte[]{ 1, 2, 3, (byte)255 }, Arrays.copyOfRange(img.mPalette, 24, 28));
		Bitmap ui = img.getUIImage();
		assertEquals(4, ui.getWidth());
		assertEquals(colour(1), ui.getPixel(0, 0));		// top row = last file row
		assertEquals(colour(4), ui.getPixel(0, 1));
		assertEquals(Color.argb(255, 1, 2, 3), ui.getPixel(2, 1));
		assertEquals(colour(0), ui.getPixel(0, 2));
		assertEquals(0, ui.getPixel(0, 3));				// texture padding

		// The transparent index clears its colour in both, and -1 puts it back.
		img.setTransparentIndex(1);
		assertArrayEquals(new byte[4], Arrays.copyOfRange(img.mPalette, 4, 8));
		assertEquals(0, Color.alpha(img.getUIImage().getPixel(0, 0)));
		assertEquals(colour(4), img.getUIImage().getPixel(0, 1));
		img.setTransparentIndex(-1);
		assertEquals(colour(1), img.getUIImage().getPixel(0, 0));
	}

	@Test
	public void bmp8WithTheCoreHeaderAndPaddedRowsReadsPaletteAndPixels()
	{
		// 12-byte core header, palette entries B,G,R; 3 x 2 pixels, each row padded to 4 bytes
		ByteBuffer b = ByteBuffer.allocate(26 + 768 + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte)'B').put((byte)'M').putInt(b.capacity()).putInt(0).putInt(26 + 768);
		b.putInt(12).putShort((short)3).putShort((short)2).putShort((short)1).putShort((short)8);
		for (int i = 0; i < 256; i++) {
			b.put((byte)(30 * i)).put((byte)(20 * i)).put((byte)(10 * i));
		}
		b.put(new byte[]{ 0, 1, 2, 0,  3, 4, 5, 0 });
		SLImage img = image(b.array(), SLImage.FLAG_TEX_3D);
		assertArrayEquals(new byte[]{ 0, 1, 2, 3, 4, 5 }, img.mPaletteData);
		assertArrayEquals(new byte[]{ 50, 100, (byte)150, (byte)255 }, Arrays.copyOfRange(img.mPalette, 20, 24));
	}

	@Test
	public void pngAndBmpOfOtherDepthGoThroughBitmapFactoryAsRgba() throws Exception
	{
		for (String format : new String[]{ "png", "bmp" }) {
			SLImage img = image(encode(3, 5, format), SLImage.FLAG_TEX_3D);
			assertEquals(format, 0, img.mTexType);
			assertNull(img.mPalette);
			assertEquals(3, img.getWidth());
			assertEquals(5, img.getHeight());
			assertEquals(3, img.getTexWidth());
			assertEquals(5, img.getTexHeight());
			assertTrue(img.getTexName() != 0);
		}
	}
}
