/*
 * Parses an in-memory Windows bitmap with 8 bits per pixel into an RGBA palette and an array of
 * per-pixel palette indices. getBitmap later expands those indices through the palette into a
 * cached ARGB Bitmap. load tries this parser first and falls back to loadFromBytes, then applies
 * the requested flag steps. setTransparentIndex and setPaletteEntry edit the palette in place.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.graphics.Bitmap;

public class BmpImage extends SLBitmap {
	public BmpImage() {
		super();
		transparentColor = new byte[3];
		init();
	}

	/**
	 * Reads the 14-byte file header as little-endian: it skips the signature, discards the file
	 * size, skips the reserved bytes and keeps the offset of the pixel data. flags is not used in
	 * parsing.
	 */
	public boolean createBitmapImage(SLBinary binary, int flags) {
		binary.useLittleEndian();
		binary.skip(2);
		binary.readInt();
		binary.skip(4);
		int offset = binary.readInt();
		int headerSize = binary.readInt();
		int imageWidth;
		int imageHeight;
		short bitCount;

		// A 40-byte info header holds 32-bit width and height; planes, compression, image size,
		// resolutions and colour counts are skipped or discarded. A 12-byte core header holds
		// 16-bit width and height.
		if (headerSize == 40) {
			imageWidth = binary.readInt();
			imageHeight = binary.readInt();
			binary.skip(2);
			bitCount = binary.readShort();
			binary.skip(4);
			binary.readInt();
			binary.skip(4);
			binary.skip(4);
			binary.skip(4);
			binary.skip(4);
		} else if (headerSize == 12) {
			imageWidth = binary.readShort();
			imageHeight = binary.readShort();
			binary.skip(2);
			bitCount = binary.readShort();
		} else {
			return false;
		}

		// A negative height, which marks a top-down bitmap in the format, is rejected.
		if (imageHeight < 0) {
			return false;
		}

		// Only 8 bits per pixel is decoded; any other depth returns false before anything is
		// allocated.
		if (bitCount == 8) {
			int totalPixels = imageHeight * imageWidth;
			if (!(allocate(1, imageWidth, imageHeight, true))) {
				return false;
			}

			// Palette entries are stored as B,G,R,reserved (B,G,R in the 12-byte core format) and
			// rewritten as R,G,B,A with A fixed at 255.
			byte[] pal = new byte[0x400];
			int palOffset = 0;
			// Always reads 256 entries, whatever colour count the header gives; info-header
			// entries take 4 bytes each and core-header entries take 3.
			for (int i = 0; i < 256; i++) {
				pal[palOffset + 3] = (byte) 0xff;
				pal[palOffset + 2] = (byte) (binary.readByte() & 0xff);
				pal[palOffset + 1] = (byte) (binary.readByte() & 0xff);
				pal[palOffset + 0] = (byte) (binary.readByte() & 0xff);
				if (headerSize == 40) {
					binary.skip(1);
				}
				palOffset += 4;
			}
			this.palette = pal;

			this.paletteIndices = new byte[totalPixels];

			byte[] fileData = binary.getBuffer();
			// Pixel indices are copied from offset with no bottom-up flip, so rows are used in file
			// order; each file row is padded to a multiple of 4 bytes.
			int stride = (imageWidth + 3) & ~3;
			// With a width of 30 the stride is 32, so row 2 starts 64 bytes past offset.
			for (int row = 0; row < imageHeight; row++) {
				System.arraycopy(fileData, offset + row * stride, this.paletteIndices, row * imageWidth, imageWidth);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * The Bitmap is built once and cached; setTransparentIndex rebuilds it through recycleBitmap
	 * and then getBitmap. Rows use textureWidth as their stride, so pixels beyond the image stay
	 * 0, which is transparent black.
	 */
	@Override
	public Bitmap getBitmap() {
		if (bitmap == null) {
			if (format != 1) {
				return super.getBitmap();
			}
			int[] pixels = new int[textureWidth * textureHeight];
			byte[] paletteIndices = this.paletteIndices;
			byte[] palette = this.palette;
			for (int y = 0; y < imageHeight; y++) {
				for (int x = 0; x < imageWidth; x++) {
					int destIndex = (textureWidth * y) + x;
					int srcIndex = (imageWidth * y) + x;
					int palIndex = 4 * (paletteIndices[srcIndex] & 0xFF);
					// Packs the palette's R,G,B,A bytes into one ARGB int.
					int color = (palette[palIndex + 3] & 0xFF) << 24;
					color |= (palette[palIndex + 0] & 0xFF) << 16;
					color |= (palette[palIndex + 1] & 0xFF) << 8;
					color |= palette[palIndex + 2] & 0xFF;
					pixels[destIndex] = color;
				}
			}
			bitmap = Bitmap.createBitmap(pixels, textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	public void updatePalette() {
		uploadTexture();
	}

	public static BmpImage loadDefault(SLBinary binary) {
		return load(binary, 260);
	}

	/**
	 * Returns null if binary has no buffer or if both parsers fail. On success, flag 0x10 and flag
	 * 0x20 turn on nearest filtering, 2 builds the Bitmap, 4 creates the texture and 0x100 clears
	 * the pixel buffer, in that order. The default 260 is 0x100 | 4: it makes the texture, clears
	 * the pixel buffer and builds no Bitmap.
	 */
	public static BmpImage load(SLBinary binary, int flags) {
		if (!binary.hasBuffer()) {
			return null;
		}

		BmpImage tmp = null;

		byte[] buffer = binary.getBuffer();

		// "BM" signature of a Windows bitmap
		if (buffer[0] == 'B' && buffer[1] == 'M') {

			tmp = new BmpImage();

			tmp.encodedData = buffer;
			if (tmp.createBitmapImage(binary, flags)) {
				if ((flags & 0x10) != 0) {
					tmp.setMinNearest(true);
				}
				if ((flags & 0x20) != 0) {
					tmp.setMagNearest(true);
				}
				if ((flags & 2) != 0) {
					tmp.getBitmap();
				}
				if ((flags & 4) != 0) {
					tmp.createTexture();
				}
				if ((flags & 0x100) != 0) {
					tmp.clearPixelBuffer();
				}

				// Only the BMP path clears binary; the fallback path leaves it as it is.
				binary.clear();
				return tmp;
			} else {
				SLFunc.release(tmp);
				tmp = null;
			}
		}

		if (tmp == null) {
			tmp = new BmpImage();
			tmp.encodedData = buffer;
			if (tmp.loadFromBytes(binary.getBuffer())) {
				if ((flags & 0x10) != 0) {
					tmp.setMinNearest(true);
				}
				if ((flags & 0x20) != 0) {
					tmp.setMagNearest(true);
				}
				if ((flags & 2) != 0) {
					tmp.getBitmap();
				}
				if ((flags & 4) != 0) {
					tmp.createTexture();
				}
				if ((flags & 0x100) != 0) {
					tmp.clearPixelBuffer();
				}
			} else {
				SLFunc.release(tmp);
				tmp = null;
			}
		}
		if (tmp != null) {
			tmp.encodedData = null;
		}
		return tmp;
	}

	/**
	 * A transparentIndex of -1 means no palette entry is hidden.
	 */
	private void init() {
		imageType = -1;
		transparentIndex = -1;
	}

	/**
	 * Makes palette entry i fully transparent and restores the one made transparent before, whose
	 * RGB is saved in transparentColor. -1 restores without hiding a new entry. Values outside -1 to
	 * 255 are ignored.
	 */
	public void setTransparentIndex(int i) {
		if (format != 1) {
			return;
		}

		if (i == transparentIndex) {
			return;
		}

		if (i >= 256 || i < -1) {
			return;
		}

		boolean refresh = false;

		// Puts back the saved RGB with full alpha before a new entry is hidden, so at most one
		// entry is transparent at a time.
		if (transparentIndex >= 0) {
			palette[transparentIndex * 4 + 0] = transparentColor[0];
			palette[transparentIndex * 4 + 1] = transparentColor[1];
			palette[transparentIndex * 4 + 2] = transparentColor[2];
			palette[transparentIndex * 4 + 3] = (byte) 0xff;

			if (encodedData != null) {
				refresh = true;
			}
		}

		if (i >= 0) {
			transparentColor[0] = palette[i * 4 + 0];
			transparentColor[1] = palette[i * 4 + 1];
			transparentColor[2] = palette[i * 4 + 2];

			palette[i * 4 + 0] = 0;
			palette[i * 4 + 1] = 0;
			palette[i * 4 + 2] = 0;
			palette[i * 4 + 3] = 0;

			if (encodedData != null) {
				refresh = true;
			}
		}

		// The Bitmap is rebuilt only while encodedData is set, but the texture is uploaded on
		// every call that gets this far.
		if (refresh) {
			recycleBitmap();
			getBitmap();
		}

		transparentIndex = i;
		uploadTexture();
	}

	public void setPaletteEntry(int index, int r, int g, int b, int a) {
		if (format != 1) {
			return;
		}

		if (index > 255 | index < 0) {
			return;
		}

		index *= 4;
		palette[index + 0] = (byte) (r & 0xff);
		palette[index + 1] = (byte) (g & 0xff);
		palette[index + 2] = (byte) (b & 0xff);
		palette[index + 3] = (byte) (a & 0xff);
	}

	protected byte[] transparentColor;
	protected int imageType;
	protected int transparentIndex;
}
