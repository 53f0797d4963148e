/*
 * Receives the QRcodePickers object itself from the picker's data, after clamping, not its
 * position.
 */
package com.cydarex.qkliveInteract.custom.scroll;

import com.cydarex.qkliveInteract.bean.QRcodePickers;

/**
 * QRPickerScrollView reports the item the user settles on, by tap or by drag.
 */
public interface PickerSelectListener {

    public void onSelect(QRcodePickers item);
}
