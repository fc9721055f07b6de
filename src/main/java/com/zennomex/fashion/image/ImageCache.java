/*
 * Keeps decoded images in a size-bounded LRU memory cache and raw image files on disk, and decodes
 * images at a reduced size. Disk reads and byte arrays go through the same two-pass sampling, so
 * both give bitmaps close to the requested size. The memory cache tells RecyclingBitmapDrawable
 * entries when they enter or leave it, so a dropped bitmap can be recycled once no view uses it.
 */
package com.zennomex.fashion.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片缓存: 内存中按key保存BitmapDrawable(占最大内存的1/8), 磁盘上每个key一个文件, 存在应用缓存目录下.
 */
public class ImageCache {

    /**
     * Used only to locate cache files through ImageUtils.getCacheFile.
     */
    private final Context mContext;
    private final Resources mResources;
    private final SparseArray<Drawable.ConstantState> mBackgrounds = new SparseArray<Drawable.ConstantState>();
    private final LruCache<String, BitmapDrawable> mMemoryCache;

    public ImageCache(Context context) {
        mContext = context;
        mResources = context.getResources();
        // Budget in KB: with a 64 MB heap limit, 65536 KB / 8 = 8192 KB; sizeOf reports in the
        // same unit.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Size in KB, never below 1: a 200x200 ARGB_8888 bitmap is 160000 bytes, so 156; a
                // missing or tiny bitmap still counts 1.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs on eviction, removal, replacement by put and evictAll; the drawable learns
                // it has left the cache and may recycle its bitmap.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }
        };
        // 启动时清理过大的磁盘缓存
        new ClearFile().execute(ImageUtils.getCachePath(context));
    }

    public void clearCache() {
        // Memory only, disk files stay; evictAll sends every entry through entryRemoved.
        mMemoryCache.evictAll();
        mBackgrounds.clear();
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        // A null key is answered with null here, since LruCache does not accept null keys.
        return key == null ? null : mMemoryCache.get(key);
    }

    public void addBitmapToCache(String key, BitmapDrawable value) {
        if (key != null && value != null) {
            // Marked cached before put so it is not recycled while held; a put over an existing
            // key releases the old drawable through entryRemoved.
            if (value instanceof RecyclingBitmapDrawable) {
                ((RecyclingBitmapDrawable) value).setIsCached(true);
            }
            mMemoryCache.put(key, value);
        }
    }

    /**
     * 同一背景资源只解析一次, 每个视图得到自己的Drawable实例.
     */
    public Drawable getBackground(int backgroundid) {
        Drawable.ConstantState state = mBackgrounds.get(backgroundid);
        if (state == null) {
            Drawable drawable = mResources.getDrawable(backgroundid);
            state = drawable.getConstantState();
            if (state == null) {
                // A drawable without a constant state is returned but not remembered, so every
                // call loads the resource again.
                return drawable;
            }
            mBackgrounds.put(backgroundid, state);
        }
        // Each call builds a new Drawable from the shared state, so bounds and state set by one
        // view do not reach another.
        return state.newDrawable(mResources);
    }

    public Bitmap getBitmapFromDiskCache(String key, int reqWidth, int reqHeight, boolean isARGB8888) {
        File file = ImageUtils.getCacheFile(mContext, key);
        // Null when the file is missing; decoding can also give null for a file that is not an
        // image.
        return file.exists() ? decodeSampledBitmapFromFile(file.getPath(), reqWidth, reqHeight, isARGB8888) : null;
    }

    public void writeBitmapToDiskCache(String key, byte[] data) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(ImageUtils.getCacheFile(mContext, key)));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void writeBitmapToDiskCache(String key, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(ImageUtils.getCacheFile(mContext, key)));
            // PNG is lossless, so quality 100 has no effect; the file name is the same as for the
            // byte version.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public Bitmap decodeSampleBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight, boolean isARGB8888) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass only fills outWidth and outHeight without allocating pixels; the second
        // decodes with the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleOptions(options, reqWidth, reqHeight, isARGB8888);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight, boolean isARGB8888) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        setSampleOptions(options, reqWidth, reqHeight, isARGB8888);
        return BitmapFactory.decodeFile(filename, options);
    }

    /**
     * 取不小于目标尺寸的最大2的幂缩放; 目标尺寸为0时按原图解码.
     */
    private static void setSampleOptions(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean isARGB8888) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while one more halving still meets both targets. Example: 1000x800 with
            // target 200x200: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100, so sample
            // stays 4.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha.
        options.inPreferredConfig = isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    private static void close(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
