/*
 * Holds the process-wide mount status. ExtensionActivity sets MOUNT_CHECK to MOUNT_OK and sets
 * MOUNT_PATH after a mount, and other code reads the status through mountCheck and getMountPath.
 */
package com.valvirio.android_googleplay.dq3_gp;

public class Mount {
	
	public static final int MOUNT_NON = 0;
	public static final int MOUNT_OK = 1;
	public static final int MOUNT_ERROR = 2;
	
	public static int MOUNT_CHECK = MOUNT_NON;
	public static String MOUNT_PATH = "";
	
	/**
	 * マウントの設定を初期化
	 * @return void
	 */
	public static void init() {
		MOUNT_CHECK = MOUNT_NON;
		MOUNT_PATH = "";
	}
	
	/**
	 * マウント処理のチェック
	 * @return boolean
	 */
	public static boolean mountCheck( int check ) {
		if ( MOUNT_CHECK == check ){
			return true;
		}
		return false;
	}
	
	/** マウントパスの取得
	 * @return String
	 * 
	 */
	public static String getMountPath() {
		return MOUNT_PATH;
	}

}
