/*
 * Static front of the SDK. init stores the application Context and the log level. setAppKey checks
 * a key on a new thread, and the speed and quality getters read from the native layer. Messages
 * from here and from LiveContext all go through sendMessage, which posts one separate Message to
 * each listener Handler, so every registered thread receives its own copy of each result.
 */
package com.cydarex.clientsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydarex.clientsdk.api.PushListApi;
import com.cydarex.clientsdk.bean.Result;
import com.cydarex.clientsdk.jni.CydarexLiveJni;
import com.cydarex.clientsdk.util.ContextHolder;
import com.cydarex.clientsdk.util.SdkLog;
import com.cydarex.clientsdk.util.SystemUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry of the client SDK. Its messages (what 9999001-9999007) are sent to every Handler added
 * with addMsgListener and handled on that Handler's thread.
 */
public final class ClientSdk
{
	/** arg1: 0 the key is valid, -1 network failure, -2 unreadable answer, else the server's code */
	public static final int MSG_APP_KEY_CHECKED = 9999004;

	private static final String VERSION = "1.0.0";
	/**
	 * CopyOnWriteArrayList lets sendMessage iterate on the worker thread while listeners are added
	 * or removed elsewhere. addIfAbsent keeps one entry per Handler, so a Handler added twice
	 * still gets each message once.
	 */
	private static final CopyOnWriteArrayList<Handler> listeners = new CopyOnWriteArrayList<Handler>();

	public static void init(Context context, int logLevel)
	{
		ContextHolder.set(context);
		SdkLog.setLevel(logLevel);
	}

	/**
	 * Checks the key with the SDK server on a thread of its own and reports MSG_APP_KEY_CHECKED.
	 * An empty key (the session's reset) is not checked.
	 */
	public static void setAppKey(final String key)
	{
		if (SystemUtils.isNullOrEmpty(key)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the new thread, so the network call never blocks the caller. The
				// result's code becomes arg1 of the message and its msg becomes obj.
				Result<String> result = PushListApi.pushList(key);
				SdkLog.logf("app key check: code=%d,msg=%s", result.getCode(), result.getMsg());
				sendMessage(MSG_APP_KEY_CHECKED, result.getCode(), result.getMsg());
			}
		}).start();
	}

	public static void addMsgListener(Handler handler)
	{
		listeners.addIfAbsent(handler);
	}

	public static void removeMsgListener(Handler handler)
	{
		listeners.remove(handler);
	}

	public static String getVersion()
	{
		return VERSION;
	}

	/** bits per second handed to the stream since the last call */
	public static double getCurrDataSendSpeed()
	{
		return CydarexLiveJni.getSendSpeed();
	}

	/** 0-100 */
	public static int getNetworkSendQuality()
	{
		return CydarexLiveJni.getSendQuality();
	}

	static void sendMessage(int what, int arg1, Object obj)
	{
		for (Handler handler : listeners) {
			Message.obtain(handler, what, arg1, 0, obj).sendToTarget();
		}
	}
}
