package com.cydarex.qkliveInteract.ui.main;

import android.os.Handler;
import android.os.Message;

import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.util.ToastUtil;

import org.droidparts.util.L;

/**
 * Handler created in initView, so it runs on the thread that built the activity.
 */
class TabMainActivity$LiveMsgHandler extends Handler
{
  final TabMainActivity activity;

  TabMainActivity$LiveMsgHandler(TabMainActivity activity)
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
      // arg1 0 marks the key valid; -1 and -2 report network and server failures; any other value
      // gets the generic message.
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
      // Only a zero result sets the valid-key flag.
      AppSession.getInstance().setValidLiveKey(true);
      break;
    default:
      break;
    }
  }
}
