package com.valvirio.android_googleplay.dq3_gp;

import android.app.Dialog;

/**
 * Runnable, so the dialog is built and shown on whichever thread runs it.
 */
final class DialogShower implements Runnable {
    final GameActivity activity;

    DialogShower(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog layoutparams = new Dialog(activity);
        // Feature id 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        layoutparams.requestWindowFeature(1);
        layoutparams.setContentView(com.valvirio.android_googleplay.ViewFactory.getDialogContent());
        layoutparams.setCancelable(false);
        layoutparams.show();
        // Stored so other code can reach the dialog, since it cannot be dismissed by the user.
        SLFunc.activeDialog = layoutparams;
    }
}
