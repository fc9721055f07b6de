/*
 * Holds one search hit's id, product_id, theme_id and name, copied through an Android Parcel in
 * that field order.
 */
package com.zennomex.fashion.net.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(product_id);
		dest.writeString(theme_id);
		dest.writeString(name);
	}
	
	/**
	 * Reads the four strings in the order writeToParcel writes them.
	 */
	public SearchResult(Parcel source) {
		id = source.readString();
		product_id = source.readString();
		theme_id = source.readString();
		name = source.readString();
	}
	
	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {

        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }

        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }
    };
    
    /**
     * True only when theme_id is non-null, non-empty and not "0". For example, "15" gives true,
     * while null, "" and "0" all give false.
     */
    public boolean isFromList() {
		return theme_id != null && theme_id.length() != 0 && !theme_id.equals("0");
	}
    
	public String getId() {
		return id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getTheme_id() {
		return theme_id;
	}

	public String getName() {
		return name;
	}

	private String id;
	
	private String product_id;
	
	private String theme_id;
	
	private String name;
}
