/*
 * Runnable that builds a dialog with no title bar around the content view from ViewFactory, shows
 * it as non-cancelable, and keeps it in SLFunc.activeDialog.
 */
package com.valvirio.android_googleplay.dq3_gp;

import android.app.Dialog;
import android.view.Window;

final class DialogShower implements Runnable {
    final GameActivity activity;

    DialogShower(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.valvirio.android_googleplay.ViewFactory.getDialogContent());
        dialog.setCancelable(false);
        dialog.show();
        SLFunc.activeDialog = dialog;
    }
}
