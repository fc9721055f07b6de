/*
 * Parcelable pair of strings, name and url, so hot search words can travel in Intents and Bundles.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 热搜词: name is shown, url is opened.
 */
public class HotWords implements Parcelable{

	/**
	 * Order must match writeToParcel: name first, then url.
	 */
	public HotWords(Parcel source) {
		name = source.readString();
		url = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}

	/**
	 * Used by the platform to rebuild HotWords and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<HotWords> CREATOR = new Parcelable.Creator<HotWords>() {

        public HotWords[] newArray(int size) {
            return new HotWords[size];
        }

        public HotWords createFromParcel(Parcel source) {
            return new HotWords(source);
        }
    };

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	private String name;

	private String url;
}
