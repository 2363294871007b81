/*
 * Single hook an implementer runs once per frame, returning nothing.
 */
package com.valvirio.android_googleplay.lib;

/**
 * Per-frame callback.
 */
public interface SLIGameViewCtrl {
	public abstract void calc();
}
