/*
 * Turns upload events into Bundles dispatched on MessageBus, each carrying the string code plus
 * fields of the file involved. Dispatch ids by method: 200 queue state, 100 upload started, 101
 * progress, 102 upload path ready, 103 remote delete finished, 201 upload finished.
 */
package com.cydarex.qkliveInteract.upload;

import android.os.Bundle;

import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.event.MessageBus;

public class UploadNotifier {

	public static void notifyQueueState(String code) {
		Bundle data = new Bundle();
		data.putString("code", code);
		MessageBus.getInstance().dispatch(200, data);
	}
	
	public static void notifyUploadStarted(String code, FileInfoStatus finfo) {
		Bundle data = new Bundle();
		data.putString("code", code);
		data.putString("filePath", finfo.getFilePath());
		data.putString("fileName", finfo.getFileName());
		MessageBus.getInstance().dispatch(100, data);
	}

	/**
	 * blockNo and blockNum carry the byte counts from the progress callback, for example 512 of
	 * 2048 bytes.
	 */
	public static void notifyUploadProgress(String code, FileInfoStatus finfo, long currentSize, long totalSize) {
		Bundle data = new Bundle();
		data.putString("code", code);
		data.putString("filePath", finfo.getFilePath());
		data.putString("fileName", finfo.getFileName());
		data.putLong("blockNo", currentSize);
		data.putLong("blockNum", totalSize);
		MessageBus.getInstance().dispatch(101, data);
	}

	/**
	 * The only event carrying uploadPath, which uploadCurrent sets to the object key before the
	 * upload starts.
	 */
	public static void notifyUploadPathReady(String code, FileInfoStatus finfo) {
		Bundle data = new Bundle();
		data.putString("code", code);
		data.putString("filePath", finfo.getFilePath());
		data.putString("fileName", finfo.getFileName());
		data.putString("uploadPath", finfo.getUploadPath());
		MessageBus.getInstance().dispatch(102, data);
	}

	public static void notifyDeleteFinished(String code, FileInfoStatus finfo) {
		Bundle data = new Bundle();
		data.putString("code", code);
		data.putString("filePath", finfo.getFilePath());
		data.putString("fileName", finfo.getFileName());
		MessageBus.getInstance().dispatch(103, data);
	}

	/**
	 * Carries only code and fileName, with no filePath.
	 */
	public static void notifyUploadFinished(String code, FileInfoStatus finfo) {
		Bundle data = new Bundle();
		data.putString("code", code);
		data.putString("fileName", finfo.getFileName());
		MessageBus.getInstance().dispatch(201, data);
	}

}
