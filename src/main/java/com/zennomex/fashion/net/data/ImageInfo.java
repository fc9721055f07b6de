/*
 * Parcelable width and height pair, carried inside Photo.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片宽高
 */
public class ImageInfo implements Parcelable{

	/**
	 * Reads w then h, the order writeToParcel uses; swapping one side transposes the size.
	 */
	public ImageInfo(Parcel source) {
		w = source.readInt();
		h = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(w);
		dest.writeInt(h);
	}

	/**
	 * Rebuilds ImageInfo objects from a Parcel, including when Photo reads its image_info.
	 */
	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }

        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }
    };

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	private int w, h;
}
