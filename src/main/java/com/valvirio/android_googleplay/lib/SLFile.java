/*
 * Static helpers that read whole files or byte ranges from internal storage, the external files
 * directory, any directory, assets and raw resources, returning SLBinary wrappers. They also write
 * byte arrays to internal files. readBytes is the shared reader and getAvailableBytes the shared
 * size probe; both close the stream they are given, so each call opens a new stream. Sizes come
 * from InputStream.available(), which readBytes also uses when size is 0 or less. Native buffer
 * methods run at Initialize and Finalize, or are called directly.
 */
package com.valvirio.android_googleplay.lib;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SLFile {
	/**
	 * Returns the name unchanged.
	 */
	public static String asPath(String fileName) {
		return fileName;
	}

	/**
	 * Always closes the stream, even when the read fails. size <= 0 means everything available()
	 * reports after pos. Returns null on error or when nothing is read; skip() and read() repeat
	 * until pos and size bytes are reached or the stream ends.
	 */
	public static byte[] readBytes(InputStream in, int pos, int size) {
		if (in == null) return null;
		byte[] bb = null;
		try {
			long left = pos;
			while (left > 0) {
				long n = in.skip(left);
				// If skip makes no progress, the loop stops, so a pos past the end leaves the
				// stream at its end.
				if (n <= 0) break;
				left -= n;
			}
			if (size <= 0) size = in.available();
			if (size > 0) {
				byte[] data = new byte[size];
				int done = 0;
				while (done < size) {
					int n = in.read(data, done, size - done);
					// A stream that ends early leaves the tail of data zero-filled, and the array
					// is still returned at full size.
					if (n < 0) break;
					done += n;
				}
				bb = data;
			}
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
		}
		return bb;
	}

	/**
	 * offs indexes bb, not the file. The stream is closed in every case, and any exception gives
	 * false.
	 */
	public static boolean writeBytesAt(OutputStream out, int offs, byte[] bb,
			int size) {
		if (out == null) return false;
		try {
			out.write(bb, offs, size);
			return true;
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	public static boolean writeBytes(OutputStream out, byte[] bb, int size) {
		return writeBytesAt(out, 0, bb, size);
	}

	public static boolean writeFileBytesAt(String fileName, int offs,
			byte[] bb, int size) {
		// The output stream comes from SLFunc.openInternalOutput; a null stream gives false.
		OutputStream out = SLFunc.openInternalOutput(fileName);
		return writeBytesAt(out, offs, bb, size);
	}

	public static boolean writeFileBytes(String fileName, byte[] bb, int size) {
		return writeFileBytesAt(fileName, 0, bb, size);
	}

	/**
	 * Reads the whole file, overlays binary at offs, then writes the whole file back. For example,
	 * a 100-byte file with 10 bytes at offs 40 has bytes 40..49 replaced and all 100 bytes
	 * written. The file must already exist and be at least offs + binary.size() long.
	 */
	public static boolean writeFileBinary(String fileName, int offs,
			SLBinary binary) {
		SLBinary bin = readFile(fileName);
		System.arraycopy(binary.getBuffer(), 0, bin.getBuffer(), offs,
				binary.size());
		if (!writeBytes(SLFunc.openInternalOutput(fileName), bin.getBuffer(),
				bin.size())) return false;
		return true;
	}

	public static int GetResSizeAsset(String fileName) {
		InputStream in = SLFunc.openAsset(fileName);
		return getAvailableBytes(in);
	}

	/**
	 * Gives 0 when the file can't be opened.
	 */
	public static int GetExternalFileSize(String fileName) {
		InputStream in = null;
		try {
			File file = new File(getExternalDir(), fileName);
			in = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in == null) return 0;
		return getAvailableBytes(in);
	}

	public static int GetMountFileSize(String dirPath, String fileName) {
		InputStream in = null;
		try {
			File file = new File(dirPath, fileName);
			in = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in == null) return 0;
		return getAvailableBytes(in);
	}

	/**
	 * available() is taken as the full size of the stream. The stream is closed even when
	 * available() throws, and 0 is returned then.
	 */
	public static int getAvailableBytes(InputStream in) {
		if (in == null) return 0;
		int size = 0;
		try {
			size = in.available();
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return size;
	}

	/**
	 * Writes size zero bytes.
	 */
	public static boolean createFile(String fileName, int size) {
		byte[] bb = new byte[size];
		if (!writeFileBytes(fileName, bb, bb.length)) { return false; }
		return true;
	}

	public static long getFreeSpace() {
		// Free space on the data partition, as available blocks times block size. For example,
		// 1000 blocks of 4096 bytes give 4096000.
		StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = fs.getBlockSize();
		long numBlocks = fs.getAvailableBlocks();
		return numBlocks * blockSize;
	}

	public static boolean fileExists(String fileName) {
		// Checks the app's internal files directory.
		return SLFunc.GetContext().getFileStreamPath(fileName).exists();
	}

	public static File getExternalDir() {
		return SLFunc.GetContext().getExternalFilesDir(null);
	}

	public static SLBinary readFile(String fileName) {
		return readFileRange(fileName, 0, -1);
	}

	public static SLBinary readFileRange(String fileName, int pos, int size) {
		InputStream in = SLFunc.openInternalInput(fileName);
		// Null only when SLFunc gives no stream.
		if (in == null) return null;
		byte[] bb = readBytes(in, pos, size);
		return new SLBinary(bb, bb.length);
	}

	public static SLBinary GetExternalFile(String fileName, int pos, int size) {
		SLBinary binary = null;
		byte[] bb = null;
		try {
			File file = new File(getExternalDir(), fileName);
			InputStream in = new FileInputStream(file);
			bb = readBytes(in, pos, size);
			binary = new SLBinary(bb, bb.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return binary;
	}

	public static SLBinary GetResDataAsset(String fileName) {
		return GetResDataAsset(fileName, 0, -1);
	}

	public static SLBinary GetResDataAsset(String fileName, int pos, int size) {
		InputStream in = SLFunc.openAsset(fileName);
		byte[] bb = readBytes(in, pos, size);
		return new SLBinary(bb, bb.length);
	}

	public static SLBinary GetExternalFile(String fileName) {
		// The size comes first from a separate stream, which getAvailableBytes closes.
		return GetExternalFile(fileName, 0,
				GetExternalFileSize(fileName));
	}

	public static SLBinary GetResData(int resId, int pos, int size) {
		InputStream in = SLFunc.openRawResource(resId);
		byte[] bb = readBytes(in, pos, size);
		return new SLBinary(bb, bb.length);
	}

	public static SLBinary GetMountFile(String dirPath, String fileName,
			int pos, int size) {
		SLBinary binary = null;
		byte[] bb = null;
		try {
			File file = new File(dirPath, fileName);
			InputStream in = new FileInputStream(file);

			bb = readBytes(in, pos, size);
			binary = new SLBinary(bb, bb.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return binary;
	}

	public static SLBinary GetMountFile(String dirPath, String fileName) {
		return GetMountFile(dirPath, fileName, 0,
				GetMountFileSize(dirPath, fileName));
	}

	public static int GetResSize(int resId) {
		InputStream in = SLFunc.openRawResource(resId);
		return getAvailableBytes(in);
	}

	/**
	 * Native buffer setup and teardown run only through Initialize and Finalize in this class.
	 */
	private static native void InitBuffer();

	static void Initialize() {
		InitBuffer();
	}

	public static native void ReleaseBufferAll();

	static void Finalize() {
		ReleaseBufferAll();
	}

	public static native int ReadBuffer(int index, int pos, byte[] bb,
			int offs, int size);

	public static native int RegistBuffer(byte[] bb, int offs, int size);

	public static native int ReleaseBuffer(int index);
}
