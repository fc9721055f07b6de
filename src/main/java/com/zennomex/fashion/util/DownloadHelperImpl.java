/*
 * Contract shared by both downloaders: register before downloading and unregister afterwards;
 * download returns the DownloadManager id or 0.
 */
package com.zennomex.fashion.util;

import android.content.Context;

public interface DownloadHelperImpl {
    
    /** 注册监听下载 */
    void registerReceiver(Context context); 
    /** 取消注册 */
    void unregisterReceiver(Context context);
    /** 执行下载 */
    long download(Context context, String url, String fileName);
}
