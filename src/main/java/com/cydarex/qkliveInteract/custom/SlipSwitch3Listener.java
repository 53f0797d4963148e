/*
 * Single callback that receives the clicked view and the switch state that results from the click.
 */
package com.cydarex.qkliveInteract.custom;

import android.view.View;

/**
 * SlipSwitch3 calls this on every click; a click while on leaves the state on, so it passes true.
 */
public interface SlipSwitch3Listener {

    public void onSwitched(View view, boolean isSwitchOn);
}
