/*
 * Maps cache keys to files in the app cache directory and copies images out to the file root of
 * FileManager. ImageCache and copyCacheFile both name files through getCacheFile, so one key
 * always maps to one file.
 */
package com.zennomex.fashion.image;

import android.content.Context;
import android.os.Build;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.util.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存的位置, 以及把缓存图片或assets中的图片复制成可分享的文件.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** 图片缓存目录(应用缓存目录下的images), 被清除后再次调用时重建 */
    public static File getCachePath(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists()) {
            // The mkdirs result is not checked; a deleted directory is made again on any later
            // call.
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDir() {
        return getCachePath(Program.instance());
    }

    /** key对应的缓存文件, 文件名为key的MD5 */
    static File getCacheFile(Context context, String key) {
        String name;
        try {
            // Signum 1 keeps the digest positive; hex toString drops leading zeros, so names can
            // be shorter than 32 characters. getBytes uses the platform charset.
            name = new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Fallback name is the decimal hashCode, which may carry a minus sign.
            name = String.valueOf(key.hashCode());
        }
        return new File(getCachePath(context), name);
    }

    /**
     * 把url的缓存图片复制到文件根目录, 返回副本路径; 没有缓存或复制失败时返回null.
     */
    public static String copyCacheFile(String url) {
        File cache = getCacheFile(Program.instance(), url);
        if (!cache.exists()) {
            return null;
        }
        // Named after the cache file plus .jpg whatever the real format; a later copy for the same
        // url overwrites it.
        File copy = new File(FileManager.getFileRoot(), cache.getName() + ".jpg");
        try {
            return copy(new FileInputStream(cache), copy) ? copy.getPath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把assets中的filename复制到文件根目录(已存在则直接使用), 返回该文件; 失败返回null.
     */
    public static File copySharedFile(String filename) {
        File file = new File(FileManager.getFileRoot(), filename);
        // An empty file counts as missing and is copied again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        InputStream in = FileManager.openAssetsInput(filename);
        return in != null && copy(in, file) ? file : null;
    }

    private static boolean copy(InputStream input, File to) {
        InputStream in = new BufferedInputStream(input);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(to));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // No partial file is left; true comes back only after every byte is written and
            // flushed.
            to.delete();
            return false;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
