/*
 * Shows the user's live events as a paged list that grows on pull-up and resets on pull-down.
 * Requests go out through ActivityApi.listActivities with a page number. The answer arrives later
 * as an ActivityService.EVT_ACTIVITY_LIST bus event, whose handler merges the page into the shared
 * activities list and hands that list to the adapter. Resume, pull-down, retry and a successful
 * delete each request page 1. A tap opens a live screen or a confirmation popup, and a long press
 * opens an edit popup and records selectedPosition, which the later share event reads.
 */
package com.cydarex.qkliveInteract.ui.list;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.cydarex.qkliveInteract.BaseActivity2;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.ActivityResponse;
import com.cydarex.qkliveInteract.bean.Page;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.custom.QKListView;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;
import com.cydarex.qkliveInteract.ui.common.CommomDeletePop;
import com.cydarex.qkliveInteract.ui.common.CommonEdit;
import com.cydarex.qkliveInteract.ui.common.CommonLiveEnsurePop;
import com.cydarex.qkliveInteract.ui.common.CommonSharePupwindow;
import com.cydarex.qkliveInteract.ui.common.LoadingUI;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;

/**
 * One instance serves as the list's refresh listener for both pull directions and as the loading
 * view's retry callback, as wired in initView.
 */
public class PubList extends BaseActivity2 implements OnRefreshListener2<ListView>, LoadingUI.OnLoadingRefresh{
    @InjectView(id = R.id.lv_qklist)
    private QKListView lvQklist;
    @InjectView(id = R.id.btn_setting, click = true)
    private ImageButton btnSetting;
    @InjectView(id = R.id.tv_ks)
    private TextView tvKs;
    @InjectView(id = R.id.loading_ui)
    private LoadingUI loadingUI;
    /**
     * Last page the server returned with a success code; onPullUpToRefresh compares its index with
     * its total to decide whether another page exists.
     */
    private Page<ActivityResponse> page = new Page<>();
    /**
     * Rows of every page loaded since the last page-1 answer, in arrival order. It is
     * package-private so the static listeners below can read it, and their positions index into
     * it.
     */
    List<ActivityResponse> activities = new ArrayList<>();
    private LiveListAdapter liveListAdapter;

    public static final String EVT_DELETE_POP = "PubList.EVT_DELETE";
    private CommomDeletePop deletePop;

    CommonEdit commonEdit;
    View rootView;
    CommonLiveEnsurePop liveEnsurePop;
    private CommonSharePupwindow sharePop;
    public static final String EVT_LIVE_ENSURE = "PubList.EVT_LIVE_ENSURE";
    public static final String EVT_LIVE_CODE_ENSURE = "PubList.EVT_LIVE_CODE_ENSURE";

    /**
     * Row of the last long press that actually opened the edit popup; onCallShare reads it to pick
     * the URL to share.
     */
    int selectedPosition;

    @Override
    public void onPreInject() {
        // Inflated with no parent and kept as the anchor every popup is shown over. The content
        // view is set here, before injection, so the @InjectView ids are found in this layout.
        rootView = getLayoutInflater().inflate(R.layout.activity_live_list,null);
        setContentView(rootView);
    }

    @Override
    protected void initView() {
        liveListAdapter = new LiveListAdapter(this);

        // Mode.BOTH enables both pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        lvQklist.setupRefresh(this,Mode.BOTH, this);
        lvQklist.setAdapter(liveListAdapter);
        loadingUI.setOnLoadingRefresh(this);

        lvQklist.setOnItemClickListener(new ItemClickListener(this));

        // The long-click listener goes on the inner ListView from getRefreshableView, while the
        // item-click listener is set through the wrapper.
        lvQklist.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener(this));
    }
    @Override
    protected void onResume() {
        // Runs on every return to this screen, such as back from a live or settings screen. Asking
        // for page 1 makes the answer replace the list, which drops any appended pages.
        super.onResume();
        // 刷新直播列表
        ActivityApi.listActivities(1);
    }

    /**
     * 分享回调
     */
    @ReceiveEvents(name = "CommonEvent.EVT_CALL_SHARE")
    private void onCallShare(String evt ,Object data){
        // CommonEdit posts no payload: the event shared is the one long-pressed last.
        if(sharePop == null){
            sharePop = new CommonSharePupwindow(this);
        }
        // The URL comes from the row stored by the long press, not from the event.
        sharePop.fillData(activities.get(selectedPosition).getUrlGroup().getPlayUrl());
        sharePop.showAtLocation(rootView, Gravity.CENTER,0,0);
    }

    /**
     * 获取直播列表
     */
    @ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_LIST")
    private void onAcList(String evt ,Object data){
        EventMessage msg = (EventMessage) data;
        // HTTP_RESPONSE_FAIL marks a failed request, and its tag holds the text to show. The
        // loading view then switches to its fail state, from which onRefreshTry asks again.
        if (msg.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(this, msg.getTag());
            loadingUI.loadingResult("fail");
        }else{
            Code<Page<ActivityResponse>> code = (Code<Page<ActivityResponse>>) msg.getData();
            if (code == null) {
                L.i("code == null");
                return;
            } else if (!"0".equals(code.getCode())) {
                ToastUtil.show(this, code.getMsg());
                // A refused answer changes no data, so the pull that asked for it is ended here.
                lvQklist.onRefreshComplete();
            } else {
                if(code.getValue()==null){
                    L.i("Page == null");
                    return;
                }
                // page is replaced before its data is checked, so a later pull-up uses this index
                // and total even when the data is null.
                page = code.getValue();
                if(page.getData() == null) {
                    L.i("mPage.getData() == null ");
                    return;
                }
                // Page 1 replaces the rows and any other page appends to them. For example, page 1
                // with 10 rows followed by page 2 with 10 rows leaves 20.
                if (page.getPageIndex() == 1) {
                    activities.clear();
                }
                activities.addAll(page.getData());
                // Checked after merging, so the empty hint appears only when no loaded page has
                // any rows.
                if (activities.isEmpty()) {
                    tvKs.setVisibility(View.VISIBLE);
                    tvKs.setText("您还没有创建直播，速去创建吧~");
                } else {
                    tvKs.setVisibility(View.GONE);
                }
                liveListAdapter.refreshData(activities);
                loadingUI.loadingResult("ok");
            }
        }
    }

    @ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_DELETE")
    private void onDelete(String evt ,Object data){
        EventMessage msg = (EventMessage) data;
        if (msg.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(this, msg.getTag());
        }else{
            Code code = (Code) msg.getData();
            if (code == null) {
                L.i("code == null");
                return;
            } else if (!"0".equals(code.getCode())) {
                ToastUtil.show(this, code.getMsg());
            } else {
                // A successful delete asks for page 1, so the answer replaces the whole list.
                ActivityApi.listActivities(1);
            }
        }
    }

    @ReceiveEvents(name = EVT_DELETE_POP)
    private void onDeletePop(String evt ,Object data){
        EventMessage msg = (EventMessage) data;
        // The payload must be a boxed Long holding the id of the event to delete; the cast unboxes
        // it.
        long activityId = (Long) msg.getData();
        if(deletePop == null){
            deletePop = new CommomDeletePop(this);
        }
        // The popup is built once and reused, and fillData sets the id for this showing.
        deletePop.fillData(activityId);
        deletePop.showAtLocation(rootView, Gravity.CENTER,0,0);
    }

    @ReceiveEvents(name = EVT_LIVE_ENSURE)
    private void onLiveEnsure(String evt ,Object data){
        EventMessage msg = (EventMessage) data;
        // The response must have a URL group and an end time, since both are dereferenced. Unlike
        // a direct tap in ItemClickListener, no "type" extra is added here.
        ActivityResponse response = (ActivityResponse) msg.getData();
        Intent intent;
        // The orientation preference picks the landscape or the portrait live screen, the same
        // choice a direct tap makes.
        if(AppPrefs.isLandscape(PubList.this)){
            intent = new Intent(PubList.this,LiveActivity.class);
        }else{
            intent = new Intent(PubList.this,PortraintLiveActivity.class);
        }
        intent.putExtra("activityId",response.getId());
        intent.putExtra("stream_push", response.getUrlGroup().getPushUrl());
        intent.putExtra("islogo", response.getShowLiveLogo());
        intent.putExtra("endTime",response.getEndTime().getTime());
        PubList.this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive here because btnSetting is injected with click = true.
        if(v == btnSetting){
            startActivity(new Intent(PubList.this,   SettingActivity.class));
        }else{
            L.w("unknown view,%s",v.toString());
        }
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> view) {
        // pull down
        ActivityApi.listActivities(1);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> view) {
        // pull up
        if (page.getPageIndex() < page.getPageTotal()) {
            // For example, on page 2 of 3 this asks for page 3, while on page 3 of 3 the else
            // branch runs.
            ActivityApi.listActivities(page.getPageIndex() + 1);
        } else {
            // The last page is shown: nothing loads, so no data change ends this refresh. It ends
            // once the pull has been handled, or the list would stay loading and refuse new pulls.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.onRefreshComplete();
                }
            });
        }
    }

    // 从网络异常中恢复重新加载接口
    @Override
    public void onRefreshTry() {
        ActivityApi.listActivities(1);
    }

    /**
     * Static and holding the activity explicitly, it reads the activity's package-private fields
     * through that reference.
     */
    static class ItemClickListener
            implements AdapterView.OnItemClickListener {
        final PubList pubList;

        ItemClickListener(PubList pubList) {
            this.pubList = pubList;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Returns without action for a position with no loaded row.
            if ((pubList.activities == null) || (pubList.activities.size() <= position)) {
                return;
            }
            // The order of checks matters. An event that has not started yet (startRemain above
            // zero) only shows a toast, even if it is marked live. A live one (isLive 1) asks for
            // confirmation in a popup. Any other event opens the live screen at once, with type
            // "pub".
            if (pubList.activities.get(position).getStartRemain() > 0L) {
                ToastUtil.show(pubList, "活动尚未开始");
            } else if (pubList.activities.get(position).getIsLive() == 1) {
                if (pubList.liveEnsurePop == null) {
                    pubList.liveEnsurePop = new CommonLiveEnsurePop(pubList);
                }
                // The popup is built once and reused, and fillData sets the row for this showing.
                pubList.liveEnsurePop.fillData(pubList.activities.get(position));
                // The same placement the delete popup uses.
                pubList.liveEnsurePop.showAtLocation(pubList.rootView, Gravity.CENTER, 0, 0);
            } else {
                Intent intent;
                if (AppPrefs.isLandscape(pubList)) {
                    intent = new Intent(pubList, LiveActivity.class);
                } else {
                    intent = new Intent(pubList, PortraintLiveActivity.class);
                }
                // Passes the event id, push URL, logo flag and end time as extras, the same set
                // onLiveEnsure sends.
                intent.putExtra("activityId", pubList.activities.get(position).getId());
                intent.putExtra("stream_push", pubList.activities.get(position).getUrlGroup().getPushUrl());
                intent.putExtra("islogo", pubList.activities.get(position).getShowLiveLogo());
                intent.putExtra("endTime", pubList.activities.get(position).getEndTime().getTime());
                intent.putExtra("type", "pub");
                pubList.startActivity(intent);
            }
        }
    }

    static class ItemLongClickListener
            implements AdapterView.OnItemLongClickListener {
        final PubList pubList;

        ItemLongClickListener(PubList pubList) {
            this.pubList = pubList;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (pubList.commonEdit == null) {
                pubList.commonEdit = new CommonEdit(pubList);
            }
            // A new formatter per long press renders both times as yyyy-MM-dd HH:mm:ss for the
            // edit popup.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime = dateFormat.format(pubList.activities.get(position).getStartTime());
            String endTime = dateFormat.format(pubList.activities.get(position).getEndTime());
            String name = pubList.activities.get(position).getName();
            if ((startTime != null) && (endTime != null) && (name != null)) {
                // selectedPosition changes only when the popup is shown, so a press that ends in
                // the toast keeps the earlier row for sharing.
                pubList.selectedPosition = position;
                pubList.commonEdit.fillData(
                        pubList.activities.get(position).getId(),
                        pubList.activities.get(position).getStartRemain(),
                        startTime, endTime, name);
                pubList.commonEdit.showAtLocation(pubList.rootView, Gravity.CENTER, 0, 0);
            } else {
                ToastUtil.show(pubList, "获取直播数据失败");
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    }
}
