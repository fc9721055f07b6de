/*
 * A NetHandler that pages through list results ten at a time, adding each page to one growing
 * list. cmd sets the page parameters. addAllData appends the results and decides whether another
 * page exists from the size of the batch.
 */
package com.zennomex.fashion.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NetArrayData<T extends Parcelable > extends NetHandler {

	private ArrayList<T> list = new ArrayList<T>();

	private boolean hasMore = true;

	private int page = 1;

	/**
	 * When rebuilt from a Parcel, only the list is restored; the page counter and hasMore take
	 * their defaults and the request has id 0 and no command.
	 */
	public NetArrayData(int reqid, String url) {
		super(reqid, url);
	}

	public NetArrayData(Parcel source) {
		super(0, null);
		source.readList(list, NetArrayData.class.getClassLoader());
	}

	/**
	 * Each call only sets parameters and does not send. For example, cmd(true) sends page 1, and
	 * each cmd(false) after it moves to page 2, then 3. Because parameters are keyed by name, the
	 * new page value replaces the old one.
	 */
	public void cmd(boolean refresh) {
		if (refresh) {
			clear();
			page = 1;
		} else {
			page++;
		}
		addStringParameter("page", String.valueOf(page));
		addStringParameter("pagesize", "10");
	}

	public ArrayList<T> getList() {
		return list;
	}

	public void addData(T data) {
		list.add(data);
	}

	/**
	 * A batch of fewer than ten items, matching the page size set in cmd, marks the last page. For
	 * example, seven items set hasMore to false but are still added, while an empty or null batch
	 * adds nothing.
	 */
	public void addAllData(ArrayList<T> data) {
		if(data == null || data.size() == 0){
			hasMore = false;
			return;
		}
		if(data.size() < 10){
			hasMore = false;
		}
		list.addAll(data);
	}

	/**
	 * Also resets hasMore, so a refresh can load pages again after the end was reached.
	 */
	public void clear() {
		hasMore = true;
		list.clear();
	}

	public boolean hasMore() {
		return this.hasMore;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}

	public static final Parcelable.Creator<NetArrayData<Parcelable>> CREATOR = new Parcelable.Creator<NetArrayData<Parcelable>>() {

		@Override
		public NetArrayData<Parcelable>[] newArray(int size) {
			return new NetArrayData[size];
		}

		@Override
		public NetArrayData<Parcelable> createFromParcel(Parcel source) {
			return new NetArrayData<Parcelable>(source);
		}
	};

}
