package com.valvirio.android_googleplay.dq3_gp;

public class ControlState extends StringHolder {
	
	private ResourceHandle target;
	private int index;
	public int mode;
	public BitFlags flags;
	private float value;
	private float maxValue;

	
	private void initDefaults() {
		target = null;
		index = -1;
		mode = 0;
		// flags must be created before this runs, as the constructor makes sure.
		flags.setBits(0);
		value = 100.0f;
		maxValue = value;
	}
	
	
	public ControlState() {
		flags = new BitFlags();
		initDefaults();
	}
	
	
	public void setTarget(ResourceHandle newTarget) {
		if (target == newTarget) return;
		target = newTarget;
	}

	
	public void setLocked(boolean locked) {
		// Bit 0x1000 holds the locked state and is written only when it changes.
		if (flags.hasBits(0x1000) != locked) flags.updateBits(0x1000, locked);
	}
	
	
	public ResourceHandle clearText() {
		return target;
	}
	
	
	public boolean reset() {
		// Reports whether bit 0x100 is set and changes nothing.
		return flags.hasBits(0x100);
	}
	
	
	public void setIndex(int newIndex) {
		index = newIndex;
	}
	
	
	public void setEnabled(boolean enabled) {
		flags.updateBits(0x10, enabled);
	}

	public void clearState() {
		
	}
}
