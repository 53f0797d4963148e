/*
 * Action popup for one upload entry: fillData records its list position, Delete and Reload post
 * events carrying that position on MessageBus, and each of the three buttons closes the popup.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;

import org.droidparts.annotation.inject.InjectView;

public class CommomReloadupFile extends BasePopupWindow {

    /**
     * Sent as the data of both events; 0 if fillData was not called.
     */
    private int position;
    @InjectView(id = R.id.ll_upload_cancle, click = true)
    LinearLayout llCancle;
    @InjectView(id = R.id.ll_upload_reload, click = true)
    LinearLayout llReload;
    @InjectView(id = R.id.ll_upload_delete, click = true)
    LinearLayout llDelete;

    public CommomReloadupFile(Context context) {
        super(context);
    }

    public void fillData(int position) {
        this.position = position;
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popup_common_reupload, null);
    }

    @Override
    public void onClick(View v) {
        if (v == llCancle) {
            dismiss();
        } else if (v == llDelete) {
            // Receivers get only this position as event data and must map it back to their own
            // list.
            MessageBus.send(CommonEvent.EVT_UPLOAD_DELETE_FILE, position);
            dismiss();
        } else if (v == llReload) {
            MessageBus.send(CommonEvent.EVT_UPLOAD_RELOAD, position);
            dismiss();
        }
    }
}
