/*
 * setup accepts a Context and has an empty body, so calling it has no effect.
 */
package com.zenbevio.utility;

import android.content.Context;

public class ApplicationHelper
{
	public static void setup(Context context)
	{
	}
}
