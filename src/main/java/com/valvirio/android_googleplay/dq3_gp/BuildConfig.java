package com.valvirio.android_googleplay.dq3_gp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
