/*
 * An ArrayList of SLObject elements that can find an element's position by name; getObjIdx returns
 * the first match or -1.
 */
package com.valvirio.android_googleplay.lib;

import java.util.ArrayList;
import java.util.Iterator;

class SLList<E extends SLObject> extends ArrayList<E>
{
	public int getObjIdx( String Name )
	{
		int idx = 0;
		for( Iterator<? extends SLObject> it = this.iterator();it.hasNext();idx++ )
		{
			SLObject Obj = it.next();
			// Name must be non-null, while an element's getName may be null.
			if ( Name.equals( Obj.getName() ) )
			{
				return idx;
			}
		}
		return -1;
	}
}
