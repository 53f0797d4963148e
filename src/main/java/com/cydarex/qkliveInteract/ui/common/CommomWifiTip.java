/*
 * Two-button tip popup: confirming posts EVT_UPLOAD_WIFI_CLOSE on MessageBus with no data,
 * cancelling just closes it.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommomWifiTip extends BasePopupWindow {
    @InjectView(id = R.id.tv_wifi_sure, click = true)
    TextView tvOk;
    @InjectView(id = R.id.tv_wifi_canal, click = true)
    TextView tvCancel;

    public CommomWifiTip(Context context) {
        super(context);
    }


    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popub_common_wifi_tip, null);
    }

    @Override
    public void onClick(View v) {
        if (v == tvOk) {
            // The event string carries the PubList. prefix set in CommonEvent, so receivers must
            // listen under that exact name.
            MessageBus.send(CommonEvent.EVT_UPLOAD_WIFI_CLOSE);
            dismiss();
        } else if (v == tvCancel) {
            dismiss();
        } else {
            L.w("unknown view,%s", v.toString());
        }
    }


}
