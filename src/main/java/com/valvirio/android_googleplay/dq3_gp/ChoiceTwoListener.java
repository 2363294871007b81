/*
 * Dialog click listener that ignores which button fired and always calls select(2) on the owning
 * activity's choice object.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.content.DialogInterface;

class ChoiceTwoListener implements DialogInterface.OnClickListener
{
	final GameActivity owner;

	ChoiceTwoListener(GameActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.choice.select(2);
	}
}
