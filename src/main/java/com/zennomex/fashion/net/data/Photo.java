/*
 * Parcelable uploaded photo: five strings, a nested ImageInfo holding its size and a show flag,
 * the only field with a setter.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户上传的图片; show is the row's option panel state, kept on the device only.
 */
public class Photo implements Parcelable{

	public Photo(Parcel source) {
		id = source.readString();
		product_id = source.readString();
		image = source.readString();
		title = source.readString();
		ctime = source.readString();
		// The ImageInfo class loader lets readParcelable find its CREATOR; a null image_info
		// written by writeParcelable reads back as null.
		image_info = source.readParcelable(ImageInfo.class.getClassLoader());
		// Stored as 1 or 0 after image_info, matching writeToParcel.
		show = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(product_id);
		dest.writeString(image);
		dest.writeString(title);
		dest.writeString(ctime);
		// Writes the nested object with its class name, which readParcelable uses to pick the
		// CREATOR.
		dest.writeParcelable(image_info, flags);
		dest.writeInt(show ? 1 : 0);
	}

	/**
	 * Rebuilds photos from a Parcel.
	 */
	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

        public Photo[] newArray(int size) {
            return new Photo[size];
        }

        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }
    };

	public String getId() {
		return id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getCtime() {
		return ctime;
	}

	public ImageInfo getImage_info() {
		return image_info;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	private String id, product_id, image, title, ctime;

	private ImageInfo image_info;

	private boolean show;
}
