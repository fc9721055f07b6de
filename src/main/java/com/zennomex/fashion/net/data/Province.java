/*
 * Holds a province's id, name and list of City entries, and copies them through an Android Parcel.
 * The cities are written with writeList and read back into a new list.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Province implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(province_name);
		dest.writeList(city_list);
	}

	public Province(Parcel source) {
		id = source.readString();
		province_name = source.readString();
		city_list = new ArrayList<City>();
		// City's class loader lets readList find City's CREATOR. A null city_list written with
		// writeList comes back as an empty list, not null.
		source.readList(city_list, City.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {

        public Province[] newArray(int size) {
            return new Province[size];
        }

        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }
    };
	
	public String getId() {
		return id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public ArrayList<City> getCity_list() {
		return city_list;
	}

	private String id;
	
	private String province_name;
	
	private ArrayList<City> city_list;
	
}
