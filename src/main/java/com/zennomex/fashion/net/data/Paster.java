/*
 * Parcelable sticker with an image string and a selection flag that can change after creation.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 贴纸; selected is the user's pick and travels with the list between screens.
 */
public class Paster implements Parcelable{

	public Paster(Parcel source) {
		img = source.readString();
		// selected travels as an int: 1 is true, any other value false.
		selected = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(img);
		// Written after img, matching the read order of the constructor.
		dest.writeInt(selected ? 1 : 0);
	}

	/**
	 * Rebuilds stickers, selection included, from a Parcel.
	 */
	public static final Parcelable.Creator<Paster> CREATOR = new Parcelable.Creator<Paster>() {

        public Paster[] newArray(int size) {
            return new Paster[size];
        }

        public Paster createFromParcel(Parcel source) {
            return new Paster(source);
        }
    };

	public String getImg() {
		return img;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String img;

	private boolean selected;
}
