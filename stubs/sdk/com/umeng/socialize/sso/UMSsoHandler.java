// Stand-in for the social SDK's UMSsoHandler: a platform's single-sign-on hook, registered by request code.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void addToSocialSDK() {
		UMServiceFactory.getConfig().setSsoHandler(this);
	}

	/** 替身的登录直接回调结果，这里没有待处理的授权 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
