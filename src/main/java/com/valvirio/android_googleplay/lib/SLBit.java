/*
 * Holds an int of bit flags that callers set, clear and test by mask; on, off and setBool change
 * it and return the new value.
 */
package com.valvirio.android_googleplay.lib;

public class SLBit {
	public SLBit(){
		bits = 0;
	}
	public static SLBit[] CreateArray(int num) {
		SLBit[] array = new SLBit[num];
		for (int i = 0; i < num; i++) {
			array[i] = new SLBit();
		}
		return array;
	}

	public int get() {
		return bits;
	}

	/**
	 * 指定されたビット群を含んでいるかのを調べます。
	 * 
	 * @return 含んでいる場合ture、含んでいない場合はfalse
	 */
	public final boolean isOn(int bits) {
		// True if any bit of the mask is set, not all of them; a mask of 0 always gives false.
		return (bits & this.bits) != 0;

	}

	public final int off(int bits) {
		this.bits &= ~bits;
		return this.bits;
	}

	public final int on(int bits) {
		this.bits |= bits;
		return this.bits;
	}

	/**
	 * 指定されたビット群を含んでいるかのを調べます。
	 * 
	 * @return 含んでいない場合 true、含んでいる場合はfalse
	 */
	public final boolean isOff(int bits) {
		return !isOn(bits);
	}

	/**
	 * ビットにフラグを設定/クリアします。
	 * 
	 * @return 変更後のビット
	 */
	public int setBool(int bits, boolean flag) {
		if (flag) {
			return on(bits);
		}
		return off(bits);
	}

	public void set(int bits) {
		this.bits = bits;
	}

	public void clear() {
		bits = 0;
	}

	private int bits;
}
