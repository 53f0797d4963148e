/*
 * Callbacks from FocusImageView: the tap point in view coordinates and the pinch zoom as a 0..1
 * fraction.
 */
package com.cydarex.qkliveInteract.custom;

public interface FocusListener {

    /**
     *
     * 手动聚焦时回调
     *
     */
    public void manualFocus(float x, float y);

    /**
     *
     * @param zoom  0.0 ~ 1.0
     */
    public void ZoomOut(double zoom);
}
