/*
 * Holds one mutable value of type E, null until one is set.
 */
package com.valvirio.android_googleplay.lib;

class SLValue<E> {
	E value = null;
	
	SLValue(){}
	
	SLValue(E val){
		value = val;
	}
	
	E get(){ return value; }

	void set(E val){ value = val; }
}
