/*
 * Fixed-size table of names by slot. setName ignores out-of-range indexes and getName returns null
 * for them. getIndex returns the first slot equal to the name, or -1.
 */
package com.valvirio.android_googleplay.lib;

public class SLNameList extends SLObject
{
	private String[] mList;

	public SLNameList(int size) {
		init();
		mList = new String[size];
	}

	private void _init() {
	}
	private void init() {
		_init();
	}
	@Override public void release() {
		super.release();
		_init();
	}
	
	public void setName(int idx,String name) {
		if(idx>=0 && idx<mList.length) {
			if(mList[idx]!=null) {
				mList[idx] = null;
			}
			mList[idx] = new String(name);
		}
	}
	public String getName(int idx) {
		return (idx>=0&&idx<mList.length)?mList[idx]:null;
	}
	public int getIndex(String name) {
		int idx = -1;
		for(int i=0;i<mList.length;i++) {
			// A slot never set is null and matches no name.
			if(name.equals(mList[i])) {
				idx = i;
				break;
			}
		}
		return idx;
	}
}
