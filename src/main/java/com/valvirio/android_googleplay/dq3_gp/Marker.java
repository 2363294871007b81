/*
 * An empty class with no fields or methods of its own.
 */
package com.valvirio.android_googleplay.dq3_gp;

class Marker {}
