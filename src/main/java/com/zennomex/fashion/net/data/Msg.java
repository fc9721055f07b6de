/*
 * Parcelable message of four strings: title, content, ctime and url, read through getters only.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息
 */
public class Msg implements Parcelable{

	/**
	 * Reads the four strings in exactly the order writeToParcel writes them; since all are
	 * strings, a mismatch would not fail but silently swap values.
	 */
	public Msg(Parcel source) {
		title = source.readString();
		content = source.readString();
		ctime = source.readString();
		url = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(ctime);
		dest.writeString(url);
	}

	/**
	 * Rebuilds messages from a Parcel.
	 */
	public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {

        public Msg[] newArray(int size) {
            return new Msg[size];
        }

        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }
    };

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCtime() {
		return ctime;
	}

	public String getUrl() {
		return url;
	}

	private String title, content, ctime, url;
}
