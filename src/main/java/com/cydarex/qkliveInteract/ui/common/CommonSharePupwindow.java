package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;

import org.droidparts.annotation.inject.InjectView;

/**
 * Share sheet with three share rows and a cancel row, inflated from popup_common_horizon_share.
 */
public class CommonSharePupwindow extends BasePopupWindow{
    public CommonSharePupwindow(Context context) {
        super(context);
    }
    @InjectView(id = R.id.ll_qq, click = true)
    private LinearLayout llShare_qq;
    @InjectView(id = R.id.ll_weixin, click = true)
    private LinearLayout llShare_weixin;
    @InjectView(id = R.id.ll_pyq, click = true)
    private LinearLayout llShare_pengyouquan;
    @InjectView(id = R.id.ll_cancle, click = true)
    private LinearLayout llCancle;
    /**
     * Passes the call unchanged to the base class, so showing behaves as in BasePopupWindow.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popup_common_horizon_share,null);
    }

    @Override
    public void onClick(View v) {


    }

}
