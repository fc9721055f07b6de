/*
 * Parcelable city with an id and a name, read through getters only.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable{

	/**
	 * Reads in the same order writeToParcel writes; both must change together or the two strings
	 * swap.
	 */
	public City(Parcel source) {
		id = source.readString();
		city_name = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(city_name);
	}

	/**
	 * Lets the platform rebuild cities and arrays of them from a Parcel.
	 */
	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

        public City[] newArray(int size) {
            return new City[size];
        }

        public City createFromParcel(Parcel source) {
            return new City(source);
        }
    };

	public String getId() {
		return id;
	}

	public String getCity_name() {
		return city_name;
	}

	private String id;

	private String city_name;
}
