package com.cydarex.qkliveInteract;

import android.content.Context;

import com.b.a.b.g_2;
import com.b.a.b.h;
import com.cydarex.clientsdk.ClientSdk;
import com.cydarex.qkliveInteract.db.helper.DbAccess;
import com.cydarex.qkliveInteract.util.StorageUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.droidparts.a_2;
import org.droidparts.g.c_2;

public class QKApplication extends a_2 {
    public static Context appContext;
    public static boolean debugEnabled = false;
    public static Context getAppContext(){
        return appContext;
    }


    public static com.alibaba.sdk.android.oss.OSS statClient=null;
    public static DbAccess databaseHelper;
    private static QKApplication instance;

    public  static QKApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        instance = this;
        appContext=getApplicationContext();

        initSdks();
    }

    public void initSdks()
    {
        c_2.c("called");

        CrashHandler.getInstance().init(appContext);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        ClientSdk.init(appContext, c_2.a());

        AppConfig.sdCardReady = StorageUtil.isSdCardReady(appContext);

        com.cydarex.qkliveInteract.util.AppConfig.init(appContext);
        h imageLoaderConfiguration = h.a(this);
        g_2.a().a(imageLoaderConfiguration);

        //初始化数据库操作类
        try {
            databaseHelper = new DbAccess(appContext);
        } catch (Exception e) {
            c_2.b(e);
        }
        com.c.a.b_2.b(true);
        com.c.a.b_2.a(false);
    }
}
