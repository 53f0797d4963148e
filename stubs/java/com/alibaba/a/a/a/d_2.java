// Stand-in for the obfuscated object-storage client (com.alibaba.a.a.a.d_2, an OSSClient). Own small
// replacement: objects live at {endpoint}/{bucket}/{key} on the stub server (stubs/server). A
// resumable upload starts an upload (POST ?uploads), appends the file in parts (PUT
// ?uploadId=&position=, a progress callback after each), then stores it (POST ?uploadId=); its
// upload id is kept in a record file in the request's record directory, so a cancelled or failed
// upload goes on from the server's length next time. Every request is signed with the STS keys of
// the credential provider ("Authorization: OSS id:base64(HmacSHA1(secret, method\n/bucket/key))"
// and "x-oss-security-token").
package com.alibaba.a.a.a;

import android.content.Context;

import com.alibaba.a.a.a.b.a.d;
import com.alibaba.a.a.a.b.a.e;
import com.alibaba.a.a.a.c.f;
import com.alibaba.a.a.a.d.h;
import com.alibaba.a.a.a.d.i;
import com.alibaba.a.a.a.d.u;
import com.alibaba.a.a.a.d.v;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class d_2 implements c_2 {
	private static final int PART_SIZE = 256 * 1024;

	private final String endpoint;
	private final d credentialProvider;
	private final a_2 configuration;
	private final ExecutorService executor;

	public d_2(Context context, String endpoint, d credentialProvider) {
		this(context, endpoint, credentialProvider, new a_2());
	}

	public d_2(Context context, String endpoint, d credentialProvider, a_2 configuration) {
		this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
		this.credentialProvider = credentialProvider;
		this.configuration = configuration;
		this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.maxConcurrentRequest), runnable -> {
			Thread thread = new Thread(runnable, "oss-client");
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public f a(final u request, final com.alibaba.a.a.a.a.a_2<u, v> callback) {
		final f task = new f();
		executor.execute(() -> {
			try {
				upload(request, task);
				callback.a(request, new v());
			} catch (b_2 clientException) {
				callback.a(request, clientException, null);
			} catch (e_2 serviceException) {
				callback.a(request, null, serviceException);
			}
		});
		return task;
	}

	@Override
	public f a(final h request, final com.alibaba.a.a.a.a.a_2<h, i> callback) {
		final f task = new f();
		executor.execute(() -> {
			try {
				send("DELETE", request.bucket, request.key, null, null, 0);
				callback.a(request, new i());
			} catch (b_2 clientException) {
				callback.a(request, clientException, null);
			} catch (e_2 serviceException) {
				callback.a(request, null, serviceException);
			}
		});
		return task;
	}

	private void upload(u request, f task) throws b_2, e_2 {
		File file = new File(request.uploadFilePath);
		if (!file.isFile()) {
			throw new b_2("file not found: " + request.uploadFilePath, null);
		}
		long total = file.length();
		File record = request.recordDirectory == null ? null : new File(request.recordDirectory, Integer.toHexString(
				(request.bucket + "/" + request.key + "|" + file.getAbsolutePath() + "|" + total + "|" + file.lastModified()).hashCode()) + ".record");
		String uploadId = null;
		long position = 0;
		try {
			if (record != null && record.isFile()) {
				uploadId = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim();
				try {
					position = JSON.parseObject(send("GET", request.bucket, request.key, "uploadId=" + uploadId, null, 0)).getLongValue("position");
				} catch (e_2 gone) {
					uploadId = null;
				}
			}
			if (uploadId == null) {
				uploadId = JSON.parseObject(send("POST", request.bucket, request.key, "uploads", null, 0)).getString("uploadId");
				if (record != null) {
					Files.write(record.toPath(), uploadId.getBytes(StandardCharsets.UTF_8));
				}
			}
			byte[] part = new byte[PART_SIZE];
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				while (true) {
					if (task.b()) {
						if (request.deleteUploadOnCancelling) {
							send("DELETE", request.bucket, request.key, "uploadId=" + uploadId, null, 0);
							if (record != null) {
								record.delete();
							}
						}
						throw new b_2("upload cancelled", null);
					}
					if (position >= total) {
						break;
					}
					in.seek(position);
					int length = in.read(part, 0, (int) Math.min(PART_SIZE, total - position));
					send("PUT", request.bucket, request.key, "uploadId=" + uploadId + "&position=" + position, part, length);
					position += length;
					if (request.progressCallback != null) {
						request.progressCallback.a(request, position, total);
					}
				}
			}
			send("POST", request.bucket, request.key, "uploadId=" + uploadId, null, 0);
		} catch (IOException e) {
			throw new b_2(e.toString(), e);
		}
		if (record != null) {
			record.delete();
		}
	}

	/** One signed request; retried on connection failures up to maxErrorRetry times. Returns the answer text. */
	private String send(String method, String bucket, String key, String query, byte[] body, int length) throws b_2, e_2 {
		e token = credentialProvider.a();
		if (token == null) {
			throw new b_2("no credentials from the credential provider", null);
		}
		for (int attempt = 0; ; attempt++) {
			try {
				StringBuilder url = new StringBuilder(endpoint).append('/').append(bucket);
				for (String segment : key.split("/", -1)) {
					url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
				}
				if (query != null) {
					url.append('?').append(query);
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
				connection.setConnectTimeout(configuration.connectionTimeout);
				connection.setReadTimeout(configuration.socketTimeout);
				connection.setRequestMethod(method);
				connection.setRequestProperty("Authorization", "OSS " + token.accessKeyId + ":"
						+ sign(token.accessKeySecret, method + "\n/" + bucket + "/" + key));
				connection.setRequestProperty("x-oss-security-token", token.securityToken);
				if (method.equals("PUT") || method.equals("POST")) {
					connection.setDoOutput(true);
					connection.setFixedLengthStreamingMode(length);
					try (OutputStream out = connection.getOutputStream()) {
						if (body != null) {
							out.write(body, 0, length);
						}
					}
				}
				int status = connection.getResponseCode();
				InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream();
				String text = "";
				if (in != null) {
					try (InputStream stream = in) {
						text = new String(readAll(stream), StandardCharsets.UTF_8);
					}
				}
				if (status >= 300) {
					JSONObject error;
					try {
						error = JSON.parseObject(text);
					} catch (RuntimeException notJson) {
						error = null;
					}
					if (error == null) {
						error = new JSONObject();
					}
					throw new e_2(status, error.getString("Code"), error.getString("Message"),
							error.getString("RequestId"), error.getString("HostId"), text);
				}
				return text;
			} catch (IOException e) {
				if (attempt >= configuration.maxErrorRetry) {
					throw new b_2(e.toString(), e);
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static String sign(String secret, String text) throws b_2 {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new b_2("cannot sign the request", e);
		}
	}
}
