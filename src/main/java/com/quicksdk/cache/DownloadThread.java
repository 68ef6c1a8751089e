/*
 * Copies the body of url into a file in the manager's cacheDir on its own thread, keeping the
 * manager's total and downloaded fields current for other threads to read. The manager's stopped
 * flag is checked before every read. A stop therefore ends the copy early, leaves a partial file
 * and sends no finished message. Any exception, from connecting through writing, sends
 * DOWNLOAD_FAILED instead.
 */
package com.quicksdk.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 * Downloads url into fileName under the manager's cacheDir, keeping its total and downloaded
 * counts, and tells its handler when the file is finished or the download failed.
 */
final class DownloadThread extends Thread {

    public static final int DOWNLOAD_FINISHED = 1;
    public static final int DOWNLOAD_FAILED = 2;

    private final CacheManager manager;
    private final String url;
    private final String fileName;

    DownloadThread(CacheManager manager, String url, String fileName) {
        this.manager = manager;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        manager.fileName = fileName;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength is -1 when the server sends no length, so total can be -1 while
            // downloaded grows.
            manager.total = connection.getContentLength();
            manager.downloaded = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(manager.cacheDir, fileName))) {
                byte[] buffer = new byte[4096];
                int length;
                // A stop takes effect only after the current read returns.
                while (!manager.stopped && (length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    manager.downloaded += length;
                }
            } finally {
                connection.disconnect();
            }
            if (!manager.stopped)
                manager.handler.sendEmptyMessage(DOWNLOAD_FINISHED);
        } catch (Exception e) {
            manager.handler.sendEmptyMessage(DOWNLOAD_FAILED);
        }
    }
}
