/*
 * Works out a per-product cache folder, creating it when missing, and starts background downloads
 * into it. The constructor calls initCacheDir once, so the folder exists before any download
 * starts. startDownload hands this manager to a DownloadThread. Progress is kept in
 * package-private counters that getTotal and getDownloaded read back.
 */
package com.quicksdk.cache;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;

import com.quicksdk.utility.AppConfig;

import java.io.File;

/**
 * 缓存文件管理类
 * 目前主要用于下载后保存到本地
 */
public final class CacheManager {

    private static final String TAG = "BaseLib U";

    /**
     * Absolute path chosen by initCacheDir. deleteFile resolves the fileName field against it.
     */
    String cacheDir = "";

    private Activity activity;

    /**
     * Package-private, unlike activity, so other code in this package can update the progress
     * counters.
     */
    int downloaded = 0;

    int total = 0;

    Handler handler;

    /**
     * 为true时不再启动下载
     */
    boolean disabled = false;

    /**
     * 是否停止传输
     */
    boolean stopped = false;

    public String fileName = "";

    public CacheManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        // Runs after activity is set, because initCacheDir falls back to activity.getCacheDir().
        cacheDir = initCacheDir();
    }

    /** 删除文件**/
    private void deleteFile() {
        File file = new File(cacheDir, fileName);
        if (file.exists())
            file.delete();
    }

    public final void stop(){ stopped = true; }

    public final void startDownload(String url, String fileName) {
        if (!disabled) {
            // Each call starts a new thread, so repeated calls run downloads side by side.
            DownloadThread downloadThread = new DownloadThread(this, url, fileName);
            downloadThread.start();
        }
    }

    public final int getTotal() {
        return total;
    }

    public final int getDownloaded() {
        return downloaded;
    }

    public final String initCacheDir() {
        String cacheDir;
        String cacheSubDir = "/quicksdk/" + AppConfig.getInstance().getProductCode();
        // External storage is used only when its state equals MEDIA_MOUNTED. Any other state, such
        // as read-only, falls back to the app cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 存在SD卡
            cacheDir = Environment.getExternalStorageDirectory() + cacheSubDir;
        else // 不存在SD卡则以存储在内存
            cacheDir = activity.getCacheDir() + cacheSubDir;
        File folder = new File(cacheDir);
        if (!folder.exists()) {
            // mkdirs also creates the missing parent folders; its boolean result is ignored.
            folder.mkdirs();
        }
        return cacheDir;
    }

}
