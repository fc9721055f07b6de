/*
 * Holds one ad entry's strings and nested ImageInfo, and copies them through an Android Parcel so
 * an AD can be passed between components. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AD implements Parcelable{

	public AD() {}

	public AD(Parcel parcel) {
		ad_id = parcel.readString();
		image = parcel.readString();
		title = parcel.readString();
		product_id = parcel.readString();
		them_id = parcel.readString();
		activity_id = parcel.readString();
		url = parcel.readString();
		// The nested ImageInfo is read last, matching writeToParcel, and its class loader lets the
		// Parcel find ImageInfo's CREATOR. Reordering either side without the other shifts every
		// later field.
		image_info = parcel.readParcelable(ImageInfo.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ad_id);
		dest.writeString(image);
		dest.writeString(title);
		dest.writeString(product_id);
		dest.writeString(them_id);
		dest.writeString(activity_id);
		dest.writeString(url);
		dest.writeParcelable(image_info, flags);
	}
	
	/**
	 * Android uses this to rebuild AD objects from a Parcel and to allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<AD> CREATOR = new Parcelable.Creator<AD>() {

        public AD[] newArray(int size) {
            return new AD[size];
        }

        public AD createFromParcel(Parcel source) {
            return new AD(source);
        }
    };

	public String getAd_id() {
		return ad_id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getThem_id() {
		return them_id;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public String getUrl() {
		return url;
	}

	public ImageInfo getImage_info() {
		return image_info;
	}

	private String ad_id;
	
    private String image;
    
    private String title;
    
    private String product_id;
    
    private String them_id;
    
    private String activity_id;
    
    private String url;
    
    private ImageInfo image_info;
	
}
