/*
 * Action popup for one list item, filled by fillData before showing. Share posts EVT_CALL_SHARE
 * with an empty string, Edit opens CreateActivity in modify mode with the stored fields, Delete
 * posts "PubList.EVT_DELETE" with the item id, and Cancel only closes; every handled choice closes
 * the popup.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydarex.qkliveInteract.BasePopupWindow;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.ui.create.CreateActivity;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

public class CommonEdit extends BasePopupWindow {

    private long itemId;
    private long remainCount;
    @InjectView(id = R.id.ll_share, click = true)
    LinearLayout llShare;
    @InjectView(id = R.id.ll_edit, click = true)
    LinearLayout llEdit;
    @InjectView(id = R.id.ll_plaza_cancle, click = true)
    LinearLayout llPlaza_cancle;
    @InjectView(id = R.id.ll_plaza_delete, click = true)
    LinearLayout llPlaza_delete;
    private String name;
    private String startTime;
    private String endTime;

    public CommonEdit(Context context) {
        super(context);
    }

    @Override
    public View setPopview() {
        return LayoutInflater.from(getContext()).inflate(R.layout.popup_common_edit, null);
    }

    /**
     * Stores what the Edit and Delete branches send on; nothing is checked, so unset fields go out
     * as 0 or null.
     */
    public void fillData(long itemId, long remainCount, String startTime, String endTime, String name) {
        this.itemId = itemId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.remainCount = remainCount;
    }

    @Override
    public void onClick(View v) {
        if (v == llShare) {
            MessageBus.send(CommonEvent.EVT_CALL_SHARE, "");
            dismiss();
        } else if (v == llEdit) {
            Intent intent = new Intent(getContext(), CreateActivity.class);
            // Extras use the keys type, id, name, startTime, endTime and remain; id and remain are
            // longs, the rest strings.
            intent.putExtra("type", "modify");
            intent.putExtra("id", itemId);
            intent.putExtra("name", name);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("remain", remainCount);
            getContext().startActivity(intent);
            dismiss();
        } else if (v == llPlaza_delete) {
            // Deleting is left to a listener for "PubList.EVT_DELETE"; the popup only passes the
            // id on.
            MessageBus.send("PubList.EVT_DELETE", itemId);
            dismiss();
        } else if (v == llPlaza_cancle) {
            dismiss();
        } else {
            L.w("unknown view,%s", v.toString());
        }
    }
}
