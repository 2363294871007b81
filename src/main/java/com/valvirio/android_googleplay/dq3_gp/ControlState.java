package com.valvirio.android_googleplay.dq3_gp;

public class ControlState extends StringHolder {
	
	private ResourceHandle target;
	private int index;
	public int channel;
	public BitFlags flags;
	private float volume;
	private float muteVolume;

	
	private void initDefaults() {
		target = null;
		index = -1;
		channel = 0;
		// flags must be created before this runs, as the constructor makes sure.
		flags.setBits(0);
		volume = 100.0f;
		muteVolume = volume;
	}
	
	
	public ControlState() {
		flags = new BitFlags();
		initDefaults();
	}
	
	
	public void setTarget(ResourceHandle newTarget) {
		if (target == newTarget) return;
		target = newTarget;
	}

	
	public void setPreLoad(boolean preload) {
		// Bit 0x1000 holds the preload setting and is written only when it changes.
		if (flags.hasBits(0x1000) != preload) flags.updateBits(0x1000, preload);
	}
	
	
	public ResourceHandle getTarget() {
		return target;
	}
	
	
	public boolean isPlay() {
		// Reports whether the play bit 0x100 is set and changes nothing.
		return flags.hasBits(0x100);
	}
	
	
	public void setIndex(int newIndex) {
		index = newIndex;
	}
	
	
	public void setLoop(boolean loop) {
		flags.updateBits(0x10, loop);
	}

	public void updateState() {
		
	}
}
