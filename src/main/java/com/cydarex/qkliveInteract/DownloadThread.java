/*
 * Downloads the update APK from service.downloadUrl into service.apkFile on its own thread,
 * writing progress into the service's fields and posting to updateHandler: 2 for progress, 0 for
 * completion, -1 for failure. The file is opened in overwrite mode, so every run, including a
 * retry from the notification, starts from zero. Streams are closed and the connection manager is
 * shut down whatever the outcome.
 */
package com.cydarex.qkliveInteract;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class DownloadThread extends Thread {
    final UpdateService service;

    DownloadThread(UpdateService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpClient client = new DefaultHttpClient();
        int lastProgress = 0;
        int count;
        int downloaded = 0;
        byte[] buf = new byte[1024];
        HttpParams params = client.getParams();
        // Connecting may take up to 5 s and each read may wait up to 10 s; a timeout throws and is
        // reported as failure.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpGet get = new HttpGet(service.downloadUrl);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // Content length is -1 when the server does not send it; progress then stays at 0
                // and completion is accepted at any size.
                service.totalSize = entity.getContentLength();
                is = entity.getContent();
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(service.apkFile, false);
                bos = new BufferedOutputStream(fos);
                while ((count = bis.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                    downloaded += count;
                    // Float division keeps the fraction: 512,000 of 1,024,000 bytes gives 0.5 *
                    // 100 = 50, while 1,024 of 2,000,000 truncates to 0.
                    service.progressPercent = service.totalSize < 0 ? 0 : (int) ((float) downloaded
                            / service.totalSize * 100);
                    service.downloadedSize = downloaded;

                    // A message is posted only when the percentage has risen by at least one since
                    // the last post, so a download of known size sends at most about 100 progress
                    // messages.
                    if (service.progressPercent - lastProgress >= 1) {
                        lastProgress = service.progressPercent;
                        service.updateHandler.sendEmptyMessage(2);
                    }
                }

                bos.flush();
                // Completion is reported only when the byte count matches the declared length or
                // no length was given; a stream that ends short posts neither 0 nor -1.
                if (service.downloadedSize == service.totalSize || service.totalSize < 0) {
                    service.updateHandler.sendEmptyMessage(0);
                }
            } else {
                service.updateHandler.sendEmptyMessage(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            service.updateHandler.sendEmptyMessage(-1);
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
        }

    }
}
