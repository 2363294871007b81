package com.valvirio.android_googleplay.dq3_gp;

/**
 * Has no members and is never used by the rest of the shown code.
 */
public class ObbStateListener
{
}
