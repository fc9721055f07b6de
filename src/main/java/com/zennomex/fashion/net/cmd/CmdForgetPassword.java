/*
 * Resets a password from the mobile number, the new password and an SMS code, with no token
 * attached.
 */
package com.zennomex.fashion.net.cmd;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

/**
 * 忘记密码
 */
public class CmdForgetPassword extends NetData<EmptyData> {
	public CmdForgetPassword() {
		super(Command.cmd_forget_password, "login/findPassword");
	}

	/**
	 * authcode is sent under the key "code"; all three values are added as given.
	 */
	public void cmd(String mobile, String password, String authcode) {
		addStringParameter("mobile", mobile);
		addStringParameter("password", password);
		addStringParameter("code", authcode);
	}

}
