/*
 * Callback carrying a download's saved file on success, or only the Context on error.
 */
package com.zennomex.fashion.util;

import android.content.Context;

import java.io.File;

public interface DownloadComplete {
    void onDownloadComplete(Context context, File file);
    void onDownloadError(Context context);
}
