/*
 * Registration model holding a register command and a message-send command. Each method fills its
 * command with cmd and commits.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdReg;
import com.zennomex.fashion.net.cmd.CmdSend;

import java.io.File;

public class RegisterModel extends JsonModel<NetHandler> {
	private CmdReg reg = new CmdReg();
	private CmdSend msgsend = new CmdSend();

	public RegisterModel() {
		super();

		addData(reg);
		addData(msgsend);
	}

	public void reg(File avatar, String mobile, String code, String password, String nickname) {
		reg.cmd(avatar, mobile, code, password, nickname);
		reg.commit(true);
	}

	/**
	 * Uses "0" as the fixed second argument, where LoginModel passes "1".
	 */
	public void msgSend(String mobile) {
		msgsend.cmd(mobile, "0");
		msgsend.commit(true);
	}
}
