/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/** Names and places of expansion files. */
public class Helpers
{
	/** "main.<version>.<package>.obb", or "patch." for the patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file's path in the app's OBB folder, <shared storage>/Android/obb/<package>/. */
	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	/** True only if the file is there with exactly this size; a file of another size is deleted when asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
