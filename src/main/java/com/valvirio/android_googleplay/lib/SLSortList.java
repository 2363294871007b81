/*
 * Holds SLView objects that it can sort by each view's own compareTo, copy in reverse order and
 * search by name. getObj and getObjIdx walk the list from the front, so when names repeat the
 * first match wins.
 */
package com.valvirio.android_googleplay.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

//! ソートするリスト
class SLSortList extends ArrayList<SLView>
{

	//====================================
	// 生成
	//====================================
	public SLSortList(){super();}
	public SLSortList(Collection<? extends SLView> c) {super(c);}

	
	//====================================
	// コンパレータ
	//====================================
	public class Comp implements Comparator<SLView>
	{
		@Override
		public int compare(SLView obj1, SLView obj2)
		{
			return obj1.compareTo(obj2);
		}
	}

	//====================================
	// ソート
	//====================================
	public void sort()
	{
		// Collections.sort is stable, so views that compare equal keep their current relative
		// order.
		Collections.sort(this, new Comp());
	}
	
	
	//====================================
	// 逆順リスト取得
	//====================================
	public SLSortList getReverseList()
	{
		// Reversing a copy leaves this list's order unchanged, but the copy holds the same view
		// references.
		SLSortList ret = new SLSortList(this);
		Collections.reverse(ret);
		return ret;
	}
	
	
	//====================================
	// オブジェクト取得
	//====================================
	public SLView getObj(String name)
	{
		int idx = getObjIdx(name);
		return (idx>=0)?get(idx):null;
	}
	
	
	//====================================
	// オブジェクトインデックス取得
	//====================================
	public int getObjIdx(String name)
	{
		int i = 0;
		for(SLView obj : this){
			// name must not be null, because equals is called on it.
			if(name.equals(obj.getName())){
				return i;
			}
			i++;
		}
		return -1;
	}

}
