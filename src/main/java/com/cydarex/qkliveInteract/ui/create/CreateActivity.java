/*
 * Lets the user create a live broadcast, or edit one when the launching intent carries type
 * "modify", by entering a title and picking start and end times. Taps on the time rows open the
 * shared TimePicker, whose onPick callback writes the formatted time into whichever field
 * pickTarget names. The complete button validates the form through check() and sends an
 * ActivityRequest through ActivityApi. The outcome arrives later as a bus event handled by
 * onCreate or onUpdate, which close the screen when the result code is "0". isModify, pickTarget
 * and title are set in the earlier steps and read by the later ones.
 */
package com.cydarex.qkliveInteract.ui.create;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarex.qkliveInteract.BaseActivity;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.ActivityRequest;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.timepicker.OnPickListener;
import com.cydarex.qkliveInteract.custom.timepicker.TimePicker;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;
import org.droidparts.util.Strings;

public class CreateActivity extends BaseActivity implements OnPickListener {
    @InjectView(id = R.id.et_titel, click = false)
    private EditText etTitel;
    /**
     * Views marked click = true are the ones whose taps reach onClick below. The title EditText
     * and the two time labels are not clickable.
     */
    @InjectView(id = R.id.ll_start_time, click = true)

    private LinearLayout llStart_time;
    @InjectView(id = R.id.tv_start_time, click = false)
    private TextView tvStart_time;
    @InjectView(id = R.id.ll_end_time, click = true)

    private LinearLayout llEnd_time;
    @InjectView(id = R.id.tv_end_time, click = false)
    private TextView tvEnd_time;


    @InjectView(id = R.id.tm_picker, click = false)
    private TimePicker tmPicker;

    @InjectView(id = R.id.btn_left, click = true)
    private ImageButton btnBack;

    @InjectView(id = R.id.btn_right, click = true)
    private TextView tvComplete;
    @InjectView(id = R.id.tv_title, click = true)
    private TextView tvTitle;
    @InjectView(id = R.id.tv_sure, click = true)
    private TextView tvSure;


    /**
     * These are the values for pickTarget, which stays 0 until a time row is tapped. Until then
     * the confirm button only hides the picker.
     */
    private final int MODE_START = 1;
    private final int MODE_END = 2;
    private Date pickedDate;
    private int pickTarget;
    /**
     * Holds the time of the last submission in milliseconds. It starts at 0, so the first tap on
     * complete is never throttled.
     */
    private long lastSubmitTime;
    private boolean isModify = false;
    /**
     * Holds the last time string produced by onPick, in the yyyy-MM-dd HH:mm:ss pattern. It stays
     * empty until the picker reports a date.
     */
    private String pickedTime = "";
    /**
     * Holds the trimmed title captured by check(). The request builders read this field, not the
     * EditText.
     */
    private String title = "";

    @Override
    public void onPreInject() {
        // Inflates the screen layout that holds the views bound by the @InjectView fields.
        LayoutInflater layoutInflater = getLayoutInflater();
        setContentView(layoutInflater.inflate(R.layout.activity_creat_live, null));
    }

    @Override
    protected void initContent() {
        tvComplete.setText("完成");
        tmPicker.setTimePickerListener(this);
        // Without a "type" extra neither branch runs, and the header keeps whatever text the
        // layout sets. Edit mode prefills the fields from the name, startTime and endTime extras,
        // which must already use the pattern that check() parses.
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("modify")) {
                isModify = true;
                tvTitle.setText("编辑直播");
                etTitel.setText(getIntent().getStringExtra("name"));
                tvStart_time.setText(getIntent().getStringExtra("startTime"));
                tvEnd_time.setText(getIntent().getStringExtra("endTime"));
            } else {
                tvTitle.setText("创建直播");
            }

        }

    }


    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            close();
        } else if (v == llStart_time) {
            StorageUtil.hideSoftInput(this, etTitel);
            // The start time can be changed when creating a broadcast, or when editing one whose
            // "remain" extra is positive. A missing extra reads as 0, so that edit is refused with
            // a toast.
            if (getIntent().getLongExtra("remain", 0) > 0 || !isModify) {
                pickTarget = MODE_START;
                // The picker opens on the time already in the field, or on the current time when
                // the field is empty.
                if (tvStart_time.getText() != null) {
                    if (!tvStart_time.getText().toString().equals("")) {
                        tmPicker.setTimeString(tvStart_time.getText().toString());

                    } else {
                        tmPicker.initCurrentTime();
                    }
                }

                tmPicker.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.show(this, "直播已开始，不能修改开始时间");
            }


        } else if (v == llEnd_time) {
            StorageUtil.hideSoftInput(this, etTitel);
            pickTarget = MODE_END;
            if (tvEnd_time.getText() != null) {
                if (!tvEnd_time.getText().toString().equals("")) {
                    tmPicker.setTimeString(tvEnd_time.getText().toString());

                } else {
                    tmPicker.initCurrentTime();
                }
            }
            tmPicker.setVisibility(View.VISIBLE);
        } else if (v == tvSure) {
            // onPick has normally filled the target field already. This step copies pickedTime
            // only when that field is still empty, then hides the picker.
            if (pickTarget == MODE_START) {
                if (tvStart_time.getText().equals("") || tvStart_time.getText() == null) {
                    tvStart_time.setText(pickedTime);
                }
            } else if (pickTarget == MODE_END) {
                if (tvEnd_time.getText().equals("") || tvEnd_time.getText() == null) {
                    tvEnd_time.setText(pickedTime);
                }
            }
            tmPicker.setVisibility(View.GONE);
        } else if (v == tvComplete) {
            // check() runs before the throttle test, so its validation toasts appear even on a
            // throttled tap. After a send at time t, a tap at t+3000 ms is ignored and a tap at
            // t+4000 ms sends again.
            if (check() && System.currentTimeMillis() - lastSubmitTime >= 4000) {
                lastSubmitTime = System.currentTimeMillis();
                if (isModify) {
                    ActivityRequest activityRequest = new ActivityRequest();
                    // Edits carry the broadcast id from the "id" extra. A missing extra gives 0.
                    activityRequest.setId(getIntent().getLongExtra("id", 0));
                    activityRequest.setName(title);
                    activityRequest.setStartTime(tvStart_time.getText().toString());
                    activityRequest.setEndTime(tvEnd_time.getText().toString());
                    ActivityApi.updateActivity(activityRequest);
                } else {
                    ActivityRequest activityRequest = new ActivityRequest();
                    activityRequest.setName(title);
                    activityRequest.setStartTime(tvStart_time.getText().toString());
                    activityRequest.setEndTime(tvEnd_time.getText().toString());
                    ActivityApi.createActivity(activityRequest);
                }
            }
        } else {
            L.w("unknown view,%s", v.toString());
        }
    }

    /**
     * Handles the result of createActivity. A transport failure shows the event tag, a result code
     * other than "0" shows the server message, and "0" closes the screen. A null payload is only
     * logged, which leaves the screen open.
     */
    @ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_CREATE")
    private void onCreate(String evtName, Object obj) {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        EventMessage eventMessage = (EventMessage) obj;
        if (eventMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(this, eventMessage.getTag());
        } else {
            Code code = (Code) eventMessage.getData();
            if (code == null) {
                L.i("code == null");
            } else {
                if (!"0".equals(code.getCode())) {
                    ToastUtil.show(this, code.getMsg());
                } else {

                    close();
                }
            }

        }
    }

    /**
     * Handles updateActivity the same way onCreate handles creation, except that success also
     * shows a confirmation toast before closing.
     */
    @ReceiveEvents(name = "ActivityService.EVT_ACTIVITY_UPDATE")
    private void onUpdate(String evtName, Object obj) {
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        EventMessage eventMessage = (EventMessage) obj;
        if (eventMessage.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(this, eventMessage.getTag());
        } else {
            Code code = (Code) eventMessage.getData();
            if (code == null) {
                L.i("code == null");
            } else {
                if (!"0".equals(code.getCode())) {
                    ToastUtil.show(this, code.getMsg());
                } else {

                    ToastUtil.show(this, "修改成功");
                    close();
                }
            }

        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, showing a toast for it.
     * It also stores the trimmed title for the request. The title must be 2 to 12 characters long
     * after trimming.
     */
    public boolean check() {
        boolean value = true;
        title = etTitel.getText().toString().trim();
        if (Strings.isEmpty(title)) {
            value = false;
            ToastUtil.show(this, "请输入标题");
        } else if (title.length() < 2) {
            value = false;
            ToastUtil.show(this, "活动标题不能少于2个字");
        } else if (title.length() > 12) {
            value = false;
            ToastUtil.show(this, "标题过长");
        } else if (tvStart_time.getText().equals("") || tvStart_time.getText() == null) {
            value = false;
            ToastUtil.show(this, "请选择开始时间");
        } else if (tvEnd_time.getText().equals("") || tvEnd_time.getText() == null) {
            value = false;
            ToastUtil.show(this, "请选择结束时间");
        } else {
            try {
                // Parses both labels with the same pattern that onPick writes. A parse failure
                // fails the check without showing a toast.
                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tvStart_time.getText().toString());
                Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tvEnd_time.getText().toString());
                // Only new broadcasts must start in the future, with 60 seconds of slack. A start
                // 30 seconds ago passes, and one 2 minutes ago fails.
                if (startDate.getTime() < System.currentTimeMillis() - 60000 && !isModify) {
                    value = false;
                    L.i("startDate.getTime():" + startDate.getTime());
                    ToastUtil.show(this, "开始时间必须大于当前时间");
                } else if ((endDate.getTime()) <= (startDate.getTime())) {
                    value = false;
                    ToastUtil.show(this, "结束时间必须大于开始时间");
                } else if (((endDate.getTime()) - (startDate.getTime())) / 1000 > 3 * 24 * 60 * 60) {
                    value = false;
                    ToastUtil.show(this, "活动持续时间需在3天之内");
                }

            } catch (ParseException e) {
                value = false;
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void onPick(Date date) {
        pickedDate = date;
        // Formats with the pattern that check() parses, so a picked value passes the parse step
        // during validation.
        pickedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pickedDate);


        if (pickTarget == MODE_START) {
            tvStart_time.setText(pickedTime);
        } else if (pickTarget == MODE_END) {
            tvEnd_time.setText(pickedTime);
        }
        L.i("start——timer:" + pickedTime);
    }


}
