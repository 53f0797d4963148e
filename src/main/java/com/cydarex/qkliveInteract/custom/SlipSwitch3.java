/*
 * One-way toggle for a Wi-Fi-only upload preference. Clicking while off turns it on, stores true
 * through AppPrefs.setWifiUploadOnly and notifies the listener. Clicking while on leaves it on and
 * posts PubList.EVT_UPLOAD_WIFITIP_SHOW on the bus instead. Only turnOff or setSwitchState can
 * switch it off, and neither of them writes the preference.
 */
package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.util.AppPrefs;

public class SlipSwitch3 extends ImageButton implements View.OnClickListener {
    private Context context;
    private boolean switchedOn;
    private SlipSwitch3Listener listener;

    public SlipSwitch3(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SlipSwitch3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlipSwitch3(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context ctx) {
        this.context = ctx;
        this.setOnClickListener(this);
    }

    /**
     * Sets only the image and state; it writes no preference and notifies no listener.
     */
    public void setSwitchState(boolean enableState) {
        if (enableState) {
            this.setBackgroundResource(R.mipmap.cydarex3_record_open);
            switchedOn = true;
        } else {
            this.setBackgroundResource(R.mipmap.cydarex3_record_close);
            switchedOn = false;
        }
    }

    public void setOnSwitchListener(SlipSwitch3Listener listener) {
        this.listener = listener;
    }

    /**
     * Same effect as setSwitchState(false); the listener is not notified.
     */
    public void  turnOff(){
        switchedOn = false;
        this.setBackgroundResource(R.mipmap.cydarex3_record_close);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a click does nothing, including the preference write.
        if (listener != null) {
            if (switchedOn) {
                MessageBus.send("PubList.EVT_UPLOAD_WIFITIP_SHOW");
            } else {
                this.setBackgroundResource(R.mipmap.cydarex3_record_open);
                switchedOn = true;
                // Uses the application context, so the write does not depend on this view's
                // context.
                AppPrefs.setWifiUploadOnly(QKApplication.getAppContext(), true);
            }

            // Reached from both branches, and switchedOn is true in both, so a click always
            // reports true.
            listener.onSwitched(this, switchedOn);
        }
    }
}
