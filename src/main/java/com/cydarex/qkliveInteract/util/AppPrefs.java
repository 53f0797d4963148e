/*
 * Wraps one private SharedPreferences file with typed getters and setters. Every getter gives its
 * own default when the key is absent, and every setter writes through apply, so later reads see
 * the value at once while the disk write happens afterwards. Some getters derive encoder inputs
 * instead of storing them: width and height from the camera-size code, the record option from two
 * switches, frame rate and bit rate passed through, and both audio gain values from the gain bar.
 * getDeviceId is the only getter that also writes.
 */
package com.cydarex.qkliveInteract.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydarex.clientsdk.LiveContext;

import java.util.UUID;

/**
 * The stored settings and the saved account, kept in one SharedPreferences file.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "cydarex_prefs";

    private static final String KEY_ACCOUNT = "cydarex_account";
    private static final String KEY_PASSWORD = "cydarex_password";
    private static final String KEY_AUTO_LOGIN = "cydarex_auto_login";
    private static final String KEY_LAUNCHED = "cydarex_launched";
    private static final String KEY_DEVICE_ID = "cydarex_device_id";
    private static final String KEY_STORAGE_PATH = "cydarex_storage_path";
    private static final String KEY_STORAGE_FREE = "cydarex_storage_free";
    private static final String KEY_LANDSCAPE = "cydarex_landscape";
    private static final String KEY_BACK_CAMERA = "cydarex_back_camera";
    private static final String KEY_LOGO = "cydarex_logo";
    private static final String KEY_RECORD = "cydarex_record";
    private static final String KEY_RECORD_LOGO = "cydarex_record_logo";
    private static final String KEY_CAMERA_SIZE = "cydarex_camera_size";
    private static final String KEY_BIT_RATE = "cydarex_bit_rate";
    private static final String KEY_FRAME_RATE = "cydarex_frame_rate";
    private static final String KEY_SEEK_BAR_PROGRESS = "cydarex_seek_bar_progress";
    private static final String KEY_AUTO_START = "cydarex_auto_start";
    private static final String KEY_ORIENTATION_TIP = "cydarex_orientation_tip";
    private static final String KEY_WIFI_UPLOAD_ONLY = "cydarex_wifi_upload_only";

    /** Camera-size code StreamActivity saves when nothing was chosen yet: 640x480. */
    private static final int DEFAULT_CAMERA_SIZE = 2;
    /** kbps, the bit rate StreamActivity pairs with 640x480 */
    private static final int DEFAULT_BIT_RATE = 600;
    /**
     * Frames per second used when none was saved.
     */
    private static final int DEFAULT_FRAME_RATE = 20;
    /** Middle of the setting screen's 0-100 audio gain bar. */
    private static final int DEFAULT_SEEK_BAR_PROGRESS = 50;

    /**
     * Looked up by name on every call; Android returns the same cached instance for a name, so
     * this is cheap after the first open.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the preference file ahead of its first read.
     */
    public static void init(Context context) {
        prefs(context);
    }

    // account

    /** The saved account name, "" when none is saved. */
    public static String getAccount(Context context) {
        return prefs(context).getString(KEY_ACCOUNT, "");
    }

    /** The saved password, "" when none is saved. */
    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PASSWORD, "");
    }

    public static void saveAccount(Context context, String account, String password) {
        // Both values go in one edit; apply updates memory at once and writes the file in the
        // background.
        prefs(context).edit().putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply();
    }

    /** Forgets the saved account and password, so the next start does not log in by itself. */
    public static void clearLoginInfo(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).remove(KEY_PASSWORD).apply();
    }

    public static boolean isAutoLogin(Context context) {
        // True until setAutoLogin stores false.
        return prefs(context).getBoolean(KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public static boolean isLaunched(Context context) {
        // False until setLaunched stores true.
        return prefs(context).getBoolean(KEY_LAUNCHED, false);
    }

    public static void setLaunched(Context context, boolean launched) {
        prefs(context).edit().putBoolean(KEY_LAUNCHED, launched).apply();
    }

    /** An id made for this installation the first time it is asked for. */
    public static String getDeviceId(Context context) {
        // An empty string marks the id as not made yet.
        String deviceId = prefs(context).getString(KEY_DEVICE_ID, "");
        if (deviceId.isEmpty()) {
            // A random UUID of 36 characters, saved at once so every later call returns the same
            // value.
            deviceId = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    // storage

    /** Path of the storage volume chosen for recordings, "" when none is chosen. */
    public static String getStoragePath(Context context) {
        return prefs(context).getString(KEY_STORAGE_PATH, "");
    }

    public static void setStoragePath(Context context, String path) {
        prefs(context).edit().putString(KEY_STORAGE_PATH, path).apply();
    }

    /** Free-space label of the chosen volume, e.g. "2.5G". */
    public static String getStorageFree(Context context) {
        return prefs(context).getString(KEY_STORAGE_FREE, "");
    }

    public static void setStorageFree(Context context, String free) {
        prefs(context).edit().putString(KEY_STORAGE_FREE, free).apply();
    }

    public static boolean isWifiUploadOnly(Context context) {
        // Off by default, so uploads may use any network until this is switched on.
        return prefs(context).getBoolean(KEY_WIFI_UPLOAD_ONLY, false);
    }

    public static void setWifiUploadOnly(Context context, boolean wifiOnly) {
        prefs(context).edit().putBoolean(KEY_WIFI_UPLOAD_ONLY, wifiOnly).apply();
    }

    // live settings

    public static boolean isLandscape(Context context) {
        // Landscape is the default orientation.
        return prefs(context).getBoolean(KEY_LANDSCAPE, true);
    }

    public static void setLandscape(Context context, boolean landscape) {
        prefs(context).edit().putBoolean(KEY_LANDSCAPE, landscape).apply();
    }

    public static boolean isBackCamera(Context context) {
        // The back camera is the default.
        return prefs(context).getBoolean(KEY_BACK_CAMERA, true);
    }

    public static void setBackCamera(Context context, boolean back) {
        prefs(context).edit().putBoolean(KEY_BACK_CAMERA, back).apply();
    }

    public static boolean isLogoEnabled(Context context) {
        // The logo is on by default.
        return prefs(context).getBoolean(KEY_LOGO, true);
    }

    public static void setLogoEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LOGO, enabled).apply();
    }

    public static boolean isRecordEnabled(Context context) {
        // Recording is off by default, so getLiveRecordOption gives 0 on a fresh install.
        return prefs(context).getBoolean(KEY_RECORD, false);
    }

    public static void setRecordEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_RECORD, enabled).apply();
    }

    public static boolean isRecordLogoEnabled(Context context) {
        // Off by default, like recording.
        return prefs(context).getBoolean(KEY_RECORD_LOGO, false);
    }

    public static void setRecordLogoEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_RECORD_LOGO, enabled).apply();
    }

    /**
     * The camera-size code saved by StreamActivity: 4=512x288, 2=640x480, 6=768x432,
     * 7=1024x576, 8=1280x720.
     */
    public static int getCameraSize(Context context) {
        // Falls back to code 2 when nothing was saved.
        return prefs(context).getInt(KEY_CAMERA_SIZE, DEFAULT_CAMERA_SIZE);
    }

    public static void setCameraSize(Context context, int cameraSize) {
        prefs(context).edit().putInt(KEY_CAMERA_SIZE, cameraSize).apply();
    }

    /** Video bit rate in kbps. */
    public static int getBitRate(Context context) {
        return prefs(context).getInt(KEY_BIT_RATE, DEFAULT_BIT_RATE);
    }

    public static void setBitRate(Context context, int bitRate) {
        prefs(context).edit().putInt(KEY_BIT_RATE, bitRate).apply();
    }

    /** Frames per second. */
    public static int getFrameRate(Context context) {
        return prefs(context).getInt(KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
    }

    public static void setFrameRate(Context context, int frameRate) {
        prefs(context).edit().putInt(KEY_FRAME_RATE, frameRate).apply();
    }

    /** Video width of the saved camera size; an unknown code counts as 640x480. */
    public static int getVideoWidth(Context context) {
        // Example: code 7 gives 1024 here and 576 in getVideoHeight; code 2 gives 640 by 480, and
        // so does code 3.
        switch (getCameraSize(context)) {
            case 4:
                return 512;
            case 6:
                return 768;
            case 7:
                return 1024;
            case 8:
                return 1280;
            default:
                return 640;
        }
    }

    /** Video height of the saved camera size; an unknown code counts as 640x480. */
    public static int getVideoHeight(Context context) {
        // Must list the same codes as getVideoWidth, or a code would pair one size's width with
        // another's height.
        switch (getCameraSize(context)) {
            case 4:
                return 288;
            case 6:
                return 432;
            case 7:
                return 576;
            case 8:
                return 720;
            default:
                return 480;
        }
    }

    /** Encoder bit rate in kbps: the saved bit rate. */
    public static int getVideoBitrate(Context context) {
        return getBitRate(context);
    }

    /** The encode option LiveContext.startLive takes: the saved frame rate. */
    public static int getLiveEncodeOption(Context context) {
        return getFrameRate(context);
    }

    /**
     * The record option LiveContext.startLive takes: RECORD_ON with the record switch on,
     * RECORD_LOGO with the record-logo switch on.
     */
    public static int getLiveRecordOption(Context context) {
        // Starts at 0, so both switches off means no record flags. Each switch that is on ORs in
        // its flag: both on gives RECORD_ON | RECORD_LOGO.
        int option = 0;
        if (isRecordEnabled(context)) {
            option |= LiveContext.RECORD_ON;
        }
        if (isRecordLogoEnabled(context)) {
            option |= LiveContext.RECORD_LOGO;
        }
        return option;
    }

    /** The audio gain bar's position, 0-100. */
    public static int getSeekBarProgress(Context context) {
        return prefs(context).getInt(KEY_SEEK_BAR_PROGRESS, DEFAULT_SEEK_BAR_PROGRESS);
    }

    public static void setSeekBarProgress(Context context, int progress) {
        prefs(context).edit().putInt(KEY_SEEK_BAR_PROGRESS, progress).apply();
    }

    /** Audio gain for the encoder: the audio gain bar's position. */
    public static int getAudioGainLevel(Context context) {
        // Both gain getters read the same key, so moving the bar changes both at once.
        return getSeekBarProgress(context);
    }

    /** Audio gain set when the camera starts: the same audio gain bar's position. */
    public static int getAudioGainThreshold(Context context) {
        return getSeekBarProgress(context);
    }

    public static boolean isAutoStartEnabled(Context context) {
        // Off by default.
        return prefs(context).getBoolean(KEY_AUTO_START, false);
    }

    public static void setOrientationTipEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ORIENTATION_TIP, enabled).apply();
    }
}
