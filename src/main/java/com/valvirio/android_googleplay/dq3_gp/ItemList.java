package com.valvirio.android_googleplay.dq3_gp;

import com.valvirio.android_googleplay.lib.SLVec2;

import java.util.ArrayList;

class ItemList {

	public ArrayList<SLVec2> items;
	public int direction;
	public float speed;

	//Initializes the list and sets defaults
	public ItemList() {
		// Room for 60 items is reserved up front; the list can still grow past that.
		items = new ArrayList<SLVec2>(60);
		reset();
	}

	//Resets the data structure to an empty state
	public void reset() {
		items.clear();
		direction = 0;
		speed = 0;
	}

	//Initializes an array of ItemList instances
	public static ItemList[] createArray(int size) {
		ItemList[] lists = new ItemList[size];
		for (int i = 0; i < size; i++) {
			lists[i] = new ItemList();
		}
		return lists;
	}
}
