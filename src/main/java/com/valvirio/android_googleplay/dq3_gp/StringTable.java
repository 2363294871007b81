/*
 * Fixed-size table of strings indexed from 0 to count - 1. setEntry ignores indices out of range
 * and stores a new String copy, getName returns null for them, and indexOf returns the first index
 * whose entry equals value, or -1.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class StringTable extends SLObject {

	public StringTable(int count) {
		super();
		reset();
		entries = new String[count];
	}

	private void reset() {
		resetFields();
	}

	public void setEntry(int index, String value) {
		if (index >= 0) {
			if (index < entries.length) {
				if (entries[index] != null) {
					entries[index] = null;
				}
				entries[index] = new String(value);
			}
		}
	}

	@Override
	public void release() {
		super.release();
		resetFields();
	}

	public String getName(int index) {
		if (index >= 0) {
			if (index < entries.length) {
				return entries[index];
			}
		}
		return null;
	}

	private void resetFields() {
	}

	public int indexOf(String value) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].equals(value) == true) {
				return i;
			}
		}
		return -1;
	}

	private String[] entries;
}
