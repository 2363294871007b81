package com.valvirio.android_googleplay.dq3_gp;

/**
 * Has no members and is not used anywhere.
 */
public class ObbStateListener
{
}
