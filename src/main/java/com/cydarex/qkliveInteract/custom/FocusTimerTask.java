/*
 * Runs on the Timer thread and only posts message 1, so the animation step runs on the handler's
 * thread.
 */
package com.cydarex.qkliveInteract.custom;

import java.util.TimerTask;

class FocusTimerTask extends TimerTask{

    final FocusImageView view;

    FocusTimerTask(FocusImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.sendEmptyMessage(1);
    }
}
