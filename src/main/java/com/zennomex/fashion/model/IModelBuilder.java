package com.zennomex.fashion.model;

import android.os.Parcelable;

import com.zennomex.fashion.net.NetData;

/**
 * Factory contract returning a JsonModel typed to the caller's chosen subtype.
 */
public interface IModelBuilder {
	<T extends JsonModel<NetData<? extends Parcelable>>> T create();
}
