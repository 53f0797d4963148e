/*
 * Lists the logged-in user's recorded files with an upload state per row, and lets a long press
 * retry or delete one. initContent reads the rows from UploadHelper's table, then registers a
 * Handler with MessageBus, which onDestroy removes. Upload notices either patch one row in place,
 * found by file path, or reread the whole table. The popup's retry and delete events come back
 * with a row index and also end in a reread. The files field is the single list that the adapter,
 * the handler and the events all read.
 */
package com.cydarex.qkliveInteract.ui.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cydarex.qkliveInteract.AppConfig;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.custom.SlipSwitch3;
import com.cydarex.qkliveInteract.custom.SlipSwitch3Listener;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.ui.common.CommomReloadupFile;
import com.cydarex.qkliveInteract.ui.common.CommomWifiTip;
import com.cydarex.qkliveInteract.ui.common.CommonEvent;
import com.cydarex.qkliveInteract.upload.UploadHelper;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.util.ArrayList;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;

/**
 * The logged-in user's recorded files and their uploads. Opening the screen queues every file not
 * yet uploaded; MessageBus upload notices keep the rows up to date while it is shown.
 */
public class RecordManagerActivity extends BaseActivity {
    /**
     * Type of recorded files in the upload table, as written by UploadHelper.addUploadFile.
     */
    private static final String RECORD_FILE_TYPE = "2";

    @InjectView(id = R.id.record_manager_back, click = true)
    private ImageButton btnBack;
    @InjectView(id = R.id.record_manager_title)
    private TextView tvTitle;
    @InjectView(id = R.id.record_manager_wifi_switch)
    SlipSwitch3 slWifiOnly;
    @InjectView(id = R.id.record_manager_list)
    private ListView lvFiles;
    @InjectView(id = R.id.record_manager_empty)
    private TextView tvEmpty;

    /**
     * Replaced, not edited, on every reload; RecordAdapter reads this field on each call, so it
     * always shows the current list.
     */
    ArrayList<FileInfoStatus> files = new ArrayList<FileInfoStatus>();
    private RecordAdapter adapter;
    private UploadMsgHandler uploadHandler;
    private CommomWifiTip wifiTip;
    private CommomReloadupFile reloadPopup;
    /**
     * Set once in initContent and used as the owner key for every read of the upload table.
     */
    private String userId;

    /**
     * Uploads need ready storage, and with the wifi-only setting on, a connected wifi network.
     * Called from the upload threads.
     */
    public static boolean isCanUpLoad() {
        // Storage is checked first: without it nothing uploads, whatever the network.
        if (!AppConfig.sdCardReady) {
            return false;
        }
        Context context = QKApplication.getAppContext();
        if (AppPrefs.isWifiUploadOnly(context)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // With wifi-only on, mobile data or no connection gives false; an active wifi network
            // that is not yet connected also gives false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
        // With wifi-only off, any network or none is accepted here.
        return true;
    }

    @Override
    public void onPreInject() {
        setContentView(getLayoutInflater().inflate(R.layout.record_manager_activity, null));
    }

    @Override
    protected void initContent() {
        tvTitle.setText(R.string.record_manager_title);
        // The session id as a string, the form the UploadHelper calls take here.
        userId = String.valueOf(AppSession.getInstance().getId());

        // Shows the stored setting before the listener is attached.
        slWifiOnly.setSwitchState(AppPrefs.isWifiUploadOnly(this));
        // SlipSwitch3 stores the setting itself when switched on; a click while on asks through
        // CommomWifiTip, and EVT_UPLOAD_WIFI_CLOSE switches it off.
        slWifiOnly.setOnSwitchListener(new WifiSwitchListener());

        adapter = new RecordAdapter(this);
        lvFiles.setAdapter(adapter);
        // Only long presses are handled; a plain click on a row does nothing.
        lvFiles.setOnItemLongClickListener(new RecordLongClickListener(this));

        // true queues every file whose upload has not finished.
        files = UploadHelper.loadUploadFiles(userId, RECORD_FILE_TYPE, true);
        showFiles();

        uploadHandler = new UploadMsgHandler(this);
        // Registered only after files and the adapter exist, since handleMessage uses both;
        // onDestroy unregisters it.
        MessageBus.getInstance().addHandler(uploadHandler);
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().removeHandler(uploadHandler);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            close();
        }
    }

    /**
     * Rereads the rows from the upload table, which the upload threads keep current.
     */
    final void reloadFiles() {
        // false rereads without queueing, so notices and retries never requeue the whole list.
        files = UploadHelper.loadUploadFiles(userId, RECORD_FILE_TYPE, false);
        showFiles();
    }

    private void showFiles() {
        tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter reads activity.files live, so notifying is enough after files is replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan by exact path; returns the first match, or null when the file is not in the
     * current list.
     */
    final FileInfoStatus findByPath(String filePath) {
        for (FileInfoStatus info : files) {
            if (info.getFilePath().equals(filePath)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Status 0 waits, 1 is queued or uploading, 2 and 3 are stored and wait for the server's
     * confirmation, 4 is done.
     */
    final String stateText(FileInfoStatus info) {
        switch (info.getStatus()) {
            case 0:
                return getString(R.string.record_manager_state_waiting);
            case 1:
                // The percent is truncated for display: 66.7 shows as 66.
                return getString(R.string.record_manager_state_uploading, (int) info.getPercent());
            case 2:
            case 3:
                return getString(R.string.record_manager_state_confirming);
            // Status 4 and any value not listed above show as done.
            default:
                return getString(R.string.record_manager_state_done);
        }
    }

    @ReceiveEvents(name = CommonEvent.EVT_UPLOAD_WIFITIP_SHOW)
    private void onWifiTipShow(String event) {
        // One tip popup is created lazily and reused for later shows.
        if (wifiTip == null) {
            wifiTip = new CommomWifiTip(this);
        }
        wifiTip.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    @ReceiveEvents(name = CommonEvent.EVT_UPLOAD_WIFI_CLOSE)
    private void onWifiClose(String event) {
        // Updates the view and the stored setting together, so isCanUpLoad sees false right away.
        slWifiOnly.turnOff();
        AppPrefs.setWifiUploadOnly(this, false);
    }

    @ReceiveEvents(name = CommonEvent.EVT_UPLOAD_RELOAD)
    private void onReload(String event, Object data) {
        // The event's Integer data is read as an index into the current files list.
        int position = (Integer) ((EventMessage) data).getData();
        ArrayList<FileInfoStatus> selected = new ArrayList<FileInfoStatus>();
        selected.add(files.get(position));
        // Resets just the one file, then rereads the table to show its new state.
        UploadHelper.resetUploadStatus(selected);
        reloadFiles();
    }

    @ReceiveEvents(name = CommonEvent.EVT_UPLOAD_DELETE_FILE)
    private void onDelete(String event, Object data) {
        int position = (Integer) ((EventMessage) data).getData();
        ArrayList<FileInfoStatus> selected = new ArrayList<FileInfoStatus>();
        selected.add(files.get(position));
        // Deletes the one file's upload entry through UploadHelper, then rereads the table.
        UploadHelper.deleteUploadFiles(selected);
        reloadFiles();
    }

    final void showReloadPopup(int position) {
        if (reloadPopup == null) {
            reloadPopup = new CommomReloadupFile(this);
        }
        // The same popup is refilled with the pressed row's index each time it opens.
        reloadPopup.fillData(position);
        reloadPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Empty: SlipSwitch3 changes and stores the state itself.
     */
    private static class WifiSwitchListener implements SlipSwitch3Listener {
        @Override
        public void onSwitched(View v, boolean isSwitchOn) {
        }
    }

    private static class RecordLongClickListener implements AdapterView.OnItemLongClickListener {
        final RecordManagerActivity activity;

        RecordLongClickListener(RecordManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            activity.showReloadPopup(position);
            // true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * Upload notices from UploadNotifier, dispatched by MessageBus on this activity's thread.
     */
    private static class UploadMsgHandler extends Handler {
        /**
         * Holds the activity directly; it is registered only between initContent and onDestroy.
         */
        final RecordManagerActivity activity;

        UploadMsgHandler(RecordManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                // 100 means the file has started; it is marked uploading at whatever percent it
                // had.
                case 100: {
                    FileInfoStatus info = activity.findByPath(data.getString("filePath"));
                    if (info != null) {
                        info.setStatus(1);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 101: {
                    FileInfoStatus info = activity.findByPath(data.getString("filePath"));
                    long total = data.getLong("blockNum");
                    // A blockNum of 0 is skipped so the percent is never a division by zero.
                    // Example: blockNo 3 of blockNum 4 gives 75.0, and the row shows 75.
                    if (info != null && total > 0) {
                        info.setStatus(1);
                        info.setPercent(data.getLong("blockNo") * 100.0 / total);
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 102:
                case 103:
                case 201:
                    // These codes reread the whole table instead of patching one row.
                    activity.reloadFiles();
                    break;
                case 200:
                    // 200 only reports a failed login, when its code is not "0"; rows are left as
                    // they are.
                    if (!"0".equals(data.getString("code"))) {
                        ToastUtil.show(activity, activity.getString(R.string.record_manager_login_failed));
                    }
                    break;
            }
        }
    }

    /**
     * Row views are reused through convertView and refilled each time; item ids are just
     * positions.
     */
    private static class RecordAdapter extends BaseAdapter {
        final RecordManagerActivity activity;

        RecordAdapter(RecordManagerActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.files.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.record_manager_item, parent, false);
            }
            FileInfoStatus info = activity.files.get(position);
            ((TextView) view.findViewById(R.id.record_manager_item_name)).setText(info.getFileName());
            ((TextView) view.findViewById(R.id.record_manager_item_size)).setText(info.getFileLength());
            ((TextView) view.findViewById(R.id.record_manager_item_state)).setText(activity.stateText(info));
            return view;
        }
    }
}
