/*
 * Holds an active flag, a position and a timestamp. createPool fills an array with fresh slots,
 * reset clears one, and copyFrom copies the values while keeping the slot's own position object.
 */
package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLVec2;

class Slot {
	public boolean active;
	public SLVec2 position;
	public long timestamp;

	public Slot() {
		this.position = new SLVec2();
		this.reset();
	}

	public static Slot[] createPool(int count) {
		Slot[] slots = new Slot[count];

		for(int i = 0; i < count; ++i) {
			slots[i] = new Slot();
		}

		return slots;
	}

	public void reset() {
		this.active = false;
		this.position.set(0.0F, 0.0F);
		this.timestamp = 0L;
	}

	public void copyFrom(Slot other) {
		this.active = other.active;
		this.position.set(other.position);
		this.timestamp = other.timestamp;
	}
}
