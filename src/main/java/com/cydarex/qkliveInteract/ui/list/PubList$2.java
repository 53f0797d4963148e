package com.cydarex.qkliveInteract.ui.list;

import android.view.View;
import android.widget.AdapterView;

import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.util.ToastUtil;
import com.cydarex.qkliveInteract.ui.common.CommonEdit;

import java.text.SimpleDateFormat;

/**
 * Long press opens the edit popup with the item's times shown as "yyyy-MM-dd HH:mm:ss" (24-hour,
 * with seconds).
 */
class PubList$2
        implements AdapterView.OnItemLongClickListener {
    final PubList pubList;

    PubList$2(PubList pubList) {
        this.pubList = pubList;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (pubList.commonEdit == null) {
            pubList.commonEdit = new CommonEdit(pubList);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = dateFormat.format(((ActivityResponse) pubList.activities.get(position)).getStartTime());
        String endTime = dateFormat.format(((ActivityResponse) pubList.activities.get(position)).getEndTime());
        String name = ((ActivityResponse) pubList.activities.get(position)).getName();
        // The popup is filled only when both times and the name are non-null. Otherwise a toast is
        // shown and selectedPosition keeps its old value.
        if ((startTime != null) && (endTime != null) && (name != null)) {
            pubList.selectedPosition = position;
            pubList.commonEdit.fillData(
                    ((ActivityResponse) pubList.activities.get(position)).getId(),
                    ((ActivityResponse) pubList.activities.get(position)).getStartRemain(),
                    startTime, endTime, name);
            pubList.commonEdit.showAtLocation(pubList.rootView, 17, 0, 0);
        } else {
            ToastUtil.show(pubList, "获取直播数据失败");
        }
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }
}
