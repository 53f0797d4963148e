/*
 * Closes a LoadingDialog when its Timer fires, and does nothing when the dialog is no longer
 * showing.
 */
package com.cydarex.qkliveInteract.custom;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread; Dialog.dismiss hands the work to the dialog's own thread.
 */
class AutoDismissTask extends TimerTask {
    final LoadingDialog dialog;

    AutoDismissTask(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
