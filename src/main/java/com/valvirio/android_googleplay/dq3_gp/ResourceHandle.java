/*
 * Loads sound binary data on demand from a SoundData source, looked up by name when one is set and
 * by id otherwise, and stores a volume.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class ResourceHandle extends StringHolder {
	private SLBinary binary = new SLBinary();
	private BitFlags state = new BitFlags();
	private SoundData data;
	private int id;
	private String name;
	private float volume;

	public ResourceHandle(SoundData data, int id) {
		// init clears the fields first, and the given data and id are then assigned over them.
		init();
		this.data = data;
		this.id = id;
	}

	private void init() {
		data = null;
		name = null;
		id = 0;
		state.setBits(0);
	}

	/**
	 * A binary without a buffer is rejected with false and the current one is kept. Otherwise the
	 * old buffer is cleared, the new one stored and bit 1 set.
	 */
	public boolean setBinary(SLBinary b) {
		if (!b.hasBuffer())
			return false;
		if (binary.hasBuffer())
			binary.clear();
		binary = b;
		state.addBits(1);
		return true;
	}

	public SLBinary getData() {
		return binary;
	}

	public float getVolume() {
		return volume;
	}

	public void reset() {
		binary.clear();
	}

	/**
	 * Returns true at once when a buffer is already held.
	 */
	public boolean load() {
		if (binary.hasBuffer())
			return true;
		if (name == null)
			return setBinary(data.findById(id));
		else
			return setBinary(data.findByName(name));
	}

	public void setVolume(float v) {
		volume = v;
	}
}
