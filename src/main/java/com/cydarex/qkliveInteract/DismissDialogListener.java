/*
 * Positive-button listener for BaseActivity2's non-cancelable notice dialog; a click only
 * dismisses that dialog.
 */
package com.cydarex.qkliveInteract;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity2 activity;

    DismissDialogListener(BaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
