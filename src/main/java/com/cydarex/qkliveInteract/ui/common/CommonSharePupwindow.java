/*
 * Share popup that sends a play URL as plain text to one of three chat apps. fillData must supply
 * the URL first; each app row builds an ACTION_SEND intent aimed at that app, and Cancel just
 * closes. If the target app is missing a toast says so, and the popup closes either way.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.annotation.inject.InjectView;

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
    private String playUrl;

    /**
     * The play URL the share rows hand on; call before showing.
     */
    public void fillData(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Only delegates to the base class; showing adds no setup here.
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
        // Returns early so Cancel never builds or sends an intent.
        if (v == llCancle) {
            dismiss();
            return;
        }
        // Each app row sends the play URL as text to that app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, playUrl);
        // The first row targets its app by package only, letting that app choose its share screen;
        // the others name an exact activity. Any view not matched here, not only the third row,
        // takes the last branch.
        if (v == llShare_qq) {
            intent.setPackage("com.tencent.mobileqq");
        } else if (v == llShare_weixin) {
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        } else {
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getContext(), "未安装该应用");
        }
        dismiss();
    }

}
