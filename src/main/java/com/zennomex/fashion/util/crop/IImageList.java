/*
 * Contract for a parcelable list of images read through a ContentResolver: open it, look images up
 * by index or Uri, remove entries, then close or deactivate it.
 */
package com.zennomex.fashion.util.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    void    open(ContentResolver resolver);
    void    close();
    int     getCount();
    boolean isEmpty();
    HashMap<String, String> getBucketIds();
    IImage  getImageAt(int i);
    IImage  getImageForUri(Uri uri);
    void    checkThumbnail(int i) throws IOException;
    void    deactivate();
    int     getImageIndex(IImage image);
    boolean removeImage(final IImage image);
    boolean removeImageAt(int i);
}
