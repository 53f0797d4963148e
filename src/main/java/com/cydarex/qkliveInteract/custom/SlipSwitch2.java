/*
 * Image-button toggle whose background shows the on or off state. setSwitchState sets state and
 * image without notifying anyone, while a click flips both and then reports the new state to the
 * SlipSwitch2Listener.
 */
package com.cydarex.qkliveInteract.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.cydarex.qkliveInteract.R;

public class SlipSwitch2 extends ImageButton implements View.OnClickListener {
    private Context context;
    private boolean switchedOn;
    private SlipSwitch2Listener listener;

    public SlipSwitch2(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SlipSwitch2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SlipSwitch2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The view registers itself as its click listener, so an external setOnClickListener would
     * replace the toggle behaviour.
     */
    private void initView(Context ctx) {
        this.context = ctx;
        this.setOnClickListener(this);
    }

    /**
     * Until this is called, the switch is off and keeps whatever background the layout gives it.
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

    public void setOnSwitchListener(SlipSwitch2Listener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        // Without a listener, a click changes nothing, neither the state nor the image.
        if (listener != null) {
            if (switchedOn) {
                switchedOn = false;
                this.setBackgroundResource(R.mipmap.cydarex3_record_close);
            } else {
                this.setBackgroundResource(R.mipmap.cydarex3_record_open);
                switchedOn = true;
            }

            // Called after the flip, so the listener gets the new state; for example, a click
            // while on reports false.
            listener.onSwitched(this, switchedOn);
        }
    }
}
