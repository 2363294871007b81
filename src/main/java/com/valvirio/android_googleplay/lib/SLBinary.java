/*
 * Wraps a byte array with a cursor (position) and an end (limit), so callers can read or write
 * ints, shorts, bytes, floats and length-prefixed strings in sequence. The fixed-size reads and
 * writes check the room left before limit. They then move the cursor through skip, which calls
 * seek and so stays within 0..limit. The static readIntAt and shortAt assemble bytes in either
 * order and back the cursor reads. decode hands the whole array to native code.
 */
package com.valvirio.android_googleplay.lib;

/**
 * Byte cursor over a caller-owned array; reads and writes stay within limit, and multi-byte values
 * default to big-endian until littleEndian is called.
 */
public class SLBinary extends SLObject {
	private byte[] buffer;
	private int limit;
	private int position;
	private boolean flag;
	private boolean bigEndian;

	public static final byte byteAt(byte[] data, int offset) {
		return data[offset];
	}

	/**
	 * Does nothing without a buffer. Other key sizes go to native code as the array plus keySize.
	 * For example, a 4-byte key {01, 02, 03, 04} becomes the int 0x04030201.
	 */
	public void decode(byte[] key, int keySize, int offset) {
		if (!isUsed()) return;
		if (keySize == 4) {
			// A 4-byte key is passed to native code as a little-endian int.
			int keyValue = ((key[3] & 0xff) << 24)
					| ((key[2] & 0xff) << 16)
					| ((key[1] & 0xff) << 8) | (key[0] & 0xff);
			_decode4(buffer, keyValue, keySize, offset);
		} else {
			_decode(buffer, key, keySize, offset);
		}
	}

	private native void _decode(byte[] data, byte[] key, int keySize, int offset);

	private native void _decode4(byte[] data, int key, int keySize, int offset);

	/**
	 * Masking each byte with 0xff stops negative bytes from sign-extending. Bytes 00 00 01 02 give
	 * 258 big-endian and 0x02010000 little-endian.
	 */
	public static int readIntAt(byte[] data, int offset, boolean bigEndian) {
		if (bigEndian) {
			return ((data[offset] & 0xff) << 24)
					| ((data[offset + 1] & 0xff) << 16)
					| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
		} else {
			return ((data[offset + 3] & 0xff) << 24)
					| ((data[offset + 2] & 0xff) << 16)
					| ((data[offset + 1] & 0xff) << 8) | (data[offset] & 0xff);
		}
	}

	/**
	 * The cast keeps 16 bits, so bytes FF FF give -1 in either order.
	 */
	public static short shortAt(byte[] data, int offset, boolean bigEndian) {
		if (bigEndian) {
			return (short) ((((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff)));
		} else {
			return (short) ((((data[offset + 1] & 0xff) << 8) | (data[offset] & 0xff)));
		}
	}

	/**
	 * Fills every slot with an empty SLBinary, so no element is null; a count of 0 gives an empty
	 * array.
	 */
	public static SLBinary[] createArray(int count) {
		SLBinary[] arr = new SLBinary[count];
		for (int i = 0; i < count; i++) {
			arr[i] = new SLBinary();
		}
		return arr;
	}
	/**
	 * Also restores big-endian, so a littleEndian setting is lost on releaseBuffer.
	 */
	private void resetFields(){
		buffer = null;
		limit = 0;
		position = 0;
		bigEndian = true;
		flag = false;
	}
	public SLBinary() {
		super();
		resetFields();
	}

	/**
	 * The array is adopted as given and size becomes the limit without a check against src.length.
	 * A null src or a size of 0 or less leaves isUsed false.
	 */
	public SLBinary(byte[] src, int size) {
		super();
		resetFields();
		if(src != null && size > 0)setBuffer(src, size);
	}

	/**
	 * Copies size bytes of src starting at pos into a new array, so later writes to either object
	 * don't affect the other.
	 */
	public SLBinary(SLBinary src, int pos, int size) {
		super();
		resetFields();
		if (size <= 0) return;
		byte[] buf = new byte[size];
		System.arraycopy(src.getBuffer(), pos, buf, 0, size);
		setBuffer(buf, size);
	}

	public void releaseBuffer() {
		if (buffer != null) buffer = null;
		resetFields();
	}

	public byte[] getBuffer() {
		return this.buffer;
	}

	/**
	 * Copies position..limit without moving the cursor; returns null at the end.
	 */
	public byte[] readRemaining() {
		int cur = position;
		if (cur >= limit) return null;
		byte[] buf = new byte[limit - cur];
		System.arraycopy(buffer, cur, buf, 0, buf.length);
		return buf;
	}

	/**
	 * Negative v moves back. The result is the clamped position, not position + v.
	 */
	public int skip(int v) {
		return seek(position + v);
	}

	public float readFloat() {
		if (limit - position < 4) return 0;
		// The read follows the current byte order and moves the cursor.
		int v = getInt();
		return Float.intBitsToFloat(v);
	}

	/**
	 * With fewer than 4 bytes left it returns 0 and doesn't move, so a stored 0 looks the same as
	 * a short read.
	 */
	public int getInt() {
		if ((limit - position) < 4) return 0;
		int value = readIntAt(buffer, position, bigEndian);
		skip(4);
		return value;
	}

	public short getShort() {
		if ((limit - position) < 2) return 0;
		short value = shortAt(buffer, position, bigEndian);
		skip(2);
		return value;
	}

	public byte getByte() {
		if ((limit - position) < 1) return 0;
		byte value = byteAt(buffer, position);
		skip(1);
		return value;
	}

	/**
	 * Layout is a 2-byte length, the bytes, then one extra byte that is skipped. Example: at
	 * position 10 with length 3, the text is bytes 12..14 and the cursor ends at 16.
	 */
	public String getString() {
		int size = getShort();
		String str = SLFunc.CreateString(buffer, position, size);
		skip(size + 1);
		return str;
	}

	public boolean isUsed() {
		return (buffer != null);
	}

	/**
	 * One-way; only resetFields sets big-endian again.
	 */
	public void littleEndian() {
		bigEndian = false;
	}

	/**
	 * This is the limit given to setBuffer, which may be less than the array length.
	 */
	public int size() {
		return limit;
	}

	/**
	 * Writes nothing and returns false when fewer than 4 bytes remain. 0x01020304 is stored as 01
	 * 02 03 04 big-endian and 04 03 02 01 little-endian.
	 */
	public boolean writeInt(int value) {
		if (position + 4 > limit) return false;
		byte[] data = new byte[4];
		if (bigEndian) {
			data[0] = (byte) ((value >> 24) & 0xff);
			data[1] = (byte) ((value >> 16) & 0xff);
			data[2] = (byte) ((value >> 8) & 0xff);
			data[3] = (byte) (value & 0xff);
		} else {
			data[3] = (byte) ((value >> 24) & 0xff);
			data[2] = (byte) ((value >> 16) & 0xff);
			data[1] = (byte) ((value >> 8) & 0xff);
			data[0] = (byte) (value & 0xff);
		}
		System.arraycopy(data, 0, buffer, position, 4);
		skip(4);
		return true;
	}

	public boolean writeShort(short value) {
		if (position + 2 > limit) return false;
		byte[] data = new byte[2];
		if (bigEndian) {
			data[0] = (byte) ((value >> 8) & 0xff);
			data[1] = (byte) (value & 0xff);
		} else {
			data[1] = (byte) ((value >> 8) & 0xff);
			data[0] = (byte) (value & 0xff);
		}

		System.arraycopy(data, 0, buffer, position, 2);
		skip(2);
		return true;
	}

	public boolean writeByte(byte value) {
		if (position + 1 > limit) return false;
		buffer[position] = value;
		skip(1);
		return true;
	}

	/**
	 * Copies from the start of src; size is checked only against this buffer's limit.
	 */
	public boolean writeBytes(byte[] src, int size) {
		if (position + size > limit) return false;
		System.arraycopy(src, 0, buffer, position, size);
		skip(size);
		return true;
	}

	/**
	 * A null src keeps the current buffer. Otherwise the cursor returns to 0, and the byte order
	 * is kept.
	 */
	public void setBuffer(byte[] src, int size) {
		if (src == null) return;
		buffer = src;
		limit = size;
		position = 0;
	}

	public int getPtrIdx() {
		return position;
	}

	/**
	 * With limit 10, seek(-3) gives 0 and seek(15) gives 10.
	 */
	public int seek(int pos) {
		position = pos;
		if (position < 0) position = 0;
		else if (position > limit) position = limit;
		return position;
	}

	public void setFlag(boolean value) {
		this.flag = value;
	}
}
