/*
 * Lombok @Data holder for temporary OSS credentials with their expiration, plus bucket, endpoint
 * and three upload paths.
 */
package com.cydarex.qkliveInteract.bean.oss;

import lombok.Data;

/**
 * 获取阿里云OSS的信息
 */
@Data
public class OssRes{
    long expiration;
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String ossUploadLivePath;
    String ossUploadRecordPath;
    String ossUploadPicturePath;
    String bucket;
    String endpoint;
}
