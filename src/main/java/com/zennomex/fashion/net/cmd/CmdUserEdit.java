/*
 * Edits the profile, sending only the fields given and an optional avatar file, with the token
 * attached.
 */
package com.zennomex.fashion.net.cmd;

import android.text.TextUtils;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import java.io.File;

/**
 * 编辑用户信息
 */
public class CmdUserEdit extends NetData<EmptyData> {
	public CmdUserEdit() {
		super(Command.cmd_user_edit, "user/edit");
	}

	/**
	 * TextUtils.isEmpty skips both null and "" values. Example: cmd(null, "Ann", "", null, null,
	 * null) sends only screen_name and the token, so a field cannot be cleared by passing "".
	 */
	public void cmd(File avatar, String screen_name, String sign, String gender, String city_id, String province_id) {
		if (!TextUtils.isEmpty(screen_name)) {
			addStringParameter("screen_name", screen_name);
		}
		if (!TextUtils.isEmpty(sign)) {
			addStringParameter("sign", sign);
		}
		if (!TextUtils.isEmpty(gender)) {
			addStringParameter("gender", gender);
		}
		if (!TextUtils.isEmpty(city_id)) {
			addStringParameter("city_id", city_id);
		}
		if (!TextUtils.isEmpty(province_id)) {
			addStringParameter("province_id", province_id);
		}
		// The avatar goes as a file part named "avatar" and only when the File is not null.
		if (avatar != null) {
			addFileParameter("avatar", avatar);
		}
		addToken();
	}

}
