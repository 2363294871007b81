/*
 * Small cache of eight rectangles, where slots[i] is -1 for a free entry and i for a used one.
 * find scans used entries for an exact float match and returns the slot. insert fills the first
 * free entry, and when all eight are used it frees all of them and reuses entry 0.
 */
package com.valvirio.android_googleplay.dq3_gp;

class RectCache {
	public RectCache ()
	{
		super();
		entries = new Rect2[8];
		slots = new int[8];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new Rect2();
			slots[i] = -1;
		}
	}

	public int find (float x, float y, float width, float height)
	{
		int i = 0;
		for (i = 0; i < entries.length; i++) {
			if (slots[i] == -1) {
				continue;
			}
			// Compares left, top, right and bottom with the four arguments in that order, using
			// exact float equality.
			if ((entries[i].left != x) ||
				(entries[i].top != y) ||
				(entries[i].right != width) ||
				(entries[i].bottom != height)) {
				continue;
			}
			return slots[i];
		}
		return -1;
	}

	// returns the slot used, or -1 when the cache was full and got cleared
	public int insert (float x, float y, float width, float height)
	{
		int i = 0;
		for (i = 0; i < entries.length; i++) {
			if (slots[i] == -1) {
				break;
			}
		}
		int result = i;
		if (i == entries.length) {
			// After eight inserts, a ninth stores its rectangle in entry 0 and returns -1; only
			// that rectangle is then found, at slot 0.
			for (i = 0; i < entries.length; i++) {
				slots[i] = -1;
			}
			i = 0;
			result = -1;
		}
		entries[i].set(x, y, width, height);
		slots[i] = i;

		return result;
	}

	public void invalidateAll ()
	{
		for (int i = 0; i < entries.length; i++) {
			slots[i] = -1;
		}
	}

	public static RectCache[] createArray (int size)
	{
		RectCache[] array = new RectCache[size];
		for (int i = 0; i < size; i++) {
			array[i] = new RectCache();
		}
		return array;
	}

	public Rect2[] entries;
	public int[] slots;
}
