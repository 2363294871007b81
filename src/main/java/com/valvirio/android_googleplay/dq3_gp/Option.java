package com.valvirio.android_googleplay.dq3_gp;

/**
 * Extensionに関する場所のオプションの有効無効を扱う
 *
 */
public final class Option {
	
	/**
	 * LVL対応化オプション
	 * trueにすることでLVLアプリ化する
	 */
	public static final boolean USE_LVL = true;
	

	
}
