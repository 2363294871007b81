package com.valvirio.android_googleplay.dq3_gp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class SpriteList extends ArrayList<SceneNode> {

	public SpriteList() {}

	//Sorts the list of nodes by their natural ordering.
	public void sortByZOrder() {
		// The order comes from SceneNode.compareTo, whatever rule that defines.
		Collections.sort(this, new ZOrderComparator());
	}

	
	//Compares nodes through their own compareTo.
	public class ZOrderComparator implements Comparator<SceneNode> {

		@Override
		public int compare(SceneNode a, SceneNode b) {
			// Delegates to the node's own ordering; null entries are not handled.
			return a.compareTo(b);
		}
	}	
}
