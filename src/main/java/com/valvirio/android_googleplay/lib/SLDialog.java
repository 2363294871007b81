/*
 * Shows an alert dialog that cannot be cancelled, with up to three optional buttons, and records
 * which button was pressed. create stores the texts and posts a runnable through the activity
 * returned by SLFunc.GetContext. That runnable builds the dialog, adds a button only for each
 * label that is not null, shows the dialog and stores it. Button callbacks set bits in mFlag that
 * isYes, isNo and isOther poll, and release clears the bits, the texts and the dialog reference.
 */
package com.valvirio.android_googleplay.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class SLDialog extends SLObject {
	public static final int		RESULT_YES		= 1;
	public static final int		RESULT_NO		= 2;
	public static final int		RESULT_OTHER	= 3;

	public static final int		RESULT_OK		= RESULT_YES;

	protected AlertDialog	mDialog = null;
	protected SLBit			mFlag = new SLBit();

	protected String		mTitle;
	protected String		mMes;
	protected String		mYes;
	protected String		mNo;
	protected String		mOther;


	public SLDialog()
	{
		init();
	}

	private void init()
	{
		mDialog = null;
		mFlag.clear();

		mTitle = null;
		mMes = null;
		mYes = null;
		mNo = null;
		mOther = null;
	}

	public void release()
	{
		super.release();
		init();
	}

	/**
	 *
	 *
	 * @param title
	 * @param mes
	 * @param yes
	 * @param no
	 * @param other
	 */
	public void create(String title, String mes, String yes, String no, String other)
	{
		mTitle = title;
		mMes = mes;
		mYes = yes;
		mNo = no;
		mOther = other;

		// The runnable reads the fields when it runs, so a second create before then makes it use
		// the newer texts.
		SLActivity app = (SLActivity)SLFunc.GetContext();
		app.PostRunnable(new Runnable() {
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SLFunc.GetContext());

				if (mTitle != null) {
					builder.setTitle(mTitle);
				}
				if (mMes != null) {
					builder.setMessage(mMes);
				}

				if (mYes != null) {
					// YESボタン登録
					builder.setPositiveButton(mYes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setIndex(RESULT_YES);
						}
					});
				}

				if (mNo != null) {
					// NOボタン登録
					builder.setNegativeButton(mNo,
					                          new DialogInterface.OnClickListener() {
						                          public void onClick(DialogInterface dialog, int whichButton)
						                          {
							                          setIndex(RESULT_NO);
						                          }
					                          });
				}


				if (mOther != null) {
					// OTHERボタン登録
					builder.setNeutralButton(mOther, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setIndex(RESULT_OTHER);
						}
					});
				}

				// Back presses and outside touches do not dismiss the dialog, so it closes through
				// a button, and that sets a result bit.
				builder.setCancelable(false);

				AlertDialog d = builder.create();
				d.show();
				// mDialog is assigned only here, so isUsed stays false until the posted runnable
				// has shown the dialog.
				mDialog = d;
			}	// run
		});	// app.PostRunnable
	}

	public void createYesNo(String title, String mes, String yes, String no)
	{
		create(title, mes, yes, no, null);
	}

	public void createOk(String title, String mes, String ok)
	{
		create(title, mes, ok, null, null);
	}

	/**
	 * Each result uses the bit 1 << idx, so YES sets 2, NO sets 4 and OTHER sets 8. Bits build up
	 * and only release clears them, so a result stays true once pressed.
	 */
	public void setIndex(int idx)
	{
		mFlag.on(1 << idx);
	}

	public boolean isPushed(int idx)
	{
		return(mFlag.isOn(1 << idx));
	}

	public boolean isYes()
	{
		return(isPushed(RESULT_YES));
	}

	public boolean isNo()
	{
		return(isPushed(RESULT_NO));
	}

	public boolean isOther()
	{
		return(isPushed(RESULT_OTHER));
	}


	public boolean isUsed()
	{
		return(mDialog != null);
	}
}
