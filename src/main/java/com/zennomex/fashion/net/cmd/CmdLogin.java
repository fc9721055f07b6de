/*
 * Logs in with mobile number and password and tags the request with this device's id. On reply it
 * stores the returned token in SharedDataBase, where later commands read it.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.util.DeviceUuidFactory;

import org.json.JSONObject;

/**
 * 登录
 */
public class CmdLogin extends NetData<EmptyData> {
	public CmdLogin() {
		super(Command.cmd_login, "login");
	}

	public void cmd(String mobile, String password) {
		addStringParameter("mobile", mobile);
		addStringParameter("password", password);
		// DeviceUuidFactory.id() supplies the device identifier sent with the credentials.
		addStringParameter("device", DeviceUuidFactory.id());
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// With no "token" in the reply, optString yields "", and that empty value still replaces
		// the stored token.
		String token = json.optString("token");
		SharedDataBase.getInstance().setToken(token);
	}
}
