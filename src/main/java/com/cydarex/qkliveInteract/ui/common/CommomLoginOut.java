/*
 * Message popup with a single confirm button: setMsg fills the text, and tapping confirm closes
 * it.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommomLoginOut extends BasePopupWindow {
    @InjectView(id = R.id.tv_login_out_sure, click = true)
    TextView tvLoginOutSure;
    /**
     * Registered for clicks too, so tapping the message falls through to the warning log instead
     * of closing the popup.
     */
    @InjectView(id = R.id.tv_login_out_msg, click = true)
    TextView tvLoginOutMsg;

    public CommomLoginOut(Context context) {
        super(context);

    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popub_common_login_out, null);
    }

    public void setMsg(String msg){
        tvLoginOutMsg.setText(msg);
    }

    @Override
    public void onClick(View v) {
        if(v==tvLoginOutSure){
            dismiss();
        }else {
            L.w("unknown view,%s",v.toString());
        }
    }

}
