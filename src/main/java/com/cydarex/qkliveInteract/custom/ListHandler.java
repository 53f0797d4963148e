/*
 * Binds through Handler's no-argument constructor to the creating thread's Looper, and holds the
 * QKListView it belongs to.
 */
package com.cydarex.qkliveInteract.custom;

import android.os.Handler;

/**
 * Handler owned by QKListView, created with the view so it runs on the view's thread.
 */
class ListHandler extends Handler {
    final QKListView view;

    ListHandler(QKListView view) {
        this.view = view;
    }
}
