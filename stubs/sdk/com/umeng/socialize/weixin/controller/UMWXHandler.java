// Stand-in for the social SDK's Weixin handler: holds the app id and secret it is given.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 10086;
	public final String appId, appSecret;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
