/*
 * Receives a Date built from the picker's Calendar on each call.
 */
package com.cydarex.qkliveInteract.custom.timepicker;

import java.util.Date;

/**
 * TimePicker reports its whole date and time each time it changes.
 */
public interface OnPickListener {

    public void onPick(Date date);
}
