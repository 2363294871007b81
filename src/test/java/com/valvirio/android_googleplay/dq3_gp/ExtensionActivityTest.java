/*
 * Robolectric tests of ExtensionActivity, the step before Game. With the expansion file delivered
 * it mounts the file and starts Game; without it, it starts the downloader service, whose licence
 * check refuses. It also shows download progress as a percentage, reports mount failures in an
 * alert, and goes straight to Game once a launch has succeeded. Each test resets the static
 * success flag and the mount state first.
 */
package com.valvirio.android_googleplay.dq3_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.valvirio.android_googleplay.shadows.ShadowObbStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExtensionActivityTest
{
	Application app;

	@Before
	public void setUp()
	{
		// succeeded is static and outlives one test, so without this reset a test could skip the
		// dialog because an earlier test succeeded.
		ExtensionActivity.succeeded = false;
		Mount.init();
		app = RuntimeEnvironment.getApplication();
	}

	ExtensionActivity launch()
	{
		ExtensionActivity a = Robolectric.buildActivity(ExtensionActivity.class).setup().get();
		// Idling the main looper runs the work the activity posted, such as mount callbacks and
		// the start of Game.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	void assertGameStarted(ExtensionActivity a)
	{
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next started activity.
		assertEquals(Game.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void deliveredFileIsMountedAndGameStarts() throws Exception
	{
		String obb = GameHost.deliver();
		ExtensionActivity a = launch();

		assertEquals(app.getString(R.string.app_name), shadowOf(a.dlg).getTitle().toString());
		assertEquals(app.getString(R.string.CONNECTING), shadowOf(a.dlg).getMessage().toString());
		StorageManager storage = app.getSystemService(StorageManager.class);
		assertTrue(storage.isObbMounted(obb));
		assertTrue(Mount.mountCheck(Mount.MOUNT_OK));
		assertEquals(storage.getMountedObbPath(obb), Mount.getMountPath());
		assertTrue(new File(Mount.getMountPath()).isDirectory());
		assertGameStarted(a);
	}

	@Test
	public void missingFileStartsTheServiceWhoseLicenceCheckRefuses()
	{
		ExtensionActivity a = launch();
		Intent start = shadowOf(a).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), start.getComponent().getClassName());
		// Before the service runs, the activity's private state is still idle.
		assertEquals(IDownloaderClient.STATE_IDLE, (int)ReflectionHelpers.getField(a, "mState"));

		ServiceController<SampleDownloaderService> service = Robolectric.buildService(SampleDownloaderService.class, start);
		// Create, then one start command with flags 0 and start id 1 for the intent the activity
		// sent.
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The refused licence reaches the activity as its state, and Game is not started.
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int)ReflectionHelpers.getField(a, "mState"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void progressShowsThePercentage()
	{
		ExtensionActivity a = launch();
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 70;
		progress.mOverallProgress = 35;
		a.onDownloadProgress(progress);

		// 35 of 70 is 50 percent, appended after the connecting message with a space.
		assertEquals(app.getString(R.string.CONNECTING) + " 50%", shadowOf(a.dlg).getMessage().toString());
	}

	@Test
	public void mountErrorShowsTheStateCodeAndOkEnds() throws Exception
	{
		// A plain file sits where the shadow mounts the delivered obb, so the mount fails and its
		// state code is shown.
		ShadowObbStorageManager.mountPoint(GameHost.deliver()).createNewFile();
		ExtensionActivity a = launch();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ObbStateCode:" + OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT, shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void secondLaunchAfterSuccessGoesStraightToGame() throws Exception
	{
		GameHost.deliver();
		launch();
		ExtensionActivity second = launch();

		// The second launch sees succeeded set by the first and shows no dialog.
		assertNull(second.dlg);
		assertGameStarted(second);
	}
}
