/*
 * Reads the dialog's cancelable field on every click, so a later change applies to the next tap
 * without registering again.
 */
package com.cydarex.qkliveInteract.custom;

import android.view.View;

/**
 * A tap on the dialog's content closes it only after setCancelable(true).
 */
class LoadingClickListener implements View.OnClickListener {
    final LoadingDialog dialog;

    LoadingClickListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.cancelable) {
            dialog.dismiss();
        }
    }
}
