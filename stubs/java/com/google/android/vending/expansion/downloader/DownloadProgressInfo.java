/*
 * Stand-in for the Play expansion downloader library: only the members the program uses (README).
 */
package com.google.android.vending.expansion.downloader;

/** Download progress in bytes, over all files. */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
}
