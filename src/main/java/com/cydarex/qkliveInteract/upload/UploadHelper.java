package com.cydarex.qkliveInteract.upload;

import com.cydarex.qkliveInteract.bean.FileInfoStatus;

import java.io.File;
import java.util.ArrayList;

import org.droidparts.util.L;

public class UploadHelper {



    /**
     * 初始化上传设置
     */
    public static void storeUploadSetting(final String appKey, final String userId) {
        // A null or empty appKey returns before OssClient is touched, so any earlier
        // initialization stays in effect.
        if (appKey == null || "".equals(appKey)) {
            return;
        }
        OssClient.getInstance().initialize(appKey, userId);
    }

    /**
     * 启动线程查询上传文件的状态
     */
    public static void startStatusChecker() {
        // Each call starts another thread; the checker makes one pass over the pending uploads and
        // then ends.
        new Thread(new UploadStatusChecker()).start();
    }

    /**
     * 从文件路径添加一条上传记录
     * 0 添加成功 -1 文件不存在 -2 文件名不含"-"或"-"后不含"."
     *
     * @param filePath
     * @param activityId
     * @param userId
     * @param liveName
     * @return
     */
    public static int addUploadFile(String filePath, long activityId, String userId, String liveName) {
        File file = new File(filePath);
        /**
         * 文件不存在
         */
        if (!file.isFile()) {
            return -1;
        }

        /**
         * 设置文件显示状态 文件名 大小
         */
        String fileName = file.getName();
        FileInfoStatus info = new FileInfoStatus();

        info.setFilePath(file.getPath());
        long fl = file.length();
        // The thresholds are strict, so exactly 1024 bytes shows as "1024B" and 1536 bytes as
        // "1.50KB".
        if (fl > 1024 * 1024 * 1024) {
            info.setFileLength(String.format("%.2fGB", (double) fl / (1024 * 1024 * 1024)));
        } else if (fl > 1024 * 1024) {
            info.setFileLength(String.format("%.2fMB", (double) fl / (1024 * 1024)));
        } else if (fl > 1024) {
            info.setFileLength(String.format("%.2fKB", (double) fl / (1024)));
        } else {
            info.setFileLength(String.format("%dB", fl));
        }


        // The length is already set on info, but a -2 return drops info without inserting
        // anything.
        // The name also needs a "." after its first "-", which the substrings below split on.
        if (!fileName.contains("-") || fileName.indexOf(".") < fileName.indexOf("-")) {
            return -2;
        }

        String recordTime = fileName.substring(0, fileName.indexOf("-"));
        String filenameInt = fileName.substring(fileName.indexOf("-") + 1, fileName.indexOf("."));
        String displayFilenameInt = liveName + "-" + fileName;
        // For example, activityId 1000, liveName "7" and the name "42-3.mp4" give the display name
        // "7-42-3.mp4" and the upload name "1000_42.mp4". The extension starts at the first ".".
        String ossFilename = activityId + "_" + recordTime + fileName.substring(fileName.indexOf("."));

        L.d(displayFilenameInt);
        L.d("displayFilenameInt=%s", displayFilenameInt);

        info.setFileName(displayFilenameInt);
        info.setUploadName(ossFilename);
        info.setUserId(userId);
        info.setFileType("2");
        FileUploadDatabase.getInstance().insert(info);
        L.d("insertStatus=%s", info.getStatus());

        return 0;
    }

    /**
     * 加载已上传或者上传中的文件
     * type 文件类型
     * reStartUpload true 该方法会自动上传所有未完成的, false 只查询不上传文件
     */
    public static ArrayList<FileInfoStatus> loadUploadFiles(String userId, String type, boolean reStartUpload) {
        ArrayList<FileInfoStatus> arrayList = FileUploadDatabase.getInstance().findByUserAndType(userId, type);
        L.d("arrayList.size:" + arrayList.size());
        if (reStartUpload) {
            for (FileInfoStatus fileInfoStatus : arrayList) {
                // Only records with status 0 or 1 are queued again. Records with status 2 or
                // higher are returned but not uploaded.
                if (fileInfoStatus.getStatus() < 2) {//状态小于2的重新加入上传
                    FileUploadManager.getInstance().addUpload(fileInfoStatus);
                }
            }
        }
        return arrayList;
    }

    public static void clearUploadQueue() {
        FileUploadManager.getInstance().stopUpload();
    }

    public static void resetUploadStatus(ArrayList<FileInfoStatus> needResubmit) {
        //重传
        for (FileInfoStatus info : needResubmit) {
            // A finished upload restarts from 0%, while a partial percent is kept.
            if (info.getPercent() >= 100) {
                info.setPercent(0);
            }
            info.setStatus(0);
            // The stored status is updated only if the manager accepts the upload. Otherwise the
            // database keeps its old status even though info now holds 0.
            if (FileUploadManager.getInstance().addUpload(info)) {
                FileUploadDatabase.getInstance().updateStatus(info);
            }
        }
    }

    public static void deleteUploadFiles(ArrayList<FileInfoStatus> deleteFiles) {
        //删除选中记录
        if (deleteFiles == null) {
            L.e("DeleteAllFile is Null");
        } else {
            FileUploadManager.getInstance().removeFiles(deleteFiles);
        }
    }
}
