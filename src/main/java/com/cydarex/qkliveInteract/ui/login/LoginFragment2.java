/*
 * Live-code entry page, the second page of the LoginTwo pager. The button sends the typed code to
 * ActivityApi.queryLiveCode and onQueryLiveCode handles the answer. Errors are toasted, a response
 * with isLive 1 is shown in a popup, and any other response opens the live screen directly.
 * onLiveCodeEnsure opens the same live screen from a response carried by the EVT_LIVE_CODE_ENSURE
 * event. Both handlers fire only while the fragment is resumed, through the base class's bus
 * registration.
 */
package com.cydarex.qkliveInteract.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.ActivityApi;
import com.cydarex.qkliveInteract.bean.LiveCodeResponse;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.custom.CustomEditText;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.common.CommonLiveCodePop;
import com.cydarex.qkliveInteract.ui.live.LiveActivity;
import com.cydarex.qkliveInteract.ui.live.PortraintLiveActivity;
import com.cydarex.qkliveInteract.ui.setting.SettingActivity;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.util.L;

public class LoginFragment2 extends BaseLoginFragment {
    private ImageButton settingButton;
    private Button liveCodeButton;
    private CustomEditText liveCodeInput;
    /**
     * Host cast in onCreateView; the fragment must be hosted by LoginTwo or the cast throws.
     */
    private LoginTwo loginActivity;
    /**
     * Holds the intent built in onQueryLiveCode; onLiveCodeEnsure builds a local one instead.
     */
    private Intent intent;

    /**
     * Name of the event onLiveCodeEnsure listens for. It is public, so code outside this class can
     * refer to it.
     */
    public static final String EVT_LIVE_CODE_ENSURE = "PubList.EVT_LIVE_CODE_ENSURE";

    //直播码查询后，询问直播码信息的popwindow
    private CommonLiveCodePop liveCodePop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login_livecode, container, false);
        settingButton = (ImageButton) view.findViewById(R.id.ib_setting);
        liveCodeButton = (Button) view.findViewById(R.id.btn_live_code);
        liveCodeInput = (CustomEditText) view.findViewById(R.id.edt_live_code);
        settingButton.setOnClickListener(this);
        liveCodeButton.setOnClickListener(this);
        loginActivity = (LoginTwo) getActivity();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View view) {
        if (view == settingButton) {
            Intent intent = new Intent(loginActivity, SettingActivity.class);
            intent.putExtra("isLogin", true);
            startActivity(intent);
        } else if (view == liveCodeButton) {
            // The text is sent as typed, with no trimming or empty check, unlike the fields in
            // LoginFragment1.
            ActivityApi.queryLiveCode(liveCodeInput.getText().toString());
        }
    }

    /**
     * A failed HTTP response toasts its tag and a null Code only logs. A code other than "0"
     * toasts the server message, and a "0" code with no value toasts an invalid-code prompt.
     * Otherwise the response's isLive value picks between the popup and opening the live screen.
     */
    @ReceiveEvents(name = "EVT_ACTIVITY_LIVE_CODE")
    private void onQueryLiveCode(String event, Object data) {
        EventMessage em = (EventMessage) data;
        if (em.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(loginActivity, em.getTag());
        } else {
            Code code = (Code) em.getData();
            if (code == null) {
                L.i("code == null");
            } else if (!"0".equals(code.getCode())) {
                ToastUtil.show(loginActivity, code.getMsg());
            } else {
                LiveCodeResponse liveCodeResponse = (LiveCodeResponse) code.getValue();
                if (liveCodeResponse == null) {
                    ToastUtil.show(loginActivity, "请输入有效的直播码");
                } else {
                    final LiveCodeResponse response = (LiveCodeResponse) code.getValue();
                    if (response.getIsLive() == 1) {
                        // The popup is created on first use and reused, refilled with each new
                        // response.
                        if (liveCodePop == null) {
                            liveCodePop = new CommonLiveCodePop(loginActivity);
                        }
                        liveCodePop.fillData(response);
                        // The input only supplies the window to show in; the popup is centred
                        // there with no offset.
                        liveCodePop.showAtLocation(liveCodeInput, Gravity.CENTER, 0, 0);
                    } else {
                        // The session id is set to the member id before the live screen starts;
                        // onLiveCodeEnsure does not set it.
                        AppSession.getInstance().setId(response.getMemberId());
                        // The orientation pref picks LiveActivity for landscape, otherwise
                        // PortraintLiveActivity.
                        if (AppPrefs.isLandscape(loginActivity)) {
                            intent = new Intent(loginActivity, LiveActivity.class);
                        } else {
                            intent = new Intent(loginActivity, PortraintLiveActivity.class);
                        }
                        intent.putExtra("activityId", response.getId());
                        intent.putExtra("islogo", response.getShowLiveLogo());
                        // Times are passed as the longs from getTime(). End time, start time and
                        // URL group must be non-null, or building the intent throws.
                        intent.putExtra("endTime", response.getEndTime().getTime());
                        intent.putExtra("startTime", response.getStartTime().getTime());
                        intent.putExtra("liveName", response.getName());
                        intent.putExtra("stream_push", response.getUrlGroup().getPushUrl());
                        // These extras match those set in onLiveCodeEnsure, so the live screen
                        // gets the same keys on both paths.
                        intent.putExtra("liveCode", true);

                        // logoInfo goes into a Bundle through putSerializable, so its type must be
                        // Serializable.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("logoInfo", response.getLogoInfo());
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Builds the same intent as the direct path in onQueryLiveCode from the event's data, which
     * must be an EventMessage holding a LiveCodeResponse.
     */
    @ReceiveEvents(name = EVT_LIVE_CODE_ENSURE)
    private void onLiveCodeEnsure(String event, Object data) {
        EventMessage em = (EventMessage) data;
        final LiveCodeResponse response = (LiveCodeResponse) em.getData();
        Intent intent;
        if (AppPrefs.isLandscape(loginActivity)) {
            intent = new Intent(loginActivity, LiveActivity.class);
        } else {
            intent = new Intent(loginActivity, PortraintLiveActivity.class);
        }
        intent.putExtra("activityId", response.getId());
        intent.putExtra("islogo", response.getShowLiveLogo());
        intent.putExtra("endTime", response.getEndTime().getTime());
        intent.putExtra("startTime", response.getStartTime().getTime());
        intent.putExtra("liveName", response.getName());
        intent.putExtra("stream_push", response.getUrlGroup().getPushUrl());
        intent.putExtra("liveCode", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("logoInfo", response.getLogoInfo());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
