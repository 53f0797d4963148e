/*
 * Confirmation popup for starting a live activity: fillData stores the ActivityResponse, OK posts
 * it on MessageBus as "PubList.EVT_LIVE_ENSURE" and closes, Cancel only closes.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.event.MessageBus;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommonLiveEnsurePop extends BasePopupWindow {
    @InjectView(id = R.id.tv_cancel, click = true)
    TextView tvCancel;
    @InjectView(id = R.id.tv_ok, click = true)
    TextView tvOk;
    @InjectView(id = R.id.tv_msg)
    TextView tvMsg;
    /**
     * Passed unchanged as the event data; null if fillData was not called before OK.
     */
    private ActivityResponse activityResponse;

    public CommonLiveEnsurePop(Context context) {
        super(context);
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.pop_live_ensure, null);
    }

    public void fillData(ActivityResponse activityResponse) {
        this.activityResponse = activityResponse;
    }


    @Override
    public void onClick(View v) {
        if (v == tvOk) {
            MessageBus.send("PubList.EVT_LIVE_ENSURE",activityResponse);
            dismiss();
        } else if (v == tvCancel) {
            dismiss();
        } else {
            // Clicks on any other view only log a warning and leave the popup open.
            L.w("unknown view,%s", v.toString());
        }
    }
}
