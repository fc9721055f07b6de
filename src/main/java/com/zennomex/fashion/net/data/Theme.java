/*
 * Holds one theme's id, image, name, click count as a string and ImageInfo, and copies them
 * through an Android Parcel.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Theme implements Parcelable{

	public Theme() {}

	public String getTheme_id() {
		return theme_id;
	}

	public String getImage() {
		return image;
	}

	public String getClick_count() {
		return click_count;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The read order is theme_id, image, name, click_count, then ImageInfo. It differs from the
	 * getter order but must match writeToParcel.
	 */
	public Theme(Parcel source) {
		theme_id = source.readString();
		image = source.readString();
		name = source.readString();
		click_count = source.readString();
		image_info = source.readParcelable(ImageInfo.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {

        public Theme[] newArray(int size) {
            return new Theme[size];
        }

        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }
    };

	/**
	 * Writes in the same order the Parcel constructor reads, with the nested ImageInfo last and
	 * written with the given flags.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(theme_id);
		dest.writeString(image);
		dest.writeString(name);
		dest.writeString(click_count);
		dest.writeParcelable(image_info, flags);
	}

	public ImageInfo getImage_info() {
		return image_info;
	}

	private String theme_id,image, name,click_count;
	
	private ImageInfo image_info;
}
