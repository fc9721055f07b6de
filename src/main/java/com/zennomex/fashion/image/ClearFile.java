/*
 * Trims a cache directory in the background. If the size FileManager.getDirSize reports for
 * params[0] exceeds 10 MB, the directory's entries are deleted oldest first. Deleting stops once
 * the running total falls below 5 MB. The task's result is always null.
 */
package com.zennomex.fashion.image;

import android.util.Log;

import com.zennomex.fashion.util.FileManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ClearFile extends android.os.AsyncTask<File, Integer, Integer> {

    final long MAX_CACHE_SIZE = 10 * 1024 * 1024;
    final long TRIMMED_CACHE_SIZE = 5 * 1024 * 1024;

    @Override
    protected Integer doInBackground(File... params) {
        File file = params[0];
        Log.e("", "Files path is " + file.toString());
        long fileSize = FileManager.getDirSize(file);
        Log.e("", "Files size is " + fileSize + "==" + MAX_CACHE_SIZE);
        if (fileSize > MAX_CACHE_SIZE) {
            deleteSurplusFile(file.listFiles(), fileSize);
        }
        return null;
    }

    private void deleteSurplusFile(File[] files, long fileSize) {
        Arrays.sort(files, comparator);
        for (File f : files) {
            // The total drops by each file's length before it is removed, e.g. from 12 MB,
            // deleting 4 MB then 3.5 MB leaves 4.5 MB, below 5 MB, so the loop stops.
            fileSize = fileSize - f.length();
            f.delete();
            Log.e("", "Files size is " + fileSize);
            if (fileSize < TRIMMED_CACHE_SIZE) {
                break;
            }
        }
    }

    /**
     * Orders by last-modified time, oldest first, so the stalest files are deleted first.
     */
    private Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            long lhsModified = lhs.lastModified();
            long rhsModified = rhs.lastModified();
            // compare without narrowing the difference to int, which overflows
            return lhsModified > rhsModified ? 1 : (lhsModified < rhsModified ? -1 : 0);
        }
    };
}
