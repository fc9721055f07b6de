/*
 * Login-screen model that holds commands for password login, third-party login, password reset and
 * message sending. The constructor registers all four with the base, so one observer sees every
 * result. Each public method fills its command's parameters with cmd and then calls commit(true).
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdForgetPassword;
import com.zennomex.fashion.net.cmd.CmdLogin;
import com.zennomex.fashion.net.cmd.CmdLoginThird;
import com.zennomex.fashion.net.cmd.CmdSend;

public class LoginModel extends JsonModel<NetHandler> {
	private CmdLogin login = new CmdLogin();
	private CmdLoginThird loginThird = new CmdLoginThird();
	private CmdSend msgsend = new CmdSend();
	private CmdForgetPassword forgetpassword = new CmdForgetPassword();

	public LoginModel() {
		super();

		addData(login);
		addData(loginThird);
		addData(forgetpassword);
		addData(msgsend);
	}

	public void forgetPassword(String mobile, String password, String code) {
		forgetpassword.cmd(mobile, password, code);
		forgetpassword.commit(true);
	}

	public void login(String mobile, String password) {
		login.cmd(mobile, password);
		login.commit(true);
	}

	public void loginThird(String third_type, String openid, String avatar, String screen_name) {
		loginThird.cmd(third_type, openid, avatar, screen_name);
		loginThird.commit(true);
	}

	/**
	 * The second argument is fixed at "1" here, while RegisterModel passes "0" to the same command
	 * type.
	 */
	public void msgSend(String mobile) {
		msgsend.cmd(mobile, "1");
		msgsend.commit(true);
	}

}
