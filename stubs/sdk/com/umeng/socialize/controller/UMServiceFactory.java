// Stand-in for the social SDK's UMServiceFactory: one service per descriptor; tests give it sign-in accounts.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
	private static final SocializeConfig config = new SocializeConfig();
	/**
	 * Test sign-in accounts by platform, read by UMSocialService under the class lock; the SDK's
	 * own factory keeps no such table and signs in through the platform.
	 */
	static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = services.get(descriptor);
		if (s == null) {
			services.put(descriptor, s = new UMSocialService());
		}
		return s;
	}

	public static SocializeConfig getConfig() {
		return config;
	}

	/** 测试用：让该平台的登录成功，uid 放入授权结果，info 为平台资料 */
	public static synchronized void giveAccount(SHARE_MEDIA media, String uid, Map<String, Object> info) {
		Map<String, Object> m = new HashMap<String, Object>(info);
		m.put("uid", uid);
		accounts.put(media, m);
	}

	/** 测试用：去掉所有账号和上次分享 */
	public static synchronized void reset() {
		accounts.clear();
		UMSocialService.last = null;
	}
}
