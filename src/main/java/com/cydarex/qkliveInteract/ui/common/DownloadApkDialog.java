/*
 * Downloads an installer package from a URL on a worker thread while a dialog shows progress, then
 * opens the system installer. show registers the dialog's annotated event receivers and starts a
 * DownloadThread. The thread writes the volatile fields it shares with the dialog and posts the
 * named events through MessageBus, and the receivers read those fields to update the views.
 * dismiss unregisters the receivers. The DownloadListener hears whether the download finished or
 * was cancelled.
 */
package com.cydarex.qkliveInteract.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydarex.qkliveInteract.AppConfig;
import com.cydarex.qkliveInteract.R;
import com.cydarex.qkliveInteract.event.MessageBus;
import com.cydarex.qkliveInteract.util.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.bus.EventBus;
import org.droidparts.util.IOUtils;
import org.droidparts.util.L;

/**
 * 下载安装包的Dialog
 */
public class DownloadApkDialog extends Dialog implements View.OnClickListener {

    private TextView progressText;
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView cancelButton;
    private Context context;
    String url;
    private DownloadThread downloadThread;
    /**
     * The worker thread writes these volatile fields, and the event receivers and the cancel
     * button read them.
     */
    volatile Uri apkUri;
    volatile long totalBytes;
    volatile int downloadedBytes;
    volatile int progressPercent;
    /**
     * The cancel button clears this flag; the worker checks it after each read and stops writing
     * once it is false.
     */
    volatile boolean downloading = true;
    private DownloadListener listener;

    public DownloadApkDialog(Context context, String url, DownloadListener listener) {
        super(context, R.style.tip_dialog_style);
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.dialog_download_layout);
        progressText = (TextView) findViewById(R.id.tv_progress);
        sizeText = (TextView) findViewById(R.id.tv_download_size);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        // Neither an outside touch nor the back key closes the dialog, so it ends only through the
        // cancel button or a finish or failure event.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @ReceiveEvents(name = EVT_DOWN_INIT)
    private void onDownInit(String evt) {
        // totalBytes is the entity's content length, which can be negative when the server sends
        // none.
        progressBar.setMax((int) totalBytes);
        progressText.setText("0%");
        sizeText.setText("0M / " + formatSize(totalBytes));
    }

    @ReceiveEvents(name = EVT_DOWN_UPDATE)
    private void onDownUpdate(String evt) {
        progressBar.setProgress(downloadedBytes);
        progressText.setText(progressPercent + "%");
        sizeText.setText(formatSize(downloadedBytes) + " / " + formatSize(totalBytes));
    }

    @ReceiveEvents(name = EVT_DOWN_OVER)
    private void onDownOver(String evt) {
        // Dismissing first unregisters the receivers, then the listener is told of success, and
        // then the installer opens the file at apkUri.
        dismiss();
        listener.cancelDownload(true);
        installApk();
    }

    @ReceiveEvents(name = EVT_DOWN_EXCEPTION)
    private void onDownException(String evt) {
        dismiss();
        ToastUtil.show(context, "下载失败");
    }

    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * Sizes under 1024 KB show as whole kilobytes, and the rest as megabytes with two decimals;
     * 512,000 bytes gives kb 500 and "500K", while 5,000,000 bytes gives kb 4882, mb 4.7676 and
     * "4.77M".
     */
    private String formatSize(long bytes) {
        long kb = bytes / 1024;
        if (kb < 1024) {
            return kb + "K";
        } else {
            float mb = (float) kb / 1024;
            return decimalFormat.format(mb) + "M";
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has this listener. Clearing downloading makes the worker break at
        // its next read, so the finish event goes out only if the bytes already counted happen to
        // equal totalBytes.
        dismiss();
        downloading = false;
        listener.cancelDownload(false);
    }

    @Override
    public void show() {
        super.show();
        // The receivers are registered before the thread starts so they are in place for the first
        // events it posts; each call to show starts a new thread.
        EventBus.registerAnnotatedReceiver(this);
        L.i("Download url = %s", url);
        downloadThread = new DownloadThread(this);
        downloadThread.start();
    }

    @Override
    public void dismiss() {
        EventBus.unregisterAnnotatedReceiver(this);
        super.dismiss();
    }


    public static final String EVT_DOWN_INIT = "DownloadApkDialog.EVT_DOWN_INIT";
    public static final String EVT_DOWN_UPDATE = "DownloadApkDialog.EVT_DOWN_UPDATE";
    public static final String EVT_DOWN_OVER = "DownloadApkDialog.EVT_DOWN_OVER";
    public static final String EVT_DOWN_EXCEPTION = "DownloadApkDialog.EVT_DOWN_EXCEPTION";

    static class DownloadThread extends Thread {

        final DownloadApkDialog dialog;

        DownloadThread(DownloadApkDialog dialog) {
            super();
            this.dialog = dialog;
        }

        @Override
        public void run() {

            File file = new File(AppConfig.DOWNLOAD_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file name is fixed and the stream opens with append set to false, so each
            // download overwrites the previous file.
            final File apkFile = new File(file, "cydarex_android.apk");
            dialog.apkUri = Uri.fromFile(apkFile);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet method = new HttpGet(dialog.url);


            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                HttpResponse response = httpClient.execute(method);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    dialog.totalBytes = entity.getContentLength();

                    MessageBus.send(EVT_DOWN_INIT);


                    inputStream = entity.getContent();
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    fileOutputStream = new FileOutputStream(apkFile, false);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] buf = new byte[1024 * 32];
                    int count = 0;
                    int readBytes = 0;
                    int lastPercent = 0;
                    while ((count = bufferedInputStream.read(buf)) != -1) {
                        if (dialog.downloading) {
                            bufferedOutputStream.write(buf, 0, count);
                            readBytes += count;
                            // The percent is the share of totalBytes read so far, truncated; with
                            // a total of 1,000,000 bytes and 65,536 read, it is 6.
                            dialog.progressPercent = (int) (((float) readBytes / (float) dialog.totalBytes) * 100);
                            dialog.downloadedBytes = readBytes;
                            // notify the UI only every 5 percent
                            if (dialog.progressPercent - lastPercent >= 5) {
                                // The percent of the last update is kept, so after updates at 0
                                // and 6 the next one goes out once progress reaches 11.
                                lastPercent = dialog.progressPercent;
                                MessageBus.send(EVT_DOWN_UPDATE);
                            }

                        } else {
                            break;
                        }
                    }
                    bufferedOutputStream.flush();
                    // && binds before ||, so the download counts as finished when every announced
                    // byte was read, or when the length was unknown (negative) and the stream
                    // reached its end.
                    if (dialog.downloadedBytes == dialog.totalBytes || dialog.totalBytes < 0 && count == -1) {
                        MessageBus.send(EVT_DOWN_OVER);
                    }
                } else {
                    MessageBus.send(EVT_DOWN_EXCEPTION);
                }
            } catch (Exception e) {
                L.e(e);
                MessageBus.send(EVT_DOWN_EXCEPTION);
            } finally {
                IOUtils.silentlyClose(bufferedOutputStream, fileOutputStream, bufferedInputStream, inputStream);
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public interface DownloadListener {
        /**
         * success is true after a finished download and false when the user cancels; a failed
         * download never calls this method.
         */
        void cancelDownload(boolean success);
    }
}
