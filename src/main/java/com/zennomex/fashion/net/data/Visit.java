/*
 * Groups the products seen under one time string and copies them through an Android Parcel.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Visit implements Parcelable{

	public Visit(Parcel parcel) {
		time = parcel.readString();
		products = new ArrayList<Product>();
		// Product's class loader lets readList find Product.CREATOR for each entry. A null
		// products list written with writeList reads back as an empty list.
		parcel.readList(products, Product.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		// writeList writes each Product as a Parcelable value, tagged with its class.
		dest.writeList(products);
	}
	
	public static final Parcelable.Creator<Visit> CREATOR = new Parcelable.Creator<Visit>() {

        public Visit[] newArray(int size) {
            return new Visit[size];
        }

        public Visit createFromParcel(Parcel source) {
            return new Visit(source);
        }
    };
	
	public String getTime() {
		return time;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	private String time;
	
	private ArrayList<Product> products;
	
}
