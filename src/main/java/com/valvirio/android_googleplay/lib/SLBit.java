package com.valvirio.android_googleplay.dq3_gp;

/**
 * Integer holding a set of flag bits that start cleared.
 */
public class BitFlags {
	public BitFlags(){
		bits = 0;
	}
	public static BitFlags[] createArray(int num) {
		BitFlags[] array = new BitFlags[num];
		for (int i = 0; i < num; i++) {
			array[i] = new BitFlags();
		}
		return array;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * 指定されたビット群を含んでいるかのを調べます。
	 * 
	 * @return 含んでいる場合ture、含んでいない場合はfalse
	 */
	public final boolean hasBits(int bits) {
		// True if any one of the given bits is set, not only when all are; 0 gives false.
		return (bits & this.bits) != 0;

	}

	public final int removeBits(int bits) {
		this.bits &= ~bits;
		return this.bits;
	}

	public final int addBits(int bits) {
		this.bits |= bits;
		return this.bits;
	}

	/**
	 * 指定されたビット群を含んでいるかのを調べます。
	 * 
	 * @return 含んでいない場合 true、含んでいる場合はfalse
	 */
	public final boolean hasNoBits(int bits) {
		// True only when none of the given bits are set.
		return !hasBits(bits);
	}

	/**
	 * ビットにフラグを設定/クリアします。
	 * 
	 * @return 変更後のビット
	 */
	public int updateBits(int bits, boolean flag) {
		// Sets the bits when flag is true, otherwise clears them; other bits stay as they are.
		if (flag) {
			return addBits(bits);
		}
		return removeBits(bits);
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public void clear() {
		bits = 0;
	}

	private int bits;
}
