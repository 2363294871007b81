package com.valvirio.android_googleplay.dq3_gp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the game in its host: mvn -B test -Dtest=Launcher [-Dframes=N] [-Dtaps="x,y x,y"] [-Dback=true].
 * Launches ExtensionActivity with the expansion file delivered; it mounts the file and starts
 * Game, which plays N frames (default 3), taps each logical point (320 wide) then plays 2
 * frames, presses Back and plays a frame if asked, and prints the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void run() throws Exception
	{
		GameHost host = GameHost.launch();
		host.frames(Integer.getInteger("frames", 3));
		for (String p : System.getProperty("taps", "").trim().split("\\s+")) {
			if (p.isEmpty()) continue;
			String[] xy = p.split(",");
			host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			host.frames(2);
		}
		if (Boolean.getBoolean("back")) {
			host.back();
			host.frames(1);
		}
		System.out.print(host.dump());
	}
}
