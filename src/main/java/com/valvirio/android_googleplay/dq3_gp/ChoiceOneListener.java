/*
 * Dialog click listener that ignores which button fired and always calls select(1) on the owning
 * activity's choice object.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.content.DialogInterface;

class ChoiceOneListener implements DialogInterface.OnClickListener
{
	final GameActivity owner;

	ChoiceOneListener(GameActivity activity)
	{
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.choice.select(1);
	}
}
