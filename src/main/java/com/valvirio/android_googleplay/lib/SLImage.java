/*
 * Extends SLBitmap with image creation from a file ID or an in-memory binary, and adds editable
 * palettes for 8-bit BMPs. After a successful load, each CreateImage applies its flag bits in a
 * fixed order: nearest filtering, a 2D Bitmap, a GL texture, and then buffer release where
 * checked. A binary starting with "BM" is first parsed by createBitmapImage into mPalette and
 * mPaletteData as texture type 1. Other data, or a BMP that fails parsing, falls back to the
 * generic create. Palette edits change mPalette in place; setTransparentIndex and updatePalette
 * push the changes with updateTexture.
 */
package com.valvirio.android_googleplay.lib;

import android.graphics.Bitmap;

public class SLImage extends SLBitmap
{
	public static final int	TYPE_NONE = -1;
	public static final int	TYPE_PNG = 0;
	public static final int	TYPE_BMP = 1;
	public static final int	TYPE_BMP8 = 2;
	public static final int	TYPE_MAX = 3;

	public static final int	FLAG_SIZE_FIX = 0x0001;
	public static final int	FLAG_TEX_2D = 0x0002;
	public static final int	FLAG_TEX_3D = 0x0004;
	public static final int FLAG_NEAREST_MIN = 0x0010;
	public static final int FLAG_NEAREST_MAG = 0x0020;
	public static final int FLAG_RELEASE_BUFFER = 0x0100;
	/**
	 * FLAG_TEX_ALL and FLAG_DEFAULT have the same value, and neither includes FLAG_TEX_2D.
	 */
	public static final int	FLAG_TEX_ALL = FLAG_RELEASE_BUFFER | FLAG_TEX_3D;
	public static final int FLAG_DEFAULT = FLAG_RELEASE_BUFFER | FLAG_TEX_3D;

	protected int mType = TYPE_NONE;
	protected int mTPIdx = -1;
	/**
	 * Holds the RGB of the palette entry currently made transparent, so it can be restored when
	 * the index changes.
	 */
	protected byte[] mTPIdxColor = new byte[3];

	public SLImage()
	{
		init();
	}

	private void init()
	{
		mType = TYPE_NONE;
		mTPIdx = -1;
	}

	/**
	 * Returns null if create fails. This overload does not check FLAG_RELEASE_BUFFER.
	 */
	public static SLImage	CreateImage( int FileID, int flag )
	{
		boolean success = true;
		SLImage obj = new SLImage();

		if( !obj.create( FileID ) )
		{
			SLFunc.ObjRelease( obj );
			success = false;
		}
		else
		{
			if( ( flag & FLAG_NEAREST_MIN ) != 0 )
			{ obj.setNearestMin( true ); }

			if( ( flag & FLAG_NEAREST_MAG ) != 0 )
			{ obj.setNearest( true ); }

			if( ( flag & FLAG_TEX_2D ) != 0 )
			{ obj.createUIImage(); }
			if( ( flag & FLAG_TEX_3D ) != 0 )
			{ obj.genTexture(); }
		}

		return ( success ? obj : null );
	}
	public static SLImage	CreateImage( int FileID )
	{
		return CreateImage( FileID, FLAG_TEX_ALL );
	}

	public static SLImage	CreateImage( SLBinary Obj, int flag )
	{
		SLImage RetObj = null;
		if ( !Obj.isUsed() ) { return RetObj; }
		byte[] buf = Obj.getBuffer();
		//bmp判定
		if ( ( buf[0] == 'B' ) && ( buf[1] == 'M' ) )
		{
			RetObj = new SLImage();
			RetObj.mData = buf;
			//8BITBMP画像処理
			if ( RetObj.createBitmapImage( Obj, flag ) )
			{
				if( ( flag & FLAG_NEAREST_MIN ) != 0 )
				{ RetObj.setNearestMin( true ); }

				if( ( flag & FLAG_NEAREST_MAG ) != 0 )
				{ RetObj.setNearest( true ); }

				if( ( flag & FLAG_TEX_2D ) != 0 )
				{ RetObj.createUIImage(); }
				if( ( ( flag ) & FLAG_TEX_3D ) != 0 )
				{ RetObj.genTexture(); }
				if( ( flag & FLAG_RELEASE_BUFFER ) != 0 )
				{ RetObj.releaseBuffer(); }
				
				// The source binary's buffer is released only on BMP success; the fallback path
				// leaves it alone.
				Obj.releaseBuffer();
				return RetObj;
			}
			if ( RetObj != null )
			{
				SLFunc.ObjRelease( RetObj );
			}
		}
		// Reached for non-BMP data, or after a BMP parse fails (for example a 24-bit BMP); the BMP
		// attempt has already been released and the whole buffer is retried with create.
		RetObj = new SLImage();
		RetObj.mData = buf;
		if ( !RetObj.create( Obj.getBuffer() ) )
		{
			if ( RetObj != null )
			{
				SLFunc.ObjRelease( RetObj );
				RetObj = null;
			}
		}
		else
		{
			if( ( flag & FLAG_NEAREST_MIN ) != 0 )
			{ RetObj.setNearestMin( true ); }

			if( ( flag & FLAG_NEAREST_MAG ) != 0 )
			{ RetObj.setNearest( true ); }

			if( ( flag & FLAG_TEX_2D ) != 0 )
			{ RetObj.createUIImage(); }
			if( ( ( flag ) & FLAG_TEX_3D ) != 0 )
			{ RetObj.genTexture(); }
			if( ( flag & FLAG_RELEASE_BUFFER ) != 0 )
			{ RetObj.releaseBuffer(); }
		}
		if ( RetObj != null )
		{
			RetObj.mData = null;
		}
		return RetObj;
	}

	public static SLImage	CreateImage( SLBinary Obj )
	{
		return CreateImage( Obj, FLAG_TEX_ALL );
	}

	public boolean createBitmapImage( SLBinary pBinary, int flag )
	{
		boolean success = true;
		// Fields are read in sequence through the binary's cursor. The file header is a 2-byte
		// signature, a 4-byte file size, 4 reserved bytes and a 4-byte pixel data offset.
		pBinary.littleEndian();
		int pix_s = 0;
		pBinary.skip( 2 );
		pBinary.getInt();
		pBinary.skip( 4 );
		pix_s = pBinary.getInt();

		// The info header's size selects its layout: 40 for BITMAPINFOHEADER, 12 for the core
		// header, and any other size fails.
		int size = pBinary.getInt();
		int width = 0;
		int height = 0;
		int bit_cnt = 0;
		switch ( size )
		{
		// BITMAPINFOHEADER
		case 40:
			width = pBinary.getInt();
			height = pBinary.getInt();
			// Skips planes. After the bit count it skips compression, reads the image size, and
			// skips the two resolution fields and the two color-count fields, leaving the cursor
			// at the palette.
			pBinary.skip( 2 );
			bit_cnt = pBinary.getShort();
			pBinary.skip( 4 );
			pBinary.getInt();
			pBinary.skip( 4 );
			pBinary.skip( 4 );
			pBinary.skip( 4 );
			pBinary.skip( 4 );
			break;

		// BITMAPCOREHEADER
		case 12:
			width = pBinary.getShort();
			height = pBinary.getShort();
			pBinary.skip( 2 );
			bit_cnt = pBinary.getShort();
			break;

		default:
			success = false;
		}

		// A negative height (a top-down BMP) is rejected, and only 8 bits per pixel is accepted.
		if( success && height >= 0 )
		{
			if ( bit_cnt == 8 )
			{
				// 1: palette texture
				success = create( 1, width, height, true );

				if( success )
				{
					// 256 palette entries are read. Each file entry is B, G, R, reserved (B, G, R
					// in the 12-byte core format) and is stored as R, G, B, with alpha 255.
					int cnt = 1 << bit_cnt;
					// 256 entries of 4 bytes each, 1024 bytes in all.
					byte[] pTemp = new byte[cnt * 4];
					for( int c1 = 0, c2 = 0;c1 < cnt;c1++, c2 += 4 )
					{
						pTemp[c2 + 3] = (byte)255;
						pTemp[c2 + 2] = (byte)( pBinary.getByte() & 0xff );
						pTemp[c2 + 1] = (byte)( pBinary.getByte() & 0xff );
						pTemp[c2 + 0] = (byte)( pBinary.getByte() & 0xff );
						if( size == 40 ) pBinary.skip( 1 );
					}
					mPalette = pTemp;
					// Pixel rows are width bytes each, padded in the file to a multiple of 4,
					// starting at the pixel offset from the header.
					mPaletteData = new byte[height * width];
					// Example: width 30 gives a stride of 32; width 32 stays 32.
					int stride = ( width + 3 ) & ~3;
					for( int row = 0; row < height; row++ )
					{
						// Rows are copied in file order (bottom-up) straight from pix_s,
						// independent of the cursor; createUIImage flips them.
						System.arraycopy(
							pBinary.getBuffer(), pix_s + row * stride, mPaletteData, row * width, width );
					}
				}
			}
			else
			{
				success = false;
			}
		}
		else
		{
			success = false;
		}
		return success;
	}

	public void setTransparentIndex( int index )
	{
		// Only palette textures (type 1) are affected; other types are ignored.
		switch( mTexType )
		{
		// palette texture
		case 1:
		{
			//同じIndexならやらない
			if ( index == mTPIdx ) { break; }
			// -1 is accepted and means no transparent entry: the old one is restored and no new
			// one is set.
			if ( ( index >= 256 ) || ( index < -1 ) ) { break; }
			boolean isChange = false;
			//---------------------------------------------------
			//元に戻す
			//---------------------------------------------------
			if ( mTPIdx >= 0 )
			{
				mPalette[( mTPIdx * 4 ) + 0] = mTPIdxColor[0];
				mPalette[( mTPIdx * 4 ) + 1] = mTPIdxColor[1];
				mPalette[( mTPIdx * 4 ) + 2] = mTPIdxColor[2];
				mPalette[( mTPIdx * 4 ) + 3] = (byte)255;
				// The UI bitmap is rebuilt only while mData is non-null.
				if ( mData != null ) { isChange = true; }
			}

			if ( index >= 0 )
			{
				mTPIdxColor[0] = mPalette[( index * 4 ) + 0];
				mTPIdxColor[1] = mPalette[( index * 4 ) + 1];
				mTPIdxColor[2] = mPalette[( index * 4 ) + 2];
				mPalette[( index * 4 ) + 0] = (byte)0;
				mPalette[( index * 4 ) + 1] = (byte)0;
				mPalette[( index * 4 ) + 2] = (byte)0;
				mPalette[( index * 4 ) + 3] = (byte)0;
				if ( mData != null ) { isChange = true; }
			}
			if ( isChange )
			{
				releaseContext();
				createUIImage();
			}
			mTPIdx = index;
			updateTexture();
		}
			break;
		}
	}

	public void setPaletteColor( int index, int r, int g, int b, int a )
	{
		switch( mTexType )
		{
		// palette texture
		case 1:
			// Valid indices are 0 to 255. Changes reach the texture only after updatePalette.
			if ( ( index > 255 ) | ( index < 0 ) ) { break; }
			int idx = index * 4;
			mPalette[idx + 0] = (byte)( r & 0xff );
			mPalette[idx + 1] = (byte)( g & 0xff );
			mPalette[idx + 2] = (byte)( b & 0xff );
			mPalette[idx + 3] = (byte)( a & 0xff );
			break;
		}
	}
	public void updatePalette()
	{
		updateTexture();
	}
	public Bitmap	createUIImage()
	{
		if ( mBmp == null )
		{
			switch( mTexType )
			{
			// palette texture
			case 1:
				// Sized to the texture, which may be larger than the image; the padding stays 0,
				// which is transparent black.
				int[] pint = new int[mTexWidth * mTexHeight];
				byte[] pImg = mPaletteData;
				byte[] pPal = mPalette;

				for( int x,y = 0;y < mHeight;y++ )
				{
					for( x = 0;x < mWidth;x++ )
					{
						// The texture width is the row pitch. Example: mTexWidth 64, y 2, x 5
						// gives destIdx 133.
						int destIdx = ( mTexWidth * y ) + x;
						int baseIdx = ( mWidth * ( mHeight - 1 - y ) ) + x;
						int palIdx = ( pImg[baseIdx] & 0xff );

						// BMP rows are bottom-up, so row y comes from the row mHeight-1-y; palette
						// bytes R, G, B, A are packed as ARGB.
						pint[destIdx] =
							( ( pPal[( palIdx * 4 ) + 3] & 0xff ) << 24 ) |
							( ( pPal[( palIdx * 4 ) + 0] & 0xff ) << 16 ) |
							( ( pPal[( palIdx * 4 ) + 1] & 0xff ) << 8 )  |
							( ( pPal[( palIdx * 4 ) + 2] & 0xff ) << 0 );
					}
				}

				mBmp = Bitmap.createBitmap(
							pint, mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888 );

				break;
			default:
				return super.createUIImage();
			}
		}
		return mBmp;
	}
};
