/*
 * Parcelable tag with id, name, count and a selection flag that setSelected can change.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签; selected is set on the device, not by the server.
 */
public class Tag implements Parcelable{

	/**
	 * Order is tag_id, name, count, selected, as in writeToParcel; count and selected are both
	 * ints in the parcel, so a swap there would go unnoticed.
	 */
	public Tag(Parcel source) {
		tag_id = source.readString();
		name = source.readString();
		count = source.readInt();
		// Any value other than 1 reads as not selected.
		selected = source.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag_id);
		dest.writeString(name);
		dest.writeInt(count);
		dest.writeInt(selected ? 1 : 0);
	}

	/**
	 * Rebuilds tags from a Parcel.
	 */
	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {

        public Tag[] newArray(int size) {
            return new Tag[size];
        }

        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }
    };

	public String getTag_id() {
		return tag_id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String tag_id;

	private String name;

	private int count;

	private boolean selected;
}
