/*
 * Process-wide crash handler: init remembers the previous default handler and installs this one.
 * On a crash it logs the throwable, gathers the app version and every Build field into deviceInfo,
 * writes them with the stack trace to a timestamped file under AppConfig.LOG_DIR, waits three
 * seconds and has AccountManager exit the app. Only a null throwable with a previous handler
 * present is passed on to that handler. The singleton keeps deviceInfo between crashes, so later
 * crashes overwrite the same keys.
 */
package com.cydarex.qkliveInteract;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cydarex.qkliveInteract.util.StorageUtil;

import org.droidparts.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler { 

	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private Context context;
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Created lazily by getInstance; init must run before any crash so that context and
	 * defaultHandler are set.
	 */
	private static CrashHandler instance;
	
	public static CrashHandler getInstance(){
		if (instance==null){
			instance = new CrashHandler();
		}
		return instance;
	} 
	
	public void init(Context ctx){
		this.context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e(ex);
		// handleException returns false only for a null throwable, so every real crash takes the
		// else branch, and so does a null one when there is no previous handler.
		if(!handleException(ex) && defaultHandler!= null ){
			defaultHandler.uncaughtException(thread, ex);
		}else {
			StorageUtil.sleep(3000);

			AccountManager.getInstance().exit(context, true);
		}
	}
	
	private boolean handleException(Throwable ex) {  
        if (ex == null) {  
            return false;  
        }  
        collectDeviceInfo(context);  
        // saveCrashInfoToFile returns only the file name; the directory is prefixed here.
        saveCrashLog(AppConfig.LOG_DIR + "/" + saveCrashInfoToFile(ex));
        
        return true;  
    }  

    private void saveCrashLog(final String fileName) {
    }
	
	// 收集设备描述信息
	private void collectDeviceInfo(Context ctx) {
		try {
            PackageManager pm = ctx.getPackageManager();
            // 得到该应用的信息，即主Activity
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                    String versionName = packageInfo.versionName == null ? "null"
                                    : packageInfo.versionName;
                    // versionCode is an int, turned into text by concatenation with "".
                    String versionCode = packageInfo.versionCode + "";
                    deviceInfo.put("versionName", versionName);
                    deviceInfo.put("versionCode", versionCode);
            }
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e);
		}

		// All Build fields are static, so get(null) reads them; a field holding null throws on
		// toString and is skipped by the catch, and the remaining fields are still read.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {  
				field.setAccessible(true);  
				deviceInfo.put(field.getName(), field.get(null).toString());  
				L.d(field.getName() + " : " + field.get(null)); 
			} catch (Exception e) {
				L.e(e);
			}  
        }  
	}

	private String saveCrashInfoToFile(Throwable ex) {  
        StringBuffer sb = new StringBuffer();  
        // Lines are written as key=value in HashMap order, which is unspecified.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {  
	        String key = entry.getKey();
			String value = entry.getValue();
	        sb.append(
	                        key
	                                        + "="
	                                        + value
	                                        + "\n");
        }  
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);  
        // The trace of each cause is appended after the full trace of ex.
        Throwable cause = ex.getCause();  
        while (cause != null) {  
                cause.printStackTrace(pw);  
                cause = cause.getCause();  
        }  
        pw.close();  
        sb.append(writer.toString());  
        
        String fileName = null;
        try {  
            long timestamp = System.currentTimeMillis();  
            // Name pattern: crash-, the time as yyyy-MM-dd-HH-mm-ss, a dash, the epoch millis,
            // then .txt; the millis keep two names within one second apart.
            fileName = "crash-"
                    + dateFormat.format(new Date()) + "-"
                    + timestamp + ".txt";  
            // Without mounted external storage nothing is written, but the name is still returned.
            if (Environment.getExternalStorageState().equals(  
                    Environment.MEDIA_MOUNTED)) {  
                    String path = AppConfig.LOG_DIR;  
                    File dir = new File(path);  
                    if (!dir.exists()) {  
                            dir.mkdirs();  
                    }  
                    FileOutputStream fos = new FileOutputStream(path + "/"  
                                    + fileName);  
                    try {
                        // getBytes uses the platform default charset; finally closes the stream
                        // even if the write fails, and the outer catch then returns null.
                        fos.write(sb.toString().getBytes());  
                    } finally {
                        fos.close();
                    }
            }  
        } catch (Exception e) {  
            L.e(e);
            fileName = null;  
        }  
        return fileName;  
  
    }  
	
}
