/*
 * Base model that keeps an ordered list of handlers and fans each lifecycle call out to all of
 * them. onCreate and onResume attach the given observer, while onPause and onDestroy detach it,
 * and resume, pause and destroy are also forwarded to every handler. Subclasses fill the list
 * through addData in their constructors. The list is written to and read from a Parcel, and
 * elements are rebuilt with the NetData class loader.
 */
package com.zennomex.fashion.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.net.NetHandler;

import java.util.ArrayList;
import java.util.Observer;

public class JsonModel<E extends NetHandler> implements Parcelable, INetDataHandler, IModelBuilder {
	private ArrayList<E> list = new ArrayList<E>();

	public JsonModel() {
	}

	/**
	 * Rebuilds the list from a parcel produced by writeToParcel. The NetData class loader lets
	 * readList recreate the stored elements.
	 */
	public JsonModel(Parcel source) {
		source.readList(list, NetData.class.getClassLoader());
	}

	@SuppressWarnings("unchecked")
	public static final Creator<JsonModel<NetData<Parcelable>>> CREATOR = new Creator<JsonModel<NetData<Parcelable>>>() {

		@Override
		public JsonModel<NetData<Parcelable>>[] newArray(int size) {
			return new JsonModel[size];
		}

		@Override
		public JsonModel<NetData<Parcelable>> createFromParcel(Parcel source) {
			return new JsonModel<NetData<Parcelable>>(source);
		}
	};

	/**
	 * Always returns null; the builder contract is satisfied but builds nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends JsonModel<NetData<? extends Parcelable>>> T create() {
		return null;
	}

	@Override
	public void onCreate(Observer o) {
		for (E e : list) {
			e.addObserver(o);
		}
	}

	/**
	 * The observer is attached before the handler's onResume runs, so it is already registered
	 * when resuming work starts.
	 */
	@Override
	public void onResume(Observer o) {
		for (E e : list) {
			e.addObserver(o);
			e.onResume();
		}
	}

	/**
	 * The observer is removed before onPause. onResume adds it again, so between pause and resume
	 * the handlers have no link to it.
	 */
	@Override
	public void onPause(Observer o) {
		for (E e : list) {
			e.deleteObserver(o);
			e.onPause();
		}
	}

	@Override
	public void onDestroy(Observer o) {
		for (E e : list) {
			e.deleteObserver(o);
			e.onDestroy();
		}
	}

	/**
	 * There is no duplicate check. A handler added twice is visited twice by every lifecycle loop.
	 */
	public void addData(E data) {
		list.add(data);
	}

	/**
	 * Removes only the first equal entry, following ArrayList.remove(Object).
	 */
	public void removeData(E data) {
		list.remove(data);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}
}
