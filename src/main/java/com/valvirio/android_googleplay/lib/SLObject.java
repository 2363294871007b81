/*
 * Base class holding a name that starts empty. getName returns a copy, and release is an empty
 * hook that subclasses override.
 */
package com.valvirio.android_googleplay.lib;

public class SLObject {
	protected String mName;
	
	public SLObject() {
		init();
	}
	private void init() {
		_init();
	}
	private void _init() {
		mName = "";
	}
	public void release() {
		
	}
	
	public final String getName() {
		return new String(mName);
	}
	public void setName(String name) {
		mName = name;
	}
}
