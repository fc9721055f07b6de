/*
 * Profile-editing model that puts three commands behind one object: user edit, user info and
 * region list. The constructor registers each command with the JsonModel base, so an observer
 * passed to the lifecycle methods is attached to all three. Request methods set parameters with
 * cmd and then call commit(true). The getters return whatever the matching command currently
 * holds.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdRegionList;
import com.zennomex.fashion.net.cmd.CmdUserEdit;
import com.zennomex.fashion.net.cmd.CmdUserInfo;
import com.zennomex.fashion.net.data.Province;
import com.zennomex.fashion.net.data.User;

import java.io.File;
import java.util.ArrayList;

public class EditModel extends JsonModel<NetHandler> {
	private CmdUserEdit edit = new CmdUserEdit();
	private CmdUserInfo user = new CmdUserInfo();
	private CmdRegionList region = new CmdRegionList();

	public EditModel() {
		super();

		addData(edit);
		addData(user);
		addData(region);
	}

	public void region() {
		region.cmd(true);
		region.commit(true);
	}

	public ArrayList<Province> getRegionList() {
		return region.getList();
	}

	public void edit(File avatar, String screen_name, String sign, String gender, String city_id, String province_id) {
		edit.cmd(avatar, screen_name, sign, gender, city_id, province_id);
		edit.commit(true);
	}

	public void userInfo() {
		user.cmd();
		user.commit(true);
	}

	public User getUserInfo() {
		return user.getData();
	}

	/**
	 * Gives the user to the info command's addData directly, with no cmd or commit, so no request
	 * is made.
	 */
	public void setUserInfo(User userinfo) {
		user.addData(userinfo);
	}
}
