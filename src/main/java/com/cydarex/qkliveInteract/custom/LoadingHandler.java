/*
 * Bound to the Looper of the thread that creates it, so pointText is changed on that thread.
 */
package com.cydarex.qkliveInteract.custom;

import android.os.Handler;
import android.os.Message;

/**
 * Handles what == 1, sent on every show: fills the dots after the message.
 */
class LoadingHandler extends Handler {
    final LoadingDialog dialog;

    LoadingHandler(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Handler's own handleMessage does nothing; any what value other than 1 is ignored.
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                dialog.pointText.setText("...");
                break;
        }
    }
}
