package com.valvirio.android_googleplay.dq3_gp;

/**
 * Per-frame callback.
 */
interface Ticker {
	public abstract void tick();
}
