/*
 * Implemented by whoever owns a SlipSwitch2; isSwitchOn carries the state after the flip.
 */
package com.cydarex.qkliveInteract.custom;

import android.view.View;

/**
 * SlipSwitch2 calls this after a click has flipped its state and image.
 */
public interface SlipSwitch2Listener {

    public void onSwitched(View view, boolean isSwitchOn);
}
