/*
 * Confirmation popup for a live code: fillData stores the LiveCodeResponse, confirming posts it on
 * MessageBus as "PubList.EVT_LIVE_CODE_ENSURE" and closes, cancelling only closes.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.LiveCodeResponse;
import com.cydarex.qkliveInteract.event.MessageBus;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommonLiveCodePop extends BasePopupWindow {
    @InjectView(id = R.id.tv_cancel_live_code, click = true)
    TextView tvCancelLiveCode;
    @InjectView(id = R.id.tv_sure_live_code, click = true)
    TextView tvSureLiveCode;
    /**
     * Sent unchanged as the event data; null if fillData was not called before confirming.
     */
    private LiveCodeResponse liveCode;

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.pop_live_code_ensure, null);
    }

    public CommonLiveCodePop(Context context) {
        super(context);

    }

    public void fillData(LiveCodeResponse  liveCode) {
        this.liveCode=liveCode;
    }



    @Override
    public void onClick(View v) {
        if (v == tvSureLiveCode) {
            MessageBus.send("PubList.EVT_LIVE_CODE_ENSURE",liveCode);
            dismiss();
        } else if (v == tvCancelLiveCode) {
            dismiss();
        } else {
            // Other clicks only log a warning and leave the popup open.
            L.w("unknown view,%s", v.toString());
        }
    }
}
