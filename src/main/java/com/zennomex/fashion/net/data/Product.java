/*
 * Holds one product's id, small image with its ImageInfo, name, click count and ten side image
 * strings, and copies them through an Android Parcel. Besides the Parcel constructor, instances
 * also come from Gson when a Visit list is parsed. Gson fills the fields by matching JSON keys to
 * these field names, so renaming a field breaks parsing.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}

	public Product(Parcel parcel) {
		product_id = parcel.readString();
		s_img = parcel.readString();
		product_name = parcel.readString();
		// click_count is written with writeInt, so it must be read with readInt at this same
		// position. A mismatch shifts all later fields.
		click_count = parcel.readInt();
		// The nested ImageInfo sits between the count and the side images on both sides of the
		// round trip.
		s_img_info = parcel.readParcelable(ImageInfo.class.getClassLoader());
		left_img1 = parcel.readString();
		left_img2 = parcel.readString();
		left_img3 = parcel.readString();
		left_img4 = parcel.readString();
		left_img5 = parcel.readString();
		right_img1 = parcel.readString();
		right_img2 = parcel.readString();
		right_img3 = parcel.readString();
		right_img4 = parcel.readString();
		right_img5 = parcel.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(product_id);
		dest.writeString(s_img);
		dest.writeString(product_name);
		dest.writeInt(click_count);
		dest.writeParcelable(s_img_info, flags);
		dest.writeString(left_img1);
		dest.writeString(left_img2);
		dest.writeString(left_img3);
		dest.writeString(left_img4);
		dest.writeString(left_img5);
		dest.writeString(right_img1);
		dest.writeString(right_img2);
		dest.writeString(right_img3);
		dest.writeString(right_img4);
		dest.writeString(right_img5);
	}
	
	/**
	 * This CREATOR is what lets Parcel.readList in Visit rebuild the Product entries.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

        public Product[] newArray(int size) {
            return new Product[size];
        }

        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }
    };

	public String getProductId() {
		return product_id;
	}

	/**
	 * Returns the s_img field.
	 */
	public String getImage() {
		return s_img;
	}

	public int getClickCount() {
		return click_count;
	}

	public String getProductName() {
		return product_name;
	}

	public ImageInfo getImage_info() {
		return s_img_info;
	}

	public String getLeft_img1() {
		return left_img1;
	}

	public String getLeft_img2() {
		return left_img2;
	}

	public String getLeft_img3() {
		return left_img3;
	}

	public String getLeft_img4() {
		return left_img4;
	}

	public String getLeft_img5() {
		return left_img5;
	}

	public String getRight_img1() {
		return right_img1;
	}

	public String getRight_img2() {
		return right_img2;
	}

	public String getRight_img3() {
		return right_img3;
	}

	public String getRight_img4() {
		return right_img4;
	}

	public String getRight_img5() {
		return right_img5;
	}

	private String product_id, s_img;
	
	private int click_count;
	
	private String product_name;
	
	private ImageInfo s_img_info;
	
	/**
	 * The ten image strings are written and read in order, left1 to left5 and then right1 to
	 * right5.
	 */
	private String left_img1,left_img2,left_img3,left_img4,left_img5,
	right_img1,right_img2,right_img3,right_img4,right_img5;
}
