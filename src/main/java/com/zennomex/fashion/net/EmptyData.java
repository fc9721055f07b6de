/*
 * A Parcelable with no state. It writes nothing and reads nothing, so it can fill the Parcelable
 * type bound of NetData or NetArrayData when there is no payload to carry.
 */
package com.zennomex.fashion.net;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyData implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}
	public EmptyData(){
		
	}
	public EmptyData(Parcel source){
		
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	public static final Parcelable.Creator<EmptyData> CREATOR = 
			new Parcelable.Creator<EmptyData>() {

				@Override
				public EmptyData[] newArray(int size) {
					return new EmptyData[size];
				}

				@Override
				public EmptyData createFromParcel(Parcel source) {
					return new EmptyData(source);
				}
			};
}
