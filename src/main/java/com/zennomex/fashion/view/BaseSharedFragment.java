/*
 * Fragment counterpart that sends its share data through BaseShareActivity.share using the host
 * activity.
 */
package com.zennomex.fashion.view;

import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;

/**
 * 能分享的 fragment，与 BaseShareActivity 用同一个分享流程。
 */
public abstract class BaseSharedFragment<T extends JsonModel<NetHandler>> extends BaseFragment<T> {

	public interface ShareData extends BaseShareActivity.ShareData {
	}

	protected void openShare(ShareData data) {
		BaseShareActivity.share(getActivity(), data);
	}
}
