/*
 * Logs in through a third-party account: it sends the provider type, open id, avatar and nickname,
 * then saves the returned token in SharedDataBase.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

/**
 * 第三方登录
 */
public class CmdLoginThird extends NetData<EmptyData> {
	public CmdLoginThird() {
		super(Command.cmd_login_third, "login/third");
	}
	/**
	 * The nickname goes out as "screen_name", and "source" is always "android"; the current token
	 * is attached as well.
	 */
	public void cmd(String third_type, String openid,String avatar,String nickname) {
		addStringParameter("third_type", third_type);
		addStringParameter("openid", openid);
		addStringParameter("source", "android");
		addStringParameter("avatar", avatar);
		addStringParameter("screen_name", nickname);
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// Stored even when empty, since optString returns "" for a missing "token".
		String token = json.optString("token");
		SharedDataBase.getInstance().setToken(token);
	}
}
