/*
 * Uploads queued local files to object storage one at a time with resumable requests.
 * fileInfoStatus_tasks is the waiting queue, fileInfoStatus the single file in flight, and
 * uploadPath_status the paths accepted by addUpload and not yet released by fileUploadEnd or
 * cancelUpload. The constructor starts an UploadLoopTask thread that calls startUpload, which
 * moves the queue head into the current slot and hands it to uploadCurrent. Blocked starts and
 * failed uploads put the file back at the queue head, so order is kept.
 */
package com.cydarex.qkliveInteract.upload;

import android.os.Environment;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.ui.setting.RecordManagerActivity;

import org.droidparts.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileUploadManager {

	/**
	 * Created eagerly, so the loop thread starts when the class loads; each further construction
	 * starts another loop thread.
	 */
	private static FileUploadManager instance = new FileUploadManager();
	public static FileUploadManager getInstance() {
		return instance;
	}
	/** -1 停止上传 0 停止检测上传 1 上传 */
	public static int uploadState = 0;
	/** 上传列表 */
	List<FileInfoStatus> fileInfoStatus_tasks = new ArrayList<FileInfoStatus>();
	/** 已加入上传的文件路径 */
	private HashMap<String, String> uploadPath_status = new HashMap<String, String>();
	/** 当前上传的fileInfo */
	FileInfoStatus fileInfoStatus = null;
	/** 当前上传任务 */
	private com.alibaba.sdk.android.oss.internal.OSSAsyncTask uploadFileRequest = null;

	public FileUploadManager() {
		new Thread(new UploadLoopTask(this)).start();
		L.d("myThread.start()");
	}

	/**
	 * Returns 1 when it began uploading the queue head, -1 when the queue is empty or a file is
	 * already in flight. It sets uploadState to 1 either way.
	 */
	public synchronized int startUpload() {
		L.d("startUploadFileWhileLivingEnd111111111111111111111111111111111");
		synchronized (fileInfoStatus_tasks) {
			uploadState = 1;
			if (!fileInfoStatus_tasks.isEmpty() && fileInfoStatus == null) {// 当前任务队列中有任务
				fileInfoStatus = fileInfoStatus_tasks.get(0);
				fileInfoStatus_tasks.remove(0);
				uploadCurrent();
				return 1;
			}
			return -1;
		}
	}

	/**
	 * The cancelled file goes back to the queue head, and uploadState 0 keeps the loop from
	 * restarting it until addUpload or startUpload sets 1. When the loop itself calls this, it
	 * overrides the state with -1, from which it does restart.
	 */
	public void stopUpload() {
		synchronized (fileInfoStatus_tasks) {
			if (fileInfoStatus != null) {
				if (uploadFileRequest != null) {
					L
							.d("stopUploadWileLiving()1111111");
					uploadFileRequest.cancel();
				}
				fileInfoStatus_tasks.add(0, fileInfoStatus);
				fileInfoStatus = null;
			}
			uploadState = 0;
		}
	}

	public void removeFiles(List<FileInfoStatus> fileInfos) {
		synchronized (this) {
			for (FileInfoStatus finfo : fileInfos) {
				if (finfo != null) {
					cancelUpload(finfo);
					deleteLocalFile(finfo.getFilePath());
					FileUploadDatabase.getInstance().deleteByPath(
							finfo.getFilePath());
				}
			}
		}
	}

	private void deleteLocalFile(String pathFile) {

		if (pathFile == null || pathFile.equals("")) {
			return;
		} else {
			deleteFileOnDisk(pathFile);
		}

	}

	/**
	 * 新增文件上传到OSS
	 */
	public boolean addUpload(FileInfoStatus newFileInfoStatus) {
		synchronized (this) {
			L.d("newFileUpload1111111111111111111111111111111");
			uploadState = 1;
			String uploading_Path = newFileInfoStatus.getFilePath();
			// A path already registered is rejected with false, though uploadState has already
			// been set to 1. New files are marked status 1 in the database, matched by fileId,
			// before joining the queue tail.
			if (uploadPath_status.get(uploading_Path) != null) {
				return false;
			}else{
				newFileInfoStatus.setStatus(1);
				FileUploadDatabase.getInstance().updateStatus(newFileInfoStatus);
			}
			synchronized (uploadPath_status) {
				uploadPath_status.put(uploading_Path, "has");
			}
			synchronized (fileInfoStatus_tasks) {
				fileInfoStatus_tasks.add(newFileInfoStatus);
			}
		}
		return true;
	}

	/**
	 * 取消某个文件上传到OSS
	 */
	public void cancelUpload(FileInfoStatus canceledFileInfo) {
		synchronized (this) {

			synchronized (uploadPath_status) {
				// A path not registered here (never added, or already released by fileUploadEnd)
				// returns at once, so no remote delete is sent for it.
				if (uploadPath_status.get(canceledFileInfo
						.getFilePath()) == null) {
					return;
				}
				uploadPath_status.remove(canceledFileInfo.getFilePath());
				
			}

			if (fileInfoStatus == null
					|| !fileInfoStatus.getFileName().equals(
							canceledFileInfo.getFileName())) {// 任务队列中的任务
				synchronized (fileInfoStatus_tasks) {
					for (Iterator<FileInfoStatus> iterator = fileInfoStatus_tasks
							.iterator(); iterator.hasNext();) {
						FileInfoStatus ftaskItem = iterator.next();
						if (ftaskItem.getFilePath().equals(
								canceledFileInfo.getFilePath())) {
							iterator.remove();
							break;
						}
					}
					
					deleteRemoteObject(canceledFileInfo);
					
					return;
				}
			} else {// 当前任务
				// Passing fileInfoStatus itself makes deleteRemoteObject cancel the running
				// request before the slot is cleared.
				deleteRemoteObject(fileInfoStatus);
				fileInfoStatus = null;
			}
		}
	}

	/**
	 * Called by the upload callbacks and by uploadCurrent for a missing file. It releases the
	 * current path so the path can be added again, reports its uploadPath through
	 * notifyUploadPathReady, and frees the slot; with no current file it does nothing.
	 */
	final void fileUploadEnd() {
		synchronized (this) {
			L.d("fileUploadEnd1111111111111111111111111111111111111111");
			synchronized (uploadPath_status) {
				if (fileInfoStatus != null)
					uploadPath_status.remove(fileInfoStatus.getFilePath());
			}
			synchronized (fileInfoStatus_tasks) {
				if (fileInfoStatus != null) {
					UploadNotifier.notifyUploadPathReady("0",
									fileInfoStatus);
					fileInfoStatus = null;
				}
			}
		}
	}

	private void uploadCurrent() {
		synchronized (this) {
			// When uploading is not allowed, the file returns to the queue head and the slot is
			// freed, so a later start retries it first.
			boolean canUpload = RecordManagerActivity.isCanUpLoad();
			if (!canUpload) {
				fileInfoStatus_tasks.add(0, fileInfoStatus);
				fileInfoStatus = null;
				return;
			}
			String fileName = fileInfoStatus.getFileName();
			int dotIndex = fileName.indexOf(".");
			String baseName = fileName.substring(0, dotIndex);

			String recordDirectory = null;
			if (canUpload) {
				// The OSS SDK keeps resumable checkpoint records here, letting an interrupted
				// upload continue from its completed parts.
				recordDirectory = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/oss_record00/";
				File f = new File(recordDirectory);
				if (!f.exists()) {
					f.mkdirs();
				}
			}

			if (OssClient.getInstance().getOssRes() == null){
				L.e("FileOssClient.instance().getOssRes() == null");
				fileInfoStatus_tasks.add(0, fileInfoStatus);
				fileInfoStatus = null;
				return;
			}

			final String ossUploadPath = OssClient.getInstance().getOssRes().getOssUploadRecordPath();
			
			File f = new File(fileInfoStatus.getFilePath());
			// A file missing on disk is dropped for good: its row is deleted, RECORD_FILE_NOT_FIND
			// is posted with the path, and fileUploadEnd releases it.
			if (!f.exists()) {
				L.d("send---onFileNotFind");
				String filePath = fileInfoStatus.getFilePath();
				FileUploadDatabase.getInstance().deleteByPath(filePath);
				MessageBus.send("RECORD_FILE_NOT_FIND", filePath);
				fileUploadEnd();
				return;
			}
			L.i("getBucket :"
					+ OssClient.getInstance().getOssRes().getBucket()
					+ ", getOssUploadPicturePath : " + ossUploadPath
					+ fileInfoStatus.getUploadName() + ", getFilePath : "
					+ fileInfoStatus.getFilePath());
			// The object key is the server's record path followed by uploadName, so records/ and
			// a.mp4 give records/a.mp4; deleteRemoteObject builds the same key.
			fileInfoStatus.setUploadPath(ossUploadPath + fileInfoStatus.getUploadName());
			ResumableUploadRequest resumableRequest = new ResumableUploadRequest(OssClient
					.getInstance().getOssRes().getBucket(), ossUploadPath
					+ fileInfoStatus.getUploadName(), fileInfoStatus
					.getFilePath(), recordDirectory);

			// Keeping uploaded parts on cancel lets a stopped file resume later instead of
			// starting over.
			resumableRequest.setDeleteUploadOnCancelling(false);
			resumableRequest.setProgressCallback(new UploadProgressListener(this));

			uploadFileRequest = OssClient
					.getInstance()
					.getOssClient()
					.asyncResumableUpload(resumableRequest,
							new UploadResultCallback(this));
			UploadNotifier.notifyUploadStarted("0", fileInfoStatus);
		}
	}

	/** 删除本地 */
	private void deleteFileOnDisk(String filePath) {
		File file = new File(filePath);
		L.d("file.isDirectory()" + file.isDirectory());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Cancels the upload request only when finfo is the current file. Without a completed login
	 * nothing is deleted remotely. The remote request is asynchronous, and its result arrives in
	 * CopyDeleteCallback.
	 */
	private void deleteRemoteObject(FileInfoStatus finfo) {
		if (uploadFileRequest != null && finfo == fileInfoStatus) {
			uploadFileRequest.cancel();
		}
		if (OssClient.getInstance().getOssRes() == null || OssClient.getInstance().getOssClient() == null) {
			return;
		}
		com.alibaba.sdk.android.oss.model.DeleteObjectRequest copyAndDelObjectRequest = new com.alibaba.sdk.android.oss.model.DeleteObjectRequest(OssClient
				.getInstance().getOssRes().getBucket(), OssClient.getInstance()
				.getOssRes().getOssUploadRecordPath() + finfo.getUploadName());

		OssClient.getInstance().getOssClient()
				.asyncDeleteObject(copyAndDelObjectRequest, new CopyDeleteCallback(this, finfo));
	}
}
