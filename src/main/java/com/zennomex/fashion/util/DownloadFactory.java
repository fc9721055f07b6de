/*
 * Process-wide singleton that starts an APK download and opens the installer when it ends. It
 * picks a helper by API level, registers the helper's receiver before each download and
 * unregisters it when the helper reports completion or error through the DownloadComplete
 * callbacks.
 */
package com.zennomex.fashion.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zennomex.fashion.Program;

import java.io.File;

/**
 * 下载新版安装包: 有DownloadManager时交给系统下载, 否则自行下载; 下载完成后打开安装界面.
 */
public class DownloadFactory implements DownloadComplete {

    private static DownloadFactory instance;
    private final DownloadHelperImpl mHelper;

    private DownloadFactory() {
        // GINGERBREAD and later use DownloadHelper, older releases DownloadHelperFroyo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mHelper = new DownloadHelper(this);
        } else {
            mHelper = new DownloadHelperFroyo(this);
        }
    }

    /**
     * Synchronized so two threads cannot create two factories.
     */
    public static synchronized DownloadFactory instance() {
        if (instance == null) {
            instance = new DownloadFactory();
        }
        return instance;
    }

    /**
     * 以应用上下文注册, 界面关闭后仍能收到完成通知; 再次下载前先注销上一次的监听.
     */
    public void download(Context context, String url, String fileName) {
        Context app = context.getApplicationContext();
        mHelper.unregisterReceiver(app);
        mHelper.registerReceiver(app);
        mHelper.download(app, url, fileName);
    }

    @Override
    public void onDownloadComplete(Context context, File file) {
        mHelper.unregisterReceiver(context.getApplicationContext());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because context may be the application context, which is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onDownloadError(Context context) {
        mHelper.unregisterReceiver(context.getApplicationContext());
        Program.showToastError(null);
    }
}
