/*
 * A NetHandler that keeps a single Parcelable result, set by addData, which subclasses are
 * expected to call from their onResponse. Only that result crosses a Parcel; the rebuilt object
 * carries request id 0 and no command.
 */
package com.zennomex.fashion.net;

import android.os.Parcel;
import android.os.Parcelable;

public class NetData<T extends Parcelable> extends NetHandler {
	
	final String TAG = NetData.class.getSimpleName();
	protected T data;

	public NetData(int reqid,String url) {
		super(reqid,url);
	}

	/**
	 * The class loader passed here must be able to resolve the concrete type written by
	 * writeToParcel, or reading fails.
	 */
	public NetData(Parcel source) {
		super(0, null);
		data = source.readParcelable(NetData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(data, flags);
	}

	public void addData(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public static final Parcelable.Creator<NetData<Parcelable>> CREATOR = 
			new Parcelable.Creator<NetData<Parcelable>>() {
		
		@Override
		public NetData<Parcelable>[] newArray(int size) {
			return new NetData[size];
		}
		
		@Override
		public NetData<Parcelable> createFromParcel(Parcel source) {
			return new NetData<Parcelable>(source);
		}
	};

}
