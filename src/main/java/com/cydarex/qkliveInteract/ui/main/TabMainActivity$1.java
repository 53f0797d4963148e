package com.cydarex.qkliveInteract.ui.main;

import com.cydarex.qkliveInteract.AppSession;
import com.cydarex.qkliveInteract.api.UserApi;
import com.cydarex.qkliveInteract.util.StorageUtil;

/**
 * Background keep-alive task; token is the last keep-alive time captured when it was started.
 */
class TabMainActivity$1 implements Runnable
{
  final TabMainActivity activity;
  final long token;

  TabMainActivity$1(TabMainActivity activity, long token)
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
      // The interval is in seconds, so 30 sleeps 30000 ms; the first keep-alive goes out one
      // interval after the start.
      StorageUtil.sleep(1000 * AppSession.getInstance().getKeepaliveInterval());
      // A changed keep-alive time stops the loop, but only after the current sleep has finished.
      if (AppSession.getInstance().getLastKeepAliveTime() != this.token) {
        return;
      }
      UserApi.keepAlive();
    }
  }
}
