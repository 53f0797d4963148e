/*
 * Runs the main tab screen, which keeps the session alive in the background, sets up the shared
 * OSS upload client and listens for SDK messages. initView starts a KeepAliveTask on the
 * TaskExecutor, asks OssApi for OSS info and creates the LiveMsgHandler. The OSS reply comes back
 * as an event to onGetOssRes, which builds QKApplication.ossClient from the returned STS
 * credentials. The handler is registered with ClientSdk in onResume and removed in onPause. The
 * keep-alive loop stops once AppSession reports a keep-alive time different from the one it
 * captured at start.
 */
package com.cydarex.qkliveInteract.ui.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.BaseActivity2;
import com.cydarex.qkliveInteract.QKApplication;
import com.cydarex.qkliveInteract.AccountManager;
import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.api.OssApi;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;
import com.cydarex.qkliveInteract.event.EventMessage;
import com.cydarex.qkliveInteract.ui.MainT2Activity;
import com.cydarex.qkliveInteract.ui.theme.live.LiveFragment;
import com.cydarex.qkliveInteract.util.AppPrefs;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.cydarex.qkliveInteract.util.TaskExecutor;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectFragment;
import org.droidparts.util.L;

public class TabMainActivity extends BaseActivity2 {
    @InjectFragment(id = R.id.fm_theme_live)
    private LiveFragment fmTheme_live;

    private LiveMsgHandler msgHandler;

    @Override
    public void onPreInject() {
        // The content view is set in the pre-injection hook so that the fragment id named by the
        // @InjectFragment field already exists when injection runs.
        View view = getLayoutInflater().inflate(R.layout.activity_tabmain, null);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
    }

    OssRes ossRes;
    @Override
    protected void initView() {
        startKeepAlive();

        // The reply is not returned here; it arrives later as the LocalOssService.EVT_GET_OSS
        // event handled by onGetOssRes.
        OssApi.fetchOssInfo();
        msgHandler = new LiveMsgHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String appkey = AppSession.getInstance().getAppKey();

        AppPrefs.init(this);

        // Debug builds use a fixed key in place of the session's app key.
        ClientSdk.setAppKey(QKApplication.debugEnabled ? "YOUR_TEST_APP_KEY" : appkey );

        // This registration is paired with the removal in onPause, so the handler does not stay
        // registered while the activity is paused.
        ClientSdk.addMsgListener(msgHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientSdk.removeMsgListener(msgHandler);
    }



    private void startKeepAlive() {
        // The captured keep-alive time acts as this task's token; once AppSession reports any
        // other value, the task ends.
        final long token = AppSession.getInstance().getLastKeepAliveTime();
        TaskExecutor.getInstance().execute(new KeepAliveTask(this, token));
    }

    @Override
    public void goLoginOut() {
        AccountManager.getInstance().logout();
        AppPrefs.clearLoginInfo(TabMainActivity.this);
        AppSession.getInstance().resetKeepAlive();
        AppSession.getInstance().setSession("");
        AppSession.getInstance().setId(0L);
        startActivity(new Intent(TabMainActivity.this, MainT2Activity.class));
    }

    @ReceiveEvents(name = "LocalOssService.EVT_GET_OSS")
    private void onGetOssRes(String key, Object value) {

        EventMessage event = (EventMessage) value;

        // For a failed HTTP response, the event tag is the text shown to the user.
        if (event.getMessage().equals("HTTP_RESPONSE_FAIL")) {
            ToastUtil.show(this, event.getTag());

        } else {
            Code res = (Code) event.getData();

            if (res == null) {
                L.i("code == null");
                return;
            }

            // Only code "0" counts as success. Calling equals on the literal also covers a null
            // code, which goes to the error toast.
            if (!"0".equals(res.getCode())) {
                ToastUtil.show(this, res.getMsg());
                return;
            }


            ossRes = (OssRes) res.getValue();
            // The OSS info is kept both in this activity's field and in AppSession.
            AppSession.getInstance().setOssRes((OssRes) res.getValue());

            String endpoint = ossRes.getEndpoint();

            OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossRes.getAccessKeyId(), ossRes.getAccessKeySecret(), ossRes.getSecurityToken());

            // configuration of the OSS client
            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are 15 * 1000 = 15000 ms; at most 5 concurrent requests and 2 retries
            // on error.
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConcurrentRequest(5);
            conf.setMaxErrorRetry(2);

            // Every successful event replaces the application-wide client with one built from the
            // newest credentials.
            QKApplication.ossClient = new OSSClient (getApplicationContext(), endpoint, credentialProvider, conf);
        }
    }

    static class LiveMsgHandler extends Handler
    {
      final TabMainActivity activity;

      LiveMsgHandler(TabMainActivity activity)
      {
        super();
        this.activity = activity;
      }

      @Override
      public void handleMessage(Message message)
      {
        switch (message.what)
        {
        // result of the app key check
        case 9999004:
          L.w("called");
          // arg1 0 marks the key as valid; -1 and -2 each show their own failure toast, and any
          // other non-zero value shows the generic one.
          if (message.arg1 != 0)
          {
            if (message.arg1 == -1)
            {
              ToastUtil.show(this.activity.getApplicationContext(), this.activity.getString(R.string.appkey_check_net_failed));
              break;
            }
            if (message.arg1 == -2)
            {
              ToastUtil.show(this.activity.getApplicationContext(), this.activity.getString(R.string.appkey_check_server_failed));
              break;
            }
            ToastUtil.show(this.activity.getApplicationContext(), this.activity.getString(R.string.appkey_check_other));
            break;
          }
          AppSession.getInstance().setValidLiveKey(true);
          break;
        default:
          break;
        }
      }
    }

    static class KeepAliveTask implements Runnable
    {
      final TabMainActivity activity;
      final long token;

      KeepAliveTask(TabMainActivity activity, long token)
      {
        this.activity = activity;
        this.token = token;
      }

      // keep-alive loop; ends once the session's keep-alive time has changed
      @Override
      public void run()
      {
        while (true)
        {
          // Sleeps for the interval in seconds, for example 30 -> 30000 ms. The token is checked
          // after waking, so a change made during the sleep ends the loop before another keepAlive
          // call.
          StorageUtil.sleep(1000 * AppSession.getInstance().getKeepaliveInterval());
          if (AppSession.getInstance().getLastKeepAliveTime() != this.token) {
            return;
          }
          UserApi.keepAlive();
        }
      }
    }
}
