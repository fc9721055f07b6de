/*
 * Parcelable user profile: seven strings and a message count, read through getters only.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息; gender is a numeric string (index into the gender names).
 */
public class User implements Parcelable{

	/**
	 * Seven strings then one int, in the same order as writeToParcel; a swapped pair such as
	 * province_name and city_name would go unnoticed, since both are strings.
	 */
	public User(Parcel source) {
		user_id = source.readString();
		screen_name = source.readString();
		avatar = source.readString();
		signature = source.readString();
		gender = source.readString();
		province_name = source.readString();
		city_name = source.readString();
		msg_count = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(user_id);
		dest.writeString(screen_name);
		dest.writeString(avatar);
		dest.writeString(signature);
		dest.writeString(gender);
		dest.writeString(province_name);
		dest.writeString(city_name);
		// The int goes last; a new field has to be added at the same position on both sides.
		dest.writeInt(msg_count);
	}

	/**
	 * Rebuilds users and user arrays from a Parcel.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        public User[] newArray(int size) {
            return new User[size];
        }

        public User createFromParcel(Parcel source) {
            return new User(source);
        }
    };

	public String getUser_id() {
		return user_id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSignature() {
		return signature;
	}

	public String getGender() {
		return gender;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	/**
	 * The getter name differs from the field msg_count.
	 */
	public int getMsgCount() {
		return msg_count;
	}

	private String user_id, screen_name, avatar, signature, gender, province_name, city_name;

	private int msg_count;
}
