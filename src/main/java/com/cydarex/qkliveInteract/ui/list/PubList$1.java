package com.cydarex.qkliveInteract.ui.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;
import com.cydarex.qkliveInteract.ui.common.CommonLiveEnsurePop;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;

/**
 * Opens the tapped activity. Activities that have not started are blocked, live ones need
 * confirmation, and the rest open straight away.
 */
class PubList$1
        implements AdapterView.OnItemClickListener {
    final PubList pubList;

    PubList$1(PubList pubList) {
        this.pubList = pubList;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps whose position is past the end of activities are ignored.
        if ((pubList.activities == null) || (pubList.activities.size() <= position)) {
            return;
        }
        // The order of these checks matters: an activity with time left before its start only
        // shows a toast, even when getIsLive is 1.
        if (((ActivityResponse) pubList.activities.get(position)).getStartRemain() > 0L) {
            ToastUtil.show(pubList, "活动尚未开始");
        } else if (((ActivityResponse) pubList.activities.get(position)).getIsLive() == 1) {
            if (pubList.liveEnsurePop == null) {
                pubList.liveEnsurePop = new CommonLiveEnsurePop(pubList);
            }
            pubList.liveEnsurePop.fillData((ActivityResponse) pubList.activities.get(position));
            // 17 is Gravity.CENTER, the same placement the delete popup uses.
            pubList.liveEnsurePop.showAtLocation(pubList.rootView, 17, 0, 0);
        } else {
            Intent intent;
            if (AppPrefs.isLandscape(pubList)) {
                intent = new Intent(pubList, LiveActivity.class);
            } else {
                intent = new Intent(pubList, PortraintLiveActivity.class);
            }
            intent.putExtra("activityId", ((ActivityResponse) pubList.activities.get(position)).getId());
            intent.putExtra("stream_push", ((ActivityResponse) pubList.activities.get(position)).getUrlGroup().getPushUrl());
            intent.putExtra("islogo", ((ActivityResponse) pubList.activities.get(position)).getShowLiveLogo());
            intent.putExtra("endTime", ((ActivityResponse) pubList.activities.get(position)).getEndTime().getTime());
            // "type" = "pub" is set only on this direct path.
            intent.putExtra("type", "pub");
            pubList.startActivity(intent);
        }
    }
}
