/*
 * Lombok's @Data supplies getters, setters, equals and hashCode over every field, so rows with
 * equal values compare equal. fileLength is kept as a String and percent as a double.
 */
package com.cydarex.qkliveInteract.bean;

import lombok.Data;

/**
 * A row of the upload table qk_file_upload. status: 0 waits, 1 queued or uploading, 2 and 3
 * stored and waiting for the server's confirmation, 4 done.
 */
@Data
public class FileInfoStatus {
    private int fileId;
    private String fileName;
    private String filePath;
    private String uploadName;
    private String uploadPath;
    private String fileType;
    private String userId;
    private int status;
    private double percent;
    private String fileLength;
}
