/*
 * Application entry point: onCreate records the instance and application context in statics, then
 * initSdks sets up crash handling, the client SDK, storage state, image loading, the local
 * database and analytics.
 */
package com.cydarex.qkliveInteract;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.db.helper.DbAccess;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.droidparts.AbstractApplication;
import org.droidparts.util.L;
import org.droidparts.util.LogLevel;

public class QKApplication extends AbstractApplication {
    public static Context appContext;
    public static boolean debugEnabled = false;
    public static Context getAppContext(){
        return appContext;
    }


    public static com.alibaba.sdk.android.oss.OSS ossClient=null;
    public static DbAccess databaseHelper;
    private static QKApplication instance;

    public  static QKApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        instance = this;
        // appContext must be set before initSdks, which passes it to the initialisers.
        appContext=getApplicationContext();

        initSdks();
    }

    public void initSdks()
    {
        L.w("called");

        // Installed first, so the handler is already in place while the later initialisers run.
        CrashHandler.getInstance().init(appContext);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        ClientSdk.init(appContext, LogLevel.get());

        AppConfig.sdCardReady = StorageUtil.isSdCardReady(appContext);

        // Fully qualified because this package has its own AppConfig class.
        com.cydarex.qkliveInteract.util.AppConfig.init(appContext);
        ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(imageLoaderConfiguration);

        //初始化数据库操作类
        try {
            // On failure the exception is only logged and databaseHelper stays null, so its users
            // must allow for null.
            databaseHelper = new DbAccess(appContext);
        } catch (Exception e) {
            L.i(e);
        }
        com.umeng.analytics.MobclickAgent.setDebugMode(true);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
    }
}
