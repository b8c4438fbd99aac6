/*
 * Downloads a URL to a local file on whatever thread runs it, and reports progress, failure or
 * completion to a DownloadListener through a Handler. The Handler is built without a Looper
 * argument, so it binds to the constructing thread's Looper and listener calls happen there. The
 * constructor must therefore run on a thread that has a Looper. The worker writes progress and
 * errorMessage into fields before posting an empty message, and the handler reads those fields
 * when it runs.
 */
package com.obverel.cointrade.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader implements Runnable {

    private String url;
    private String filePath;
    private DownloadListener listener;

    /**
     * Message ids for the handler; only their distinctness matters.
     */
    private final int MSG_PROGRESS = 234343;
    private final int MSG_FAILED = 34543543;
    private final int MSG_COMPLETE = 34543546;

    private int progress;
    /**
     * Checked once per chunk. Clearing it through stop() ends the loop with neither a completion
     * nor a failure message.
     */
    private boolean running = true;
    private Handler handler;
    private String errorMessage = "下载失败";

    public FileDownloader(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        if (listener != null)
                            listener.onProgress(progress);
                        break;
                    case MSG_FAILED:
                        if (listener != null)
                            listener.onError(errorMessage);
                        break;
                    case MSG_COMPLETE:
                        if (listener != null)
                            listener.onComplete(FileDownloader.this.filePath);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        InputStream in = null;
        FileOutputStream outputStream = null;
        long startTime = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            // Total size from the response header, used as the denominator for the percentage.
            int contentLength = connection.getContentLength();
            in = connection.getInputStream();
            File file = new File(filePath);
            // Any existing file at the path is deleted and written again from the start.
            if (file.exists())
                file.delete();
            outputStream = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int count = 0;
            while (true) {
                int bytesRead = in.read(bytes);
                count += bytesRead;
                // Percentage of bytes received so far; for example 512000 of 1024000 bytes gives
                // 50.
                int progress = (int) (((float) count / contentLength) * 100);
                // No progress is posted during the first 700 ms; after that, every chunk read
                // posts one message.
                if ((System.currentTimeMillis() - startTime) >= 700) {
                    this.progress = progress;
                    if (handler != null)
                        handler.sendEmptyMessage(MSG_PROGRESS);
                }
                // A read returning -1 marks the end of the stream, which is reported as complete.
                if (bytesRead <= 0) {
                    if (handler != null)
                        handler.sendEmptyMessage(MSG_COMPLETE);
                    break;
                }
                outputStream.write(bytes, 0, bytesRead);
                if (!running)
                    break;
            }
        } catch (MalformedURLException e) {
            errorMessage = "下载地址无效！";
            if (handler != null)
                handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
        } catch (Exception e) {
            errorMessage = "下载失败，请重试！";
            if (handler != null)
                handler.sendEmptyMessage(MSG_FAILED);
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放handler
     */
    public void releaseHandler() {
        // Drops every queued progress, error or completion message, so none reaches the listener
        // after this call.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onError(String errorMsg);

        void onComplete(String filePath);
    }

}
