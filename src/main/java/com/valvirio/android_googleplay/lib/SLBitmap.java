/*
 * Keeps an image as a decoded Android Bitmap, an RGBA pixel buffer, or palette indices plus a
 * palette, and uploads it as an OpenGL ES 2.0 texture. Images come from encoded bytes via
 * create(byte[]) or as an empty buffer sized by create(format, w, h, forceSquare). genTexture
 * makes a texture name; updateTexture then uploads by mTexType, and applyTexParams sets clamping
 * and filters. CreateRenderBuffer adds a framebuffer with a depth renderbuffer, and genTexture
 * attaches the texture as its color target. release frees the Bitmap, texture and framebuffer
 * objects; all GL calls need a current context on the calling thread.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public class SLBitmap extends SLObject {
	/**
	 * Encoded image bytes, kept so createUIImage can rebuild a recycled Bitmap.
	 */
	protected byte[] mData;
	protected Bitmap mBmp;
	protected ByteBuffer pixelBuffer;
	/**
	 * Byte size of pixelBuffer for sized images, set by create(format, w, h, forceSquare).
	 */
	protected int bufferSize;
	/**
	 * mWidth/mHeight are the image size; mTexWidth/mTexHeight are the texture size, which may be
	 * rounded up to powers of two.
	 */
	protected int mWidth;
	protected int mHeight;
	protected int mTexWidth;
	protected int mTexHeight;
	protected int textureId;
	/**
	 * 0 means RGBA and 1 means palette; updateTexture uploads nothing for other values.
	 */
	protected int mTexType;
	/**
	 * mPalette holds 4 bytes per entry; mPaletteData holds one index byte per pixel, in rows of
	 * mWidth.
	 */
	protected byte[] mPalette;
	protected byte[] mPaletteData;
	protected boolean magNearest;
	protected boolean minNearest;
	protected boolean enabled;
	protected int framebufferId;
	protected int renderbufferId;

	public SLBitmap() {
		super();
		resetFields();
	}

	private void resetFields() {
		mBmp = null;
		mTexWidth = 0;
		mTexHeight = 0;
		textureId = 0;
		mTexType = 0;
		magNearest = false;
		minNearest = false;
		enabled = true;
		framebufferId = 0;
		renderbufferId = 0;
		mPalette = null;
		mPaletteData = null;
	}

	/**
	 * Acts on the texture currently bound to GL_TEXTURE_2D, so each caller binds textureId first.
	 */
	private void applyTexParams() {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		if (magNearest) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		}
		if (minNearest) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		} else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}
	}

	/**
	 * Decodes the bytes, builds an RGBA buffer, then recycles the Bitmap; the encoded bytes are
	 * kept so createUIImage can decode again.
	 */
	public boolean create(byte[] data) {
		if (data == null) return false;
		mData = data;
		mBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		// BitmapFactory gives null for bytes it cannot decode.
		if (mBmp == null) return false;
		// Texture size equals image size here, so convertToPixelBuffer adds no row padding.
		mTexWidth = (mWidth = mBmp.getWidth());
		mTexHeight = (mHeight = mBmp.getHeight());
		convertToPixelBuffer();
		return pixelBuffer != null;
	}

	/**
	 * Reads the whole raw resource resId, then decodes it as create(byte[]) does.
	 */
	public boolean create(int resId) {
		// GetResSize supplies the byte count, so the whole resource is read.
		SLBinary bin = SLFile.GetResData(resId, 0, SLFile.GetResSize(resId));
		if (bin == null || !bin.isUsed()) return false;
		return create(bin.getBuffer());
	}

	@Override
	public void release() {
		releaseContext();
		deleteTexture();
		deleteFramebuffers();
		super.release();
	}

	/**
	 * Writes R, G, B, A per pixel; each row ends with (mTexWidth - mWidth) * 4 bytes of
	 * padding. The buffer is sized from the image width, so the padding is only valid when the two
	 * widths match.
	 */
	public void convertToPixelBuffer() {
		// Example: a 2x1 image makes an 8-byte buffer, and pixel 0xFF102030 becomes bytes 10 20 30
		// FF.
		pixelBuffer = ByteBuffer.allocate(mWidth * mHeight * 4);
		byte[] dst = pixelBuffer.array();
		int[] pixels = new int[mWidth * mHeight];
		mBmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		int i = 0;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int pixel = pixels[mWidth * y + x];
				dst[i + 3] = (byte) (Color.alpha(pixel) & 0xff);
				dst[i + 0] = (byte) (SLMath.Min(Color.red(pixel), 255) & 0xff);
				dst[i + 1] = (byte) (SLMath.Min(Color.green(pixel), 255) & 0xff);
				dst[i + 2] = (byte) (SLMath.Min(Color.blue(pixel), 255) & 0xff);
				i += 4;
			}
			i += (mTexWidth - mWidth) * 4;
		}
		// The Bitmap is recycled once its pixels are copied; createUIImage can decode it again
		// from mData.
		releaseContext();
	}

	/**
	 * The new buffer is zero-filled at bufferSize bytes, so a sized image starts fully transparent
	 * black.
	 */
	public void allocatePixelBuffer() {
		pixelBuffer = ByteBuffer.allocate(bufferSize);
	}

	/**
	 * Replaces mBmp with a blank ARGB_8888 Bitmap at texture size, not image size.
	 */
	public Bitmap createContext() {
		mBmp = Bitmap.createBitmap(mTexWidth, mTexHeight,
				Bitmap.Config.ARGB_8888);
		return mBmp;
	}

	/**
	 * Reuses a live Bitmap; otherwise decodes mData again.
	 */
	public Bitmap createUIImage() {
		if (mBmp == null) {
			mBmp = BitmapFactory.decodeByteArray(mData, 0,
					mData.length);
		}
		return mBmp;
	}

	/**
	 * Goes through the overridable createUIImage, so palette images also get a UI bitmap.
	 */
	public Bitmap getUIImage() {
		return createUIImage();
	}

	/**
	 * Zero means no texture, so a second call does nothing.
	 */
	public void deleteTexture() {
		if (textureId == 0) return;
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		textureId = 0;
	}

	public void deleteFramebuffers() {
		int[] frame_buffers = new int[1];
		if (framebufferId != 0) {
			frame_buffers[0] = framebufferId;
			GLES20.glDeleteFramebuffers(1, frame_buffers, 0);
			framebufferId = 0;
		}
		if (renderbufferId != 0) {
			frame_buffers[0] = renderbufferId;
			GLES20.glDeleteRenderbuffers(1, frame_buffers, 0);
			renderbufferId = 0;
		}
	}

	/**
	 * An existing name is reused, so calling again uploads the current pixels again. For a render
	 * target, the texture is attached as color to whatever framebuffer is bound, which relies on
	 * attachFramebuffer having left its own bound.
	 */
	public boolean genTexture() {
		if (textureId == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			textureId = textures[0];
			if (textureId == 0) return false;
		}
		updateTexture();
		if (framebufferId != 0) {
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
					GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
					textureId, 0);
		}
		return textureId != 0;
	}

	public int getFrameBuffer() {
		return framebufferId;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getTexHeight() {
		return mTexHeight;
	}

	public int getTexName() {
		return textureId;
	}

	public int getTexWidth() {
		return mTexWidth;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * True if any of the Bitmap, texture or pixel buffer exists.
	 */
	public boolean hasData() {
		return (mBmp != null || textureId != 0 || pixelBuffer != null);
	}

	public boolean isMagNearest() {
		return magNearest;
	}

	public boolean isTextureReady() {
		if (!hasData()) return false;
		return textureId != 0;
	}

	public void releaseBuffer() {
		pixelBuffer = null;
	}

	public void releaseContext() {
		if (mBmp == null) return;
		mBmp.recycle();
		mBmp = null;
	}

	/**
	 * For a framebuffer, a zero buffer is allocated only to give the texture storage and is
	 * dropped after upload.
	 */
	public void updateTexture() {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		if (framebufferId != 0) allocatePixelBuffer();
		// mTexType 0 is RGBA from pixelBuffer, or from the Bitmap when no buffer is held;
		// mTexType 1 is indexed color uploaded by native code.
		if (mTexType == 0) {
			if (pixelBuffer != null) {
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
						mTexWidth, mTexHeight, 0, GLES20.GL_RGBA,
						GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
			} else {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBmp, 0);
			}
		} else if (mTexType == 1) {
			TexImage2D_Palette(mTexWidth, mTexHeight, mWidth,
					mHeight, mPaletteData, mPalette);
		}
		if (framebufferId != 0) releaseBuffer();
		applyTexParams();
	}

	/**
	 * Sets the magnification filter; with no texture yet, the setting takes effect at the next
	 * updateTexture.
	 */
	public void setNearest(boolean flag) {
		if (magNearest == flag) return;
		magNearest = flag;
		if (isTextureReady() == false) return;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		applyTexParams();
	}

	/**
	 * With forceSquare, each side is rounded up on its own to a power of two, starting at 2. Width
	 * 100 and height 30 give 128x32, so bufferSize is 16384. A side over 1024 stops at 2048.
	 * Returns false if either side is 0.
	 */
	boolean create(int format, int width, int height, boolean forceSquare) {
		if (width * height == 0) return false;
		int textureWidth;
		int textureHeight;
		if (forceSquare) {
			textureWidth = 2;
			for (; textureWidth <= 1024; textureWidth *= 2)
				if (textureWidth >= width) break;
			textureHeight = 2;
			for (; textureHeight <= 1024; textureHeight *= 2)
				if (textureHeight >= height) break;

		} else {
			textureWidth = width;
			textureHeight = height;
		}
		int bufferSize = textureWidth * textureHeight * 4;
		mWidth = width;
		mHeight = height;
		this.mTexWidth = textureWidth;
		this.mTexHeight = textureHeight;
		this.bufferSize = bufferSize;
		allocatePixelBuffer();
		this.mTexType = format;
		return true;
	}

	/**
	 * RGBA format with power-of-two texture sides.
	 */
	public static SLBitmap create(int w, int h) {
		return createWithFormat(0, w, h);
	}

	/**
	 * Creates a power-of-two RGBA target with a depth renderbuffer and drops the pixel buffer,
	 * because updateTexture makes its own for framebuffers. The new framebuffer stays bound.
	 */
	public static SLBitmap CreateRenderBuffer(int w, int h) {
		SLBitmap obj = new SLBitmap();
		if (!obj.create(0, w, h, true)) {
			SLFunc.ObjRelease(obj);
			return null;
		}
		obj.attachFramebuffer(true);
		obj.releaseBuffer();
		return obj;
	}

	/**
	 * On failure the object is released and null is returned.
	 */
	public static SLBitmap createWithFormat(int format, int width, int height) {
		SLBitmap obj = new SLBitmap();
		if (!obj.create(format, width, height, true)) {
			SLFunc.ObjRelease(obj);
			return null;
		}
		return obj;
	}

	/**
	 * Same as setNearest, for the minification filter.
	 */
	public void setNearestMin(boolean flag) {
		if (minNearest == flag) return;
		minNearest = flag;
		if (isTextureReady() == false) return;
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		applyTexParams();
	}

	/**
	 * Leaves the new framebuffer bound; the color texture is attached later by genTexture.
	 */
	public boolean attachFramebuffer(boolean depth) {
		deleteFramebuffers();
		int[] frame_buffers = new int[1];
		GLES20.glGenFramebuffers(1, frame_buffers, 0);
		framebufferId = frame_buffers[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		if (depth) {
			GLES20.glGenRenderbuffers(1, frame_buffers, 0);
			renderbufferId = frame_buffers[0];
			GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);
			GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
					GLES20.GL_DEPTH_COMPONENT16, mTexWidth, mTexHeight);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
					GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER,
					renderbufferId);
		}
		return true;
	}

	/**
	 * Copies a region out of this bitmap's pixels into the texture of dst at (dstX, dstY). The
	 * RGBA path uses mTexWidth as its row stride; the palette path uses mWidth, with 4
	 * bytes per palette entry.
	 */
	public void copySubImage(SLBitmap dst, int srcX, int srcY, int dstX,
			int dstY, int width, int height) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dst.getTexName());
		// Rows are packed with no padding, width * 4 bytes each.
		ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
		byte[] bb = buffer.array();
		if (mTexType != 1) {
			byte[] pixels = pixelBuffer.array();
			for (int y = 0; y < height; y++) {
				// Source offset example: srcX 2, srcY 1 and mTexWidth 8 start at byte (1 * 8 + 2)
				// * 4 = 40.
				System.arraycopy(pixels, ((srcY + y) * mTexWidth + srcX) * 4,
						bb, width * y * 4, width * 4);
			}
		} else {
			byte[] index = mPaletteData;
			byte[] palette = this.mPalette;
			int i = 0;
			// Palette rows are read bottom-up.
			for (int y = srcY + height - 1; y >= srcY; y--) {
				for (int x = srcX; x < srcX + width; x++) {
					// The index is masked to 0..255 and times 4 gives the palette entry's first
					// byte.
					int pos = 4 * (index[mWidth * y + x] & 0xff);
					bb[i + 0] = (byte) ((palette[pos + 0]) & 0xff);
					bb[i + 1] = (byte) ((palette[pos + 1]) & 0xff);
					bb[i + 2] = (byte) ((palette[pos + 2]) & 0xff);
					bb[i + 3] = (byte) ((palette[pos + 3]) & 0xff);
					i += 4;
				}
			}
		}
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, dstX, dstY, width,
				height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		// Unbinds the texture so later GL calls don't change dst by mistake.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	private static native void TexImage2D_Palette(int textureWidth,
			int textureHeight, int imageWidth, int imageHeight,
			byte[] paletteIndices, byte[] palette);
}
