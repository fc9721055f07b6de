/*
 * Fetches the current user's profile. cmd sends the stored token and the device id, and onResponse
 * maps the reply to a User, caches its avatar and user id in SharedDataBase, then stores it with
 * addData.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.User;
import com.zennomex.fashion.util.DeviceUuidFactory;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class CmdUserInfo extends NetData<User> {
	public CmdUserInfo() {
		super(Command.cmd_user_info, "user/info");
	}

	/**
	 * The token is read from SharedDataBase and added directly instead of through addToken.
	 */
	public void cmd() {
		addStringParameter("token", SharedDataBase.getInstance().getToken());
		// The same device id is sent under both "uid" and "device".
		String uid = DeviceUuidFactory.id();
		addStringParameter("uid", uid);
		addStringParameter("device", uid);
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		if (json == null) {
			addData(null);
		} else {
			// The whole response object is parsed as one User.
			User user = NetDataUtils.fromJson(json.toString(), new TypeToken<User>() {
			});
			// The avatar and user id are written to SharedDataBase before addData, so the cache is
			// updated on every successful fetch.
			SharedDataBase.getInstance().setHeadImage(user.getAvatar());
			SharedDataBase.getInstance().setUserId(user.getUser_id());
			addData(user);
		}

	}
}
