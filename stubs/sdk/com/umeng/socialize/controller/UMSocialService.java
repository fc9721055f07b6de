// Stand-in for the social SDK's UMSocialService: sign-in answers cancelled unless a test gave an account; share is recorded.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** 一次分享的内容 */
	public static class Share {
		public SHARE_MEDIA platform;
		public String text, title, url;
		public UMImage image;
	}

	static volatile Share last;
	private String text, title, url;
	private UMImage image;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return UMServiceFactory.getConfig();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> account;
		synchronized (UMServiceFactory.class) {
			account = UMServiceFactory.accounts.get(platform);
		}
		// Only a platform given an account through giveAccount signs in; any other answers
		// onCancel, and onError is never called here, whereas the SDK's sign-in goes to the
		// platform and can fail.
		if (account == null) {
			listener.onCancel(platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", (String) account.get("uid"));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> account;
		synchronized (UMServiceFactory.class) {
			account = UMServiceFactory.accounts.get(platform);
		}
		if (account == null) {
			listener.onComplete(-1, null);
		} else {
			listener.onComplete(200, new HashMap<String, Object>(account));
		}
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setShareTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		this.url = url;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	/** 分享到 platform：记下内容，listener 非空时报告成功(200) */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		Share s = new Share();
		s.platform = platform;
		s.text = text;
		s.title = title;
		s.url = url;
		s.image = image;
		// Every share counts as delivered: the content is only kept in last and 200 is reported,
		// with no platform ever reached.
		last = s;
		if (listener != null) {
			listener.onComplete(platform, 200);
		}
	}

	/** 测试用：上次分享的内容，没有时为 null */
	public static Share lastShare() {
		return last;
	}
}
