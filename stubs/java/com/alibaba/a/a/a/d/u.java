// Stand-in for the obfuscated object-storage resumable upload request (com.alibaba.a.a.a.d.u):
// bucket, key, local file, directory for the resume record; a(boolean) whether a cancel also drops
// the unfinished upload (default true), a(callback) the progress callback.
package com.alibaba.a.a.a.d;

import com.alibaba.a.a.a.a.b_2;

public class u {
	public final String bucket;
	public final String key;
	public final String uploadFilePath;
	public final String recordDirectory;
	public boolean deleteUploadOnCancelling = true;
	public b_2<u> progressCallback;

	public u(String bucket, String key, String uploadFilePath, String recordDirectory) {
		this.bucket = bucket;
		this.key = key;
		this.uploadFilePath = uploadFilePath;
		this.recordDirectory = recordDirectory;
	}

	public void a(boolean deleteUploadOnCancelling) {
		this.deleteUploadOnCancelling = deleteUploadOnCancelling;
	}

	public void a(b_2<u> progressCallback) {
		this.progressCallback = progressCallback;
	}
}
