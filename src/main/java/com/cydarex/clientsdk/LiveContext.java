/*
 * Drives one live session through the native layer. startCamera sizes and starts the encoder and
 * feeds preview frames to it, startRtmp opens the push, and startLive starts encoding with an
 * optional recording. stopLive, stopCamera and stopRtmp undo these steps, and close runs all
 * three. The camera, its display orientation, the living flag and the current recording path are
 * instance state shared by these calls. startLive does nothing until startCamera has opened a
 * camera, and every outcome is reported through ClientSdk.sendMessage.
 */
package com.cydarex.clientsdk;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.cydarex.clientsdk.jni.CydarexLiveJni;
import com.cydarex.clientsdk.util.SdkLog;
import com.cydarex.clientsdk.util.SystemUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One live session: the camera preview, the encoder, the RTMP push and the recording. Its
 * messages go to ClientSdk's listeners.
 */
public class LiveContext
{
	public static final int MSG_ERROR_INIT_ENCODER = 9999001;
	public static final int MSG_ERROR_SDCARD_STATUS = 9999002;
	public static final int MSG_ERROR_SERVER_CONNECT = 9999003;
	public static final int MSG_RTMP_CONNECTED = 9999006;
	/** obj: path of the finished recording, named "yyyyMMddHHmmss-n.mp4" */
	public static final int MSG_RECORD_FILE_CREATED = 9999007;

	/** recordOption bits of startLive */
	public static final int RECORD_ON = 1;
	public static final int RECORD_LOGO = 2;

	/**
	 * Megabytes of free space that startLive requires in recordDir before it names a recording
	 * file.
	 */
	private static final int RECORD_FREE_MB = 50;

	public static class MediaInfo
	{
		public int videoDstWidth;
		public int videoDstHeight;
	}

	private final MediaInfo mediaInfo = new MediaInfo();
	/**
	 * Null whenever no camera is open; the camera control methods return early on null.
	 */
	private Camera camera;
	/**
	 * 90 for a portrait preview and 0 otherwise; manualFocus reads it to turn view points into
	 * camera coordinates.
	 */
	private int displayOrientation;
	/**
	 * Makes a second startLive a no-op until stopLive clears it, and makes stopLive a no-op when
	 * nothing is running.
	 */
	private boolean living;
	private String recordPath;
	/**
	 * Counts recordings made by this instance, so two files started within the same second still
	 * get different names.
	 */
	private int recordCount;

	public static boolean switchCameraSupport()
	{
		return Camera.getNumberOfCameras() > 1;
	}

	public static void setAudioGainControl(int level)
	{
		CydarexLiveJni.setAudioGain(level);
	}

	/**
	 * Opens the camera facing cameraFacing (Camera.CameraInfo.CAMERA_FACING_*), shows its preview
	 * in holder and hands its frames to the encoder. A portrait orientation swaps the video size.
	 * bitrate is in kbps.
	 */
	public boolean startCamera(SurfaceHolder holder, int width, int height, int bitrate, int cameraFacing, int orientation)
	{
		// Releases any camera left from an earlier call, so calling startCamera again reopens it
		// with the new settings.
		stopCamera();
		boolean portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// Example: width 1280 and height 720 in portrait give an encoder size of 720 x 1280, while
		// the preview size below still uses the unswapped 1280 x 720.
		mediaInfo.videoDstWidth = portrait ? height : width;
		mediaInfo.videoDstHeight = portrait ? width : height;
		// Any nonzero result is a failure, and the camera is then never opened.
		if (CydarexLiveJni.initEncoder(mediaInfo.videoDstWidth, mediaInfo.videoDstHeight, bitrate) != 0) {
			ClientSdk.sendMessage(MSG_ERROR_INIT_ENCODER, 0, null);
			return false;
		}
		try {
			camera = Camera.open(findCamera(cameraFacing));
			Camera.Parameters parameters = camera.getParameters();
			// Sets the preview size only when the camera lists exactly width x height; otherwise
			// the camera keeps its default preview size.
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width == width && size.height == height) {
					parameters.setPreviewSize(width, height);
				}
			}
			camera.setParameters(parameters);
			// Only portrait turns the preview; every other orientation value draws it unrotated.
			displayOrientation = portrait ? 90 : 0;
			camera.setDisplayOrientation(displayOrientation);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera previewCamera) {
					// Called for each preview frame; the raw bytes go to the encoder together with
					// their length.
					CydarexLiveJni.putVideoFrame(data, data.length);
				}
			});
			camera.startPreview();
			return true;
		} catch (Exception e) {
			SdkLog.logException(e);
			// Releases a camera opened before the failure, so a failed start always leaves camera
			// null.
			stopCamera();
			return false;
		}
	}

	private static int findCamera(int cameraFacing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing) {
				return i;
			}
		}
		// Falls back to camera 0 when no camera faces the requested way.
		return 0;
	}

	public void stopCamera()
	{
		if (camera != null) {
			// Clears the callback before stopping, so no more frames reach the encoder once the
			// camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Camera getCamera()
	{
		return camera;
	}

	public MediaInfo getMediaInfo()
	{
		return mediaInfo;
	}

	public void startRtmp(String url, int timeoutMs)
	{
		// Blocks the calling thread until the native startRtmp returns; 0 means the push is
		// connected and any other value is reported as a connect error.
		if (CydarexLiveJni.startRtmp(url, timeoutMs) == 0) {
			ClientSdk.sendMessage(MSG_RTMP_CONNECTED, 0, null);
		} else {
			ClientSdk.sendMessage(MSG_ERROR_SERVER_CONNECT, 0, null);
		}
	}

	public void stopRtmp()
	{
		CydarexLiveJni.stopRtmp();
	}

	/**
	 * Starts encoding the camera frames. encodeOption is the frame rate; with RECORD_ON in
	 * recordOption a new file in recordDir gets the recording, or MSG_ERROR_SDCARD_STATUS is sent
	 * when it has less than RECORD_FREE_MB free or cannot be written.
	 */
	public void startLive(boolean audioOpen, int encodeOption, int recordOption, String recordDir)
	{
		if (camera == null || living) {
			return;
		}
		// Applies the mute state before encoding starts, so the first frames already follow
		// audioOpen.
		CydarexLiveJni.setAudioMute(!audioOpen);
		recordPath = null;
		if ((recordOption & RECORD_ON) != 0) {
			// Creates the directory first, so the free-space check and the new file both have a
			// directory to use.
			new File(recordDir).mkdirs();
			if (SystemUtils.hasFreeSpace(recordDir, RECORD_FREE_MB)) {
				String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
				// Example: the third recording of this instance, started at timestamp T, is named
				// T-3.mp4 inside recordDir.
				recordPath = recordDir + "/" + time + "-" + (++recordCount) + ".mp4";
			} else {
				ClientSdk.sendMessage(MSG_ERROR_SDCARD_STATUS, 0, null);
			}
		}
		// A null recordPath, which happens when recording is off or space ran short, starts
		// encoding without a file. RECORD_LOGO in recordOption passes true as the logo flag.
		if (CydarexLiveJni.startEncode(encodeOption, (recordOption & RECORD_LOGO) != 0, recordPath) != 0) {
			// Drops the path on any nonzero result, so stopLive will not report a file that was
			// never started.
			recordPath = null;
			ClientSdk.sendMessage(MSG_ERROR_SDCARD_STATUS, 0, null);
		}
		living = true;
	}

	/** Ends the encoding; a finished recording is reported with MSG_RECORD_FILE_CREATED. */
	public void stopLive()
	{
		if (!living) {
			return;
		}
		// Cleared before stopping the encoder, so a repeated call returns at once.
		living = false;
		CydarexLiveJni.stopEncode();
		if (recordPath != null) {
			// Sent only after stopEncode has returned, and only when startLive chose a path.
			ClientSdk.sendMessage(MSG_RECORD_FILE_CREATED, 0, recordPath);
			recordPath = null;
		}
	}

	public void close()
	{
		// Order: encoding stops first so a recording is reported, then the camera is released,
		// then the push is stopped.
		stopLive();
		stopCamera();
		stopRtmp();
	}

	public void switchAudio(boolean open)
	{
		CydarexLiveJni.setAudioMute(!open);
	}

	/** The torch, where the camera has one. */
	public void switchFlash(boolean open)
	{
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		List<String> modes = parameters.getSupportedFlashModes();
		// getSupportedFlashModes returns null on cameras without a flash. In that case, or when
		// the mode is not listed, nothing is changed.
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/** Focuses on the point (x, y) of a view of viewWidth x viewHeight showing the preview. */
	public void manualFocus(float x, float y, int viewWidth, int viewHeight, Camera.AutoFocusCallback callback)
	{
		if (camera == null) {
			return;
		}
		// the camera's own axes run -1000..1000; a portrait preview is turned 90 degrees
		float cameraX = x / viewWidth;
		float cameraY = y / viewHeight;
		// In portrait the view's y axis maps to the camera's x axis, and the view's x axis runs
		// backwards on the camera's y axis. Example: a tap at x 270 of 1080 and y 960 of 1920
		// gives cameraX 0.5 and cameraY 0.75.
		if (displayOrientation == 90) {
			cameraX = y / viewHeight;
			cameraY = 1 - x / viewWidth;
		}
		// Maps 0..1 onto -1000..1000; for example, 0.75 gives 500 and 0.5 gives 0.
		int centerX = (int) (cameraX * 2000 - 1000);
		int centerY = (int) (cameraY * 2000 - 1000);
		// Builds a 200-unit square around the point, cut at the edges so it stays in range. For
		// example, center (0, 500) gives left -100, top 400, right 100 and bottom 600.
		Rect rect = new Rect(Math.max(centerX - 100, -1000), Math.max(centerY - 100, -1000),
				Math.min(centerX + 100, 1000), Math.min(centerY + 100, 1000));
		Camera.Parameters parameters = camera.getParameters();
		// Cameras without focus areas skip setting the area but still run autoFocus with the
		// callback.
		if (parameters.getMaxNumFocusAreas() > 0) {
			// Weight 1000 is the top of Camera.Area's 1..1000 range.
			parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
			camera.setParameters(parameters);
		}
		camera.autoFocus(callback);
	}

	/** zoom 0.0-1.0 of the camera's largest zoom */
	public void zoomOut(double zoom)
	{
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.isZoomSupported()) {
			// Example: zoom 0.5 with getMaxZoom 30 sets index 15. The cast truncates, so 0.99 of
			// 30 gives 29.
			parameters.setZoom((int) (zoom * parameters.getMaxZoom()));
			camera.setParameters(parameters);
		}
	}
}
