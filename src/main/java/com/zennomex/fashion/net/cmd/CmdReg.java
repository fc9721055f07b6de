/*
 * Registers an account with mobile, SMS code, password, nickname, device id and an optional avatar
 * file. On reply it saves the returned token in SharedDataBase.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.util.DeviceUuidFactory;

import java.io.File;

import org.json.JSONObject;

public class CmdReg extends NetData<EmptyData> {
	public CmdReg() {
		super(Command.cmd_reg, "reg");
	}

	/**
	 * authcode goes out as "code" and nickname as "screen_name"; "source" is always "android".
	 */
	public void cmd(File avatar, String mobile, String authcode, String password, String nickname) {
		// A null avatar leaves the file part out, and the request is sent without it.
		if (avatar != null) {
			addFileParameter("avater", avatar);
		}
		addStringParameter("mobile", mobile);
		addStringParameter("code", authcode);
		addStringParameter("password", password);
		addStringParameter("source", "android");
		addStringParameter("device", DeviceUuidFactory.id());
		addStringParameter("screen_name", nickname);
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// As at login, a missing token is stored as "".
		String token = json.optString("token");
		SharedDataBase.getInstance().setToken(token);
	}
}
