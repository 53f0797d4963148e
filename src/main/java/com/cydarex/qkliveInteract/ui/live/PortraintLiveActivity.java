/*
 * Subclass of LiveActivity that adds no members, so it behaves exactly as LiveActivity does.
 */
package com.cydarex.qkliveInteract.ui.live;

public class PortraintLiveActivity extends LiveActivity {
}
