/*
 * Advances the focus-ring animation of a FocusImageView each time FocusTimerTask posts message 1,
 * and ends the animation after half the frames.
 */
package com.cydarex.qkliveInteract.custom;

import android.os.Handler;
import android.os.Message;

class FocusAnimationHandler extends Handler {
    final FocusImageView view;

    FocusAnimationHandler(FocusImageView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                view.currentFrame++;

                // With frameCount 32, frames 1 to 16 rescale the ring. Frame 17 stops the timer,
                // recycles both bitmaps and clears focusing, so the next tap can start a new
                // animation.
                if(view.currentFrame > view.frameCount/2) {
                    view.stopTimer();
                    view.currentFrame = 0;
                    view.recycleFocusBitmap();
                    view.recycleScaledBitmap();
                    view.focusing = false;
                    view.invalidate();
                }else {
                    view.scaleFocusBitmap();
                    view.invalidate();
                }
                break;
        }
    }
}
