/*
 * Shared share flow for activities and fragments. share shows a platform list; when the user picks
 * one, it configures the common share service with the item's name as both title and text, plus
 * its URL and optional image, then posts to that platform. A toast reports the outcome. Both
 * openShare methods go through share, so a live activity is needed for the dialog.
 */
package com.zennomex.fashion.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.view.custom.MyListDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 能分享的界面：openShare 先让用户选平台，再把链接、名称和图片交给分享服务。
 */
public abstract class BaseShareActivity<T extends JsonModel<NetHandler>> extends BaseFragmentActivity<T> {

	/** 要分享的内容；图片可以是本地路径或网址，空串表示没有 */
	public interface ShareData {
		String getUrl();

		String getName();

		String getShareImageurl();
	}

	/** 与 R.array.hf_frame_share_platforms 的顺序一致 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA };

	protected void openShare(ShareData data) {
		share(this, data);
	}

	/**
	 * Package-private and static so a fragment can reuse it with its host activity. The picked row
	 * indexes PLATFORMS directly, so the string array and that table must have the same length and
	 * order.
	 */
	static void share(final Activity activity, final ShareData data) {
		String[] names = activity.getResources().getStringArray(R.array.hf_frame_share_platforms);
		DialogUtil.showDialog(activity, null, names, new MyListDialog.IItemDialog<String>() {

			@Override
			public View updateView(String name, int position) {
				return DialogUtil.updateDialog(activity, name, position);
			}

			@Override
			public void onClick(Dialog dialog, String name, int which) {
				UMSocialService service = UMServiceFactory.getUMSocialService(Consts.DESCRIPTOR_SHARE);
				// The name fills both the title and the content.
				service.setShareTitle(data.getName());
				service.setShareContent(data.getName());
				service.setTargetUrl(data.getUrl());
				String image = data.getShareImageurl();
				// 服务是共用的，没有图片时清掉上次的
				service.setShareImage(TextUtils.isEmpty(image) ? null : new UMImage(activity, image));
				service.postShare(activity, PLATFORMS[which], new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int status) {
						// Only status 200 counts as success; every other code shows the failure
						// toast.
						Program.showToast(status == 200 ? R.string.hf_frame_share_done : R.string.hf_frame_share_failed);
					}
				});
			}
		});
	}
}
