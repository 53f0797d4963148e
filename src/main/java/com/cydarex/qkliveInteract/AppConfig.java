/*
 * Holds the app's storage paths under a streamapp folder on external storage, plus a few mutable
 * globals. Loading the class creates only the root folder; CrashHandler and UpdateService create
 * their own sub-folders before writing.
 */
package com.cydarex.qkliveInteract;

import android.os.Environment;

import java.io.File;

public class AppConfig {
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/streamapp";
	public static final String RECORD_DIR = ROOT_DIR+"/record";
	public static final String IMAGE_DIR = ROOT_DIR+"/image";
    public static final String RECORD_VIDEO_DIR = ROOT_DIR+"/RecordVideo";
	public static final String LOG_DIR = ROOT_DIR+"/log";
	public static final String PHOTO_DIR = ROOT_DIR+"/photo";
	public static final String DOWNLOAD_DIR = ROOT_DIR+"/download";

    //SD存储可用状态
    public static boolean sdCardReady=false;
    //当前用户唯一标识
    public static String currentUserId="";

    //应用id
    public static String appId = "YOUR_APP_ID";
	
	
	static {
		// Runs once, when the class is first used; mkdirs returns false rather than throwing if
		// the folder exists or cannot be made.
		new File(ROOT_DIR).mkdirs();
	}

}
