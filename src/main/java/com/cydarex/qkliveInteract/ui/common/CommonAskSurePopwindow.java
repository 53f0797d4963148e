/*
 * Yes/no popup whose confirm event carries the question text back, so one EVT_ASK_OK listener can
 * tell which prompt was accepted.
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

public class CommonAskSurePopwindow extends BasePopupWindow {
    @InjectView(id = R.id.tv_cancel, click = true)
    TextView tvCancel;
    @InjectView(id = R.id.tv_ok, click = true)
    TextView tvOk;
    @InjectView(id = R.id.tv_msg)
    TextView tvMsg;
    String message;

    public CommonAskSurePopwindow(Context context) {
        super(context);
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popup_common_ask_sure, null);
    }

    /**
     * Keeps the message for the event and shows it at once, so the text view must already be
     * injected when this is called.
     */
    public void fillData(String  message) {
        this.message=message;
        tvMsg.setText(message);
    }


    @Override
    public void onClick(View v) {
        if (v == tvOk) {
            // The payload is null if fillData was never called.
            MessageBus.send(CommonEvent.EVT_ASK_OK,message);
            dismiss();
        } else if (v == tvCancel) {
            dismiss();
        } else {
            L.w("unknown view,%s", v.toString());
        }
    }
}
