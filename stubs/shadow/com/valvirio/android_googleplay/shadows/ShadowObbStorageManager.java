/*
 * Stand-in for the platform's OBB mounting in the host (test scope): Robolectric mounts no OBB
 * file. A Robolectric shadow of StorageManager's OBB calls (README, "Stand-ins").
 */
package com.valvirio.android_googleplay.shadows;

import java.io.File;
import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

/** Mounts a file at a folder of its own; the other StorageManager calls stay Robolectric's. */
@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager
{
	/** Mounted files and the folder each is mounted at. */
	private static final HashMap<String, String> sMounts = new HashMap<String, String>();

	/** The folder a file is mounted at: its name under the host's mnt-obb. */
	public static File mountPoint(String rawPath)
	{
		return new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("mnt-obb").toFile(), new File(rawPath).getName());
	}

	/**
	 * As the platform: no key (encrypted OBBs are no longer supported) and an existing file, else
	 * IllegalArgumentException. The state reaches the listener on the main thread: MOUNTED, or
	 * ERROR_COULD_NOT_MOUNT when the folder cannot be made.
	 */
	@Implementation
	protected boolean mountObb(final String rawPath, String key, final OnObbStateChangeListener listener)
	{
		if (key != null) {
			throw new IllegalArgumentException("mounting encrypted OBBs is no longer supported");
		}
		if (!new File(rawPath).exists()) {
			throw new IllegalArgumentException("OBB file does not exist: " + rawPath);
		}
		File dir = mountPoint(rawPath);
		final int state;
		if (dir.isDirectory() || dir.mkdirs()) {
			sMounts.put(rawPath, dir.getPath());
			state = OnObbStateChangeListener.MOUNTED;
		} else {
			state = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run()
			{
				listener.onObbStateChange(rawPath, state);
			}
		});
		return true;
	}

	@Implementation
	protected boolean isObbMounted(String rawPath)
	{
		return sMounts.containsKey(rawPath);
	}

	@Implementation
	protected String getMountedObbPath(String rawPath)
	{
		return sMounts.get(rawPath);
	}

	@Resetter
	public static void reset()
	{
		sMounts.clear();
		ShadowStorageManager.reset();
	}
}
