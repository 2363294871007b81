/*
 * Subclass of TouchViewBase that adds nothing, keeping all inherited behavior.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class DefaultTouchView extends TouchViewBase{

}
