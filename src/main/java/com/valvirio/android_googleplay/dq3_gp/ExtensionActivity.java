/*
 * Decides whether the game may start by checking the main expansion file. When Option.USE_LVL is
 * false, or an earlier run in this process already mounted the file, it opens Game at once.
 * Otherwise it shows a spinner dialog and starts the Play expansion downloader when the file is
 * missing or has the wrong size. Once the file is present it mounts it as an OBB through
 * StorageManager. A successful mount is published through the static fields of Mount and the
 * static succeeded flag, and execute() then opens Game and finishes this activity; any error shows
 * an alert whose OK button ends the activity.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**  LVL機能を有効化させるアクティビティ
 */
public class ExtensionActivity extends Activity implements IDownloaderClient
{
	/**
	 * Tag for this activity's lifecycle log lines.
	 */
	private static final String LOG_TAG = "LVLDownloader";

	// 各種ステータス
	private int								mState;
	// LVLサービス
	private IDownloaderService				mRemoteService;

	// LVL用データ
	private IStub							mDownloaderClientStub;

	// メイン拡張ファイル
	static final XAPKFile xAPKS = new XAPKFile( true, 9, 69963849L );

	/**	リリース時用拡張ファイルのデータ
	 * 
	 */
	static class XAPKFile 
	{
		/**
		 * Passed with mFileVersion to Helpers.getExpansionAPKFileName to form the expected
		 * expansion file name.
		 */
		public final boolean 	mIsMain;
		public final int 		mFileVersion;
		/**
		 * Exact length the file must have: expansionFilesDelivered treats a file of any other size
		 * as not delivered.
		 */
		public final long 		mFileSize;
		
		XAPKFile( boolean isMain, int fileVersion, long fileSize )
		{
			mIsMain			= isMain;
			mFileVersion	= fileVersion;
			mFileSize		= fileSize;
		}
	}

	/**
	 * Static, so it lasts for the life of the process: once the OBB has been mounted, a later
	 * onCreate skips the dialog and the download and goes straight to execute().
	 */
	static boolean 			succeeded = false;
	
	/** LVLダウンロード準備
	 * 
	 * @return void
	 */
	private void initializeDownloadUI() 
	{
		// The stub delivers downloader callbacks (onServiceConnected, onDownloadProgress,
		// onDownloadStateChanged) to this activity. It must exist before onStart, which connects
		// it.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(
				this, SampleDownloaderService.class);
	}
	
	/**
	 * Path reported by the mount listener, copied into Mount.MOUNT_PATH.
	 */
	String mountPath = null;
	
    /**
     * Dialog 0 is the cancelable spinner shown while connecting, downloading and mounting. It is
     * stored in dlg so other methods can change its message; any other id returns null.
     */
    @Override protected Dialog onCreateDialog( int id )
    {
    	switch( id ) 
    	{
	    	case 0:
	    		dlg = new ProgressDialog( this );
	    		dlg.setTitle( getString( R.string.app_name ));
	    		dlg.setMessage( getString( R.string.CONNECTING ));
	    		dlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	    		
	    		// キャンセル時はアクティビティを終了する
	    		dlg.setOnCancelListener( new Dialog.OnCancelListener()
	    	    {
	    	        public void onCancel( DialogInterface d ) 
	    	        {
						// Cancelling the spinner ends the activity without starting Game.
						finish();
	    	        };
	    	    });
	    		return dlg;
	    	default:
	    		return null;
    	}
    }
	/**
	 * Set only by onCreateDialog. ObbFileMount and onDownloadProgress expect it to be set;
	 * execute() allows null.
	 */
	ProgressDialog dlg = null;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// With USE_LVL false, the expansion file is never checked and the else branch starts Game
		// directly.
		if (Option.USE_LVL) 
		{
			if ( succeeded ) 
			{
				execute();
				
			} else 
			{
				// Shown first so that dlg exists before ObbFileMount or any download callback
				// writes to it.
				showDialog(0);
				initializeDownloadUI();
	
				// A file of exactly the expected size skips the download and goes straight to
				// mounting.
				if (!expansionFilesDelivered()) 
				{
					try 
					{
						// Builds the intent the downloader notification uses to reopen this
						// activity, with the same action and categories. NEW_TASK lets it start
						// from a notification, and CLEAR_TOP reuses a running instance.
						Intent launchIntent = ExtensionActivity.this.getIntent();
						Intent intentToLaunchThisActivityFromNotification = new Intent(
								ExtensionActivity.this, this.getClass());
						intentToLaunchThisActivityFromNotification
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentToLaunchThisActivityFromNotification
								.setAction(launchIntent.getAction());
	
						if (launchIntent.getCategories() != null) 
						{
							for (String category : launchIntent.getCategories())
							{
								intentToLaunchThisActivityFromNotification
										.addCategory(category);
							}
						}
	
						// Build PendingIntent used to open this activity from Notification
						PendingIntent pendingIntent = PendingIntent
								.getActivity(ExtensionActivity.this, 0,
										intentToLaunchThisActivityFromNotification,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// Request to start the download
						int startResult = DownloaderClientMarshaller
								.startDownloadServiceIfRequired(this, pendingIntent,
										SampleDownloaderService.class);
	
						// The stub is rebuilt after the service has started so that its callbacks
						// reach this activity.
						if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
						{
							// The DownloaderService has started downloading the files,
							// show progress
							initializeDownloadUI();
						} 
	
					} catch (PackageManager.NameNotFoundException e)
					{
						// The alert's OK button closes the activity.
						showError("Cannot find own package! MAYDAY!");
						e.printStackTrace();
					} 				
				} else 
				{
					ObbFileMount();
				}
			}
		} else 
		{
			execute();
			
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// The stub is null when the download path never ran, so there is nothing to connect.
		if (null != mDownloaderClientStub) 
		{
			mDownloaderClientStub.connect(this);
		}
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		if (null != mDownloaderClientStub) 
		{
			// While stopped the activity receives no downloader callbacks; onStart connects the
			// stub again.
			mDownloaderClientStub.disconnect(this);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		Log.d(LOG_TAG, "onDestroy");
	}
	
	/** メインアクティビティに遷移する 
	 */
	public void execute()
	{
		// dlg is null when onCreate went straight to execute().
		if ( dlg != null ) dlg.hide();
		this.startActivity( new Intent( ExtensionActivity.this, Game.class ));
		// Zero for both animations makes the switch to Game immediate.
		overridePendingTransition( 0, 0 );
		// Finished so that the back key in Game does not return here.
		this.finish();
	}
	
	/**
	 * Asks the system whether the full saved path of the main OBB is already mounted. If it is, it
	 * records MOUNT_OK and the mounted path in Mount and returns true; otherwise Mount is left
	 * unchanged.
	 */
	public boolean  ObbFileMountCheck()
	{
		boolean 				mountFlag = false;
		String 					mainFilename = Helpers.generateSaveFileName( this, Helpers.getExpansionAPKFileName( this, xAPKS.mIsMain, xAPKS.mFileVersion ));
		StorageManager storageMgr 		= (StorageManager) this.getSystemService( Context.STORAGE_SERVICE );
		if ( storageMgr.isObbMounted( mainFilename )) {
			mountFlag = true;
			Mount.MOUNT_CHECK = Mount.MOUNT_OK;
			Mount.MOUNT_PATH = storageMgr.getMountedObbPath( mainFilename );
		}
		return mountFlag;
	}
	
	public void ObbFileMount()
	{
		// Replaces any percentage text left by onDownloadProgress.
		dlg.setMessage( getString( R.string.CONNECTING ));

		// Skipping mountObb here avoids the ERROR_ALREADY_MOUNTED result that a second mount would
		// report.
		if ( ObbFileMountCheck() == true ) {
			succeeded = true;
			execute();
			return;
		}else{
		
			String 					mainFilename = Helpers.generateSaveFileName( this, Helpers.getExpansionAPKFileName( this, xAPKS.mIsMain, xAPKS.mFileVersion ));
			StorageManager 			storageMgr 	 = (StorageManager) this.getSystemService( Context.STORAGE_SERVICE );
			// The mount is asynchronous and its result arrives in the listener. The null key
			// mounts the OBB without a decryption key.
			storageMgr.mountObb( mainFilename, null, new OnObbStateChangeListener()
			{
				@Override public void onObbStateChange( String path, int state )
				{
					// UNMOUNTED and each listed error show a closing alert that includes the state
					// code; states not listed are ignored.
					switch( state ) {
						case ( OnObbStateChangeListener.UNMOUNTED ):
						case ( OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT ):
						case ( OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT ):
						case ( OnObbStateChangeListener.ERROR_PERMISSION_DENIED ):
						case ( OnObbStateChangeListener.ERROR_ALREADY_MOUNTED ):
						case ( OnObbStateChangeListener.ERROR_NOT_MOUNTED ):
						case ( OnObbStateChangeListener.ERROR_INTERNAL ):
							showError( "ObbStateCode:" + state );
							break;
							
						case ( OnObbStateChangeListener.MOUNTED ):
							StorageManager stmgr = (StorageManager) getSystemService( Context.STORAGE_SERVICE );
							// Publishes the mounted path through Mount for game code and sets
							// succeeded before leaving for Game.
							mountPath = stmgr.getMountedObbPath( path );
							Log.d("マウントパス", "PASS:" + mountPath );
							Mount.MOUNT_CHECK = Mount.MOUNT_OK;
							Mount.MOUNT_PATH  = mountPath;
							succeeded = true;
							execute();
							break;
					}
				}
			});
		}
	}
	
	/**
	 * True only when the file exists with exactly mFileSize bytes; a mismatched file is not
	 * deleted because the last argument is false.
	 */
	boolean expansionFilesDelivered()
	{
		String fileName = Helpers.getExpansionAPKFileName( this, xAPKS.mIsMain, xAPKS.mFileVersion );
		return Helpers.doesFileExist( this, fileName, xAPKS.mFileSize, false );
	}
	
	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service messenger in a proxy and hands the service this client's messenger, so
		// that progress and state updates are sent here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		progress.mOverallTotal = progress.mOverallTotal;
		// Whole-percent progress computed in long. For example, 35000000 of 69963849 bytes gives
		// 3500000000 / 69963849 = 50, so the message ends in " 50%".
		dlg.setMessage( getString( R.string.CONNECTING ) + " " + Long.toString( progress.mOverallProgress * 100L / progress.mOverallTotal )  + "%");
	}

	/**
	 * Called only from onDownloadStateChanged.
	 */
	void setState(int newState) {
		if (mState != newState) {
			mState = newState;
		}
	}

	private void setButtonPausedState(boolean paused) {
	}

	/**
	 * STATE_COMPLETED starts the mount, which ends either in Game or in an error alert.
	 */
	@Override
	public void onDownloadStateChanged(int newState) 
	{
		System.out.println("newstate:" + newState);
		setState(newState);
		boolean showDashboard = true;
		boolean showCellMessage = false;
		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			break;
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			showDashboard = true;
			break;
			
		case IDownloaderClient.STATE_DOWNLOADING:
			//パケット通信
			showDashboard = true;
			break;

		case IDownloaderClient.STATE_COMPLETED:
			ObbFileMount();
			break;

		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			showDashboard = false;
			showCellMessage = true;
			break;

		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			showDashboard = false;
			break;

		default:
			showDashboard = true;
		}
	}
	
	/**
	 * Posted to the UI thread so that it can be called from any thread. The alert cannot be
	 * cancelled, and OK finishes the activity.
	 */
	void showError( final String message ){
		runOnUiThread( new Runnable(){
			public void run(){
				AlertDialog.Builder    alert    = new AlertDialog.Builder( ExtensionActivity.this );
				alert.setMessage( message );
				alert.setCancelable( false );
				alert.setPositiveButton( 
						getString( R.string.OK ), 
						new DialogInterface.OnClickListener(){
							public void onClick( DialogInterface dialog, int whichButton ){
								finish();
				}});	alert.show();
		}});
	}
}
