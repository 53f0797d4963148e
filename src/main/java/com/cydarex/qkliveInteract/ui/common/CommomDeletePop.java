/*
 * Confirmation popup for deleting one item by id: fillData stores the id before showing, OK asks
 * ActivityApi to delete it and closes, Cancel only closes.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommomDeletePop extends BasePopupWindow {
    @InjectView(id = R.id.tv_cancel, click = true)
    TextView tvCancel;
    @InjectView(id = R.id.tv_ok, click = true)
    TextView tvOk;
    @InjectView(id = R.id.tv_msg)
    TextView tvMsg;

    /**
     * Stays 0 if fillData is not called before OK is tapped.
     */
    long deleteId;

    public CommomDeletePop(Context context) {
        super(context);
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.pop_delete, null);
    }

    public void fillData(long deleteId) {
        this.deleteId = deleteId;
    }


    @Override
    public void onClick(View v) {
        if (v == tvOk) {
            // The popup closes right after the request is made; no result is awaited here.
            ActivityApi.deleteActivity(deleteId);
            dismiss();
        } else if (v == tvCancel) {
            dismiss();
        } else {
            L.w("unknown view,%s", v.toString());
        }
    }
}
