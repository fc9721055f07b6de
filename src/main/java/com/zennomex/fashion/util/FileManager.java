/*
 * Stores and loads the app's files under one root folder that is chosen once, on first use: the
 * external "fashion" folder when storage is mounted, otherwise the app cache directory. Most
 * helpers resolve a subfolder of that root through getDir and build a file there with getFile.
 * They then read or write the file as text or JSON through getFileContent and writeFileContent.
 * Bitmaps are saved as JPEGs named by the current time, and a failed save deletes the file so no
 * partial image is left. The root is static state shared by every call and is set lazily by
 * getFileRoot.
 */
package com.zennomex.fashion.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.image.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
    /**
     * Set by initFileMkdir and read through getFileRoot; null until the first call that needs it.
     */
    private static File fileRoot;
    private static boolean sdCardMounted;
    /**
     * The timestamp has one-second resolution, so two images saved within the same second get the
     * same name and the later one overwrites the earlier.
     */
    private final static String FILE_NAME_FORMAT = "yyyyMMddHHmmss";
    public static final String Y4M_FILE_NAME = "y4m.y4m";
    public static final String FILTER_Y4M_FILE_NAME = "y4mf.y4m";

    public static final String WEBM_FILE_NAME = "out.webm";
    /**
     * Underscore variants of the names above, with no file extension.
     */
    public static final String WEBM_FILE_NAME_NOTYPE = "out_webm";
    public static final String FILTER_WEBM_FILE_NAME = "outf.webm";
    public static final String FILTER_WEBM_FILE_NAME_NOTYPE = "outf_webm";
    public static final String AUDIO_FILE_NAME = "wav.wav";
    public static final String MP4_FILE_NAME = "output.mp4";

    /**
     * Only builds a Uri for a fresh timestamped path; nothing is created on disk here.
     */
    public final static Uri createNewFile() {
        String filepath = getHeadFilePath();
        return Uri.fromFile(new File(filepath));
    }

    /**
     * Builds on the external storage directory directly rather than on getFileRoot, so it does not
     * follow the cache fallback chosen by initFileMkdir.
     */
    public final static String getHeadFilePath() {
        SimpleDateFormat sdf = new SimpleDateFormat(FILE_NAME_FORMAT, Locale.getDefault());
        Date date = new java.util.Date();
        String key = sdf.format(date) + ".jpg";
        return Environment.getExternalStorageDirectory().toString() + "/fashion/" + key;
    }

    /**
     * Saves theBmp as a JPEG at a new timestamped path and returns that path. Returns null when
     * creating the file, compressing, flushing or closing fails. jpgquality is passed straight to
     * Bitmap.compress, which takes 0 to 100.
     */
    public final static String saveBitmap(Bitmap theBmp, boolean recycle, int jpgquality) {
        String filepath = null;
        OutputStream out = null;
        boolean iscompress = false;
        File file = null;
        try {
            filepath = getHeadFilePath();
            file = new File(filepath);
            // File.createNewFile throws IOException when the fashion folder does not exist, which
            // lands in the IOException branch and yields null.
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            iscompress = theBmp.compress(Bitmap.CompressFormat.JPEG, jpgquality, out);
        } catch (FileNotFoundException e) {
            filepath = null;
            e.printStackTrace();
        } catch (IOException e) {
            filepath = null;
            e.printStackTrace();
        } finally {
            // Recycling happens whether or not the save worked, so with recycle set the caller
            // must not touch theBmp afterwards.
            if (recycle && !theBmp.isRecycled()) {
                theBmp.recycle();
            }

            try {
                // Flushes only after a successful compress; a failed close also counts as a failed
                // save.
                if (iscompress && out != null) {
                    out.flush();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                iscompress = false;
            }

            // Any failure removes the possibly empty or partial file, so a returned path always
            // points at a fully written image.
            if (!iscompress) {
                filepath = null;
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        return filepath;
    }

    /**
     * Chooses the root and creates it on disk. getFileRoot calls this lazily; calling it again
     * re-reads the storage state and can switch the root between external storage and cache.
     */
    public final static void initFileMkdir() {
        sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardMounted) {// sd卡存在
            File sdRootFile = Environment.getExternalStorageDirectory();
            fileRoot = new File(sdRootFile, "/fashion/");
        } else {
            // The fallback needs Program.instance() to be available already.
            fileRoot = Program.instance().getCacheDir();
        }

        if (!fileRoot.exists()) {
            fileRoot.mkdirs();
        }
    }

    public final static File getFileRoot() {
        if (fileRoot == null) {
            initFileMkdir();
        }
        return fileRoot;
    }

    public final static File getFileRootByCache() {
        // The cache subfolder of the root, created on demand.
        File cacheRoot = new File(getFileRoot(), "/cache/");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    /**
     * Returns a buffered stream that the caller must close, or null for an empty name or an asset
     * that cannot be opened.
     */
    public static final InputStream openAssetsInput(String filename) {
        InputStream is = null;
        AssetManager am = null;
        if (!TextUtils.isEmpty(filename) && (am = Program.instance().getAssets()) != null) {
            try {
                is = am.open(filename);
                return new BufferedInputStream(is);
            } catch (IOException e) {

            }
        }
        return null;
    }

    /**
     * Reads the whole stream in 2048-byte chunks and decodes it with the platform default charset.
     * The stream is closed here, so the caller hands over ownership. Returns null on a read error
     * or when the content does not fit in memory.
     */
    public static final String getStringByInputStream(InputStream is) {
        if (is != null) {
            String fileStr = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            try {
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                fileStr = baos.toString();
            } catch (Exception e) {
                fileStr = null;
            } catch (OutOfMemoryError e) {
                fileStr = null;
            } finally {
                try {
                    is.close();
                } catch (Exception e) {

                }
                try {
                    baos.close();
                } catch (Exception e) {

                }
            }
            return fileStr;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null dir, an empty name or a missing file.
     */
    public static final String getFileContent(File dir, String filename) {
        if (dir != null && !TextUtils.isEmpty(filename)) {
            File file = new File(dir, filename);
            return getFileContent(file);
        }
        return null;
    }

    public static final String getFileContent(File file) {
        String fileStr = null;
        if (file != null && file.exists()) {
            BufferedInputStream buff = null;
            try {
                FileInputStream fileinput = new FileInputStream(file);
                buff = new BufferedInputStream(fileinput);
                fileStr = getStringByInputStream(buff);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // getStringByInputStream has already closed this stream; this close covers the
                // paths where it was never reached.
                if (buff != null) {
                    try {
                        buff.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileStr;
    }

    public static final boolean writeFileContent(File dir, String filename, String content) {
        if (dir != null && !TextUtils.isEmpty(filename)) {
            File file = new File(dir, filename);
            return writeFileContent(file, content);
        }
        return false;
    }

    /**
     * Replaces the file's content and writes an empty file when content is null, encoded with the
     * platform default charset. The parent folder must already exist. Returns true once the flush
     * succeeds; a later close failure is only logged.
     */
    public static final boolean writeFileContent(File file, String content) {
        if (file != null) {
            if (content == null) {
                content = "";
            }
            BufferedOutputStream buff = null;
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                buff = new BufferedOutputStream(fileOutputStream);
                buff.write(content.getBytes());
                buff.flush();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (buff != null) {
                    try {
                        buff.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null without reading when the file does not exist.
     */
    public static final JSONObject getFileJSONObject(File dir, String filename) {
        if (dir != null && !TextUtils.isEmpty(filename)) {
            File file = new File(dir, filename);
            if (file.exists()) {
                return getFileJSONObject(file);
            }
        }
        return null;
    }

    public static final JSONObject getFileJSONObject(File file) {
        return getStringJSONObject(getFileContent(file));
    }

    /**
     * Skips any text before the first brace. For example, "xx{"a":1}" gives start 2 and parses
     * {"a":1}. With start 0 or -1 the whole string is parsed, and text with no brace fails parsing
     * and returns null.
     */
    public static final JSONObject getStringJSONObject(String data) {
        if (!TextUtils.isEmpty(data)) {
            int start = data.indexOf("{");

            try {
                return new JSONObject(start > 0 ? data.substring(start) : data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes children first because File.delete does not remove a non-empty directory; individual
     * failures are ignored.
     */
    public static final void delete(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    int len = files.length;
                    for (int i = 0; i < len; i++) {
                        delete(files[i]);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Returns a file inside the subfolder path of the root without creating the file. Returns null
     * for an empty filename or when the folder could not be made.
     */
    public static final File getFile(String path, String filename) {
        if (!TextUtils.isEmpty(filename)) {
            File parent = getDir(path);
            if (parent.exists()) {
                return new File(parent, filename);
            }
        }
        return null;
    }

    /**
     * Stores the JSON as text; a null object or an empty name writes nothing.
     */
    public static final void writeFile(String path, String filename, JSONObject data) {
        if (!TextUtils.isEmpty(filename) && data != null) {
            File file = getFile(path, filename);
            if (file != null) {
                writeFileContent(file, data.toString());
            }
        }
    }

    public static final JSONObject getFileData(String path, String filename) {
        File file = getFile(path, filename);
        return file == null ? null : getFileJSONObject(file);
    }

    /**
     * The name is resolved under the root even with a leading slash, so "/user/" becomes the user
     * folder inside the root.
     */
    public static final File getDir(String name) {
        File file = new File(getFileRoot(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private final static String USER_DIR = "/user/";

    public static void writeCurrentUserInfo(String key, JSONObject data) {
        writeFile(USER_DIR, key, data);
    }

    /**
     * Works as a read-once value: the file is deleted after reading, even when parsing fails, so a
     * second call with the same key returns null.
     */
    public static JSONObject getCurrentUserInfo(String key) {
        File file = getFile(USER_DIR, key);
        if (file == null) {
            return null;
        }
        try {
            return getFileJSONObject(file);
        } finally {
            file.delete();
        }
    }

    /**
     * Each page cache is a JSON file inside this folder, named by one of the keys below;
     * deleteCachePage removes them all.
     */
    private final static String PAGE_DATA_CACHED_DIR = "/pageDataCached";
    public final static String PAGE_DATA_SQUARE = "square_wall";
    public final static String PAGE_DATA_MESSAGE = "left_message";
    public final static String PAGE_DATA_PRIVATE_MESSAGE = "pri_msg_cache";
    public final static String PAGE_DATA_MAIN_LEFT = "main_left_page_cache";
    public final static String PAGE_DATA_EVENT = "event_page_cache";
    public final static String PAGE_DATA_EVENT_ADV = "event_adv_cache";
    public final static String PAGE_DATA_TOPIC_ADV = "topic_adv_cache";

    public static void writePageDataToCache(String key, JSONObject data) {
        writeFile(PAGE_DATA_CACHED_DIR, key, data);
    }

    public static JSONObject getPageDataCached(String key) {
        return getFileData(PAGE_DATA_CACHED_DIR, key);
    }

    public final static void deleteCachePage() {
        File file = new File(getFileRoot(), PAGE_DATA_CACHED_DIR);
        delete(file);
    }

    /**
     * Stored as the file "parameters" in the video folder; null is ignored, so any existing
     * parameters stay.
     */
    public static void saveVideoParameters(JSONObject parameters) {
        if (parameters != null) {
            writeFile(VIDEO_DIR, "parameters", parameters);
        }
    }

    public final static String VIDEO_DIR = "video";

    public static JSONObject getVideoParameters() {
        return getFileData(VIDEO_DIR, "parameters");
    }

    /**
     * Only names the file; nothing is created on disk.
     */
    public final static File getTempMP4File() {
        return getFile(VIDEO_DIR, "temp_mp4");
    }

    /**
     * Treats dir as a subfolder of the video folder, creates it if needed, and returns filename
     * inside it.
     */
    public static File getVideoFile(String dir, String filename) {
        Log.e("FileManager","dir:"+dir+" filename:"+filename);
        File f = getFile(VIDEO_DIR, dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return new File(f, filename);
    }

    /**
     * dir is a name prefix, not a folder: dir "a_" with filename "b.mp4" gives the file a_b.mp4
     * directly inside the video folder.
     */
    public static File getVideoOutFile(String dir, String filename) {
        File f = getDir(VIDEO_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        return new File(f, dir + filename);
    }

    /**
     * Writes the value as plain text into the temp folder of the root, using key as the file name.
     */
    public static void writeContent(String key, String value) {
        writeFile("temp", key, value);
    }

    /**
     * Works like the JSON overload but for raw text; null content skips the write instead of
     * emptying the file.
     */
    public static final void writeFile(String path, String filename, String content) {
        if (!TextUtils.isEmpty(filename) && content != null) {
            File file = getFile(path, filename);
            if (file != null) {
                writeFileContent(file, content);
            }
        }
    }

    /** 文件根目录的路径, 以"/"结尾 */
    public static String getFileDirectory() {
        return getFileRoot().getPath() + "/";
    }

    /** 文件或目录(含子目录)的总字节数 */
    public static long getDirSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null for a plain file, and that is where the bytes are counted.
            // For example, a folder holding files of 100 and 200 bytes gives 300.
            if (files == null) {
                return file.length();
            }
            for (File f : files) {
                size += getDirSize(f);
            }
        }
        return size;
    }

    /** 以JPEG保存到path, 返回该文件; 失败时删除残留并返回null */
    public static File saveBitmap(Context context, Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        OutputStream out = null;
        boolean saved = false;
        try {
            // FileOutputStream does not create missing parent folders, so the folder in path must
            // already exist.
            out = new BufferedOutputStream(new FileOutputStream(file));
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close counts as a failed save, so the file is deleted below.
                    saved = false;
                }
            }
        }
        if (!saved) {
            file.delete();
        }
        return saved ? file : null;
    }

    /**
     * 以时间命名保存到文件根目录; recycle为true时保存后回收位图, scan为true时通知媒体库把照片加入相册.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, boolean recycle, int quality, boolean scan) {
        // Uses the same timestamp naming, but places the file under getFileRoot, so unlike
        // getHeadFilePath it follows the cache fallback.
        String name = new SimpleDateFormat(FILE_NAME_FORMAT, Locale.getDefault()).format(new Date()) + ".jpg";
        File file = saveBitmap(context, bitmap, getFileDirectory() + name, quality);
        // Recycled even when the save failed.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (file == null) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        // The media scanner is told only about a file that was actually written.
        if (scan) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return uri;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return Utils.getPathFromUri(context, uri);
    }

    /** 按照片EXIF方向得到旋转矩阵; 无需旋转或读不到时返回null */
    public static Matrix getExifInterfaceMatrix(String path) {
        if (path == null) {
            return null;
        }
        int degrees;
        try {
            // A missing orientation tag reads as normal, which falls to the default branch and
            // returns null, as mirrored orientations do.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return matrix;
    }
}
