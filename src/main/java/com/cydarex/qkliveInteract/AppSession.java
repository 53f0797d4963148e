/*
 * Holds the app's process-wide session state in one eagerly created instance: version info, token,
 * session, app key, push URLs, interaction endpoint, user id, OSS result and the live-key flag.
 * Most accessors lock on the instance, while the keep-alive timestamp and interval sit in atomics
 * and are read without the lock. applyAppToken is the main writer and fills every token field at
 * once, or clears them when given null. The push list is copied on the way in and out, so callers
 * never share the stored list.
 */
package com.cydarex.qkliveInteract;

import android.util.Log;

import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.bean.AppTokenRes;
import com.cydarex.qkliveInteract.bean.PushUrlData;
import com.cydarex.qkliveInteract.bean.common.AppVersion;
import com.cydarex.qkliveInteract.bean.oss.OssRes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AppSession {

    private static AppSession instance = new AppSession();

    public static AppSession getInstance() {
        return instance;
    }

    private AppVersion appVersion;
    /**
     * Wall-clock millis when a token response was last applied; 0 means reset, which only
     * resetKeepAlive does.
     */
    private AtomicLong lastKeepAliveTime = new AtomicLong(0);
    /**
     * Keep-alive interval from the token response; 10 until a response supplies one, and set back
     * to 10 when the token is cleared.
     */
    private AtomicInteger keepaliveInterval = new AtomicInteger(10);
    private volatile String session = "";
    private volatile String token = "";
    private String appKey;
    private List<PushUrlData> pushList = new ArrayList<PushUrlData>();
    private String interactIp;
    private int interactPort;
    private long id;
    private OssRes ossRes;
    private boolean validLiveKey;


    public synchronized void setAppVersion(AppVersion appVersion) {
        // Stores a clone so later changes to the caller's object do not reach the session; a null
        // argument throws NullPointerException here.
        this.appVersion = appVersion.clone();
    }

    public synchronized AppVersion getAppVersion() {
        return appVersion;
    }

    public synchronized long getId() {
        return id;
    }

    public void resetKeepAlive() {
        lastKeepAliveTime.set(0);
    }

    public long getLastKeepAliveTime() {
        return lastKeepAliveTime.get();
    }

    public int getKeepaliveInterval() {
        return keepaliveInterval.get();
    }

    public synchronized String getSession() {
        return session;
    }

    public synchronized void setSession(String session) {
        this.session = session;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public synchronized List<PushUrlData> getPushList() {
        // Returns a snapshot copy, so callers can iterate or modify it without holding the lock or
        // touching the stored list.
        return new ArrayList<PushUrlData>(pushList);
    }

    public synchronized void setPushList(List<PushUrlData> pushList) {
        this.pushList.clear();
        this.pushList.addAll(pushList);
    }

    public synchronized OssRes getOssRes() {
        return ossRes;
    }

    public synchronized void setOssRes(OssRes res) {
        ossRes = res;
    }

    public synchronized boolean isValidLiveKey() {
        return validLiveKey;
    }

    public synchronized void setValidLiveKey(boolean validLiveKey) {
        Log.i("ValidLiveKey_set", validLiveKey + "");
        this.validLiveKey = validLiveKey;
    }

    public synchronized void setInteractIp(String interactIp) {
        this.interactIp = interactIp;
    }

    public synchronized void setInteractPort(int interactPort) {
        this.interactPort = interactPort;
    }

    public synchronized void setId(long id) {
        this.id = id;
    }

    /**
     * Both branches call synchronized setters, which re-enter the lock already held here. The null
     * branch also clears the SDK's app key but leaves the keep-alive time, OSS result, live-key
     * flag and version as they were; the non-null branch also stamps lastKeepAliveTime with the
     * current time.
     */
    public synchronized void applyAppToken(AppTokenRes res) {
        if (res == null) {
            keepaliveInterval.set(10);
            setAppKey("");
            setToken("");
            setSession("");
            pushList.clear();
            setInteractIp("");
            setInteractPort(0);
            setId(0);
            ClientSdk.setAppKey("");
        } else {
            keepaliveInterval.set(res.getKeepaliveInterval());
            lastKeepAliveTime.set(System.currentTimeMillis());
            setAppKey(res.getAppKey());
            setToken(res.getToken());
            setSession(res.getSession());
            setPushList(res.getPushList());
            setInteractPort(res.getInteractPort());
            setInteractIp(res.getInteractIp());
            setId(res.getId());
        }
    }
}
