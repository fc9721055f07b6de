/*
 * Settings model registering one version command: updateVersion fills and commits it, and the
 * getters read its flag and package value.
 */
package com.zennomex.fashion.model;

import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.cmd.CmdVersion;

public class SettingModel extends JsonModel<NetHandler> {
	private CmdVersion version = new CmdVersion();

	public SettingModel() {
		super();

		addData(version);
	}

	public void updateVersion() {
		version.cmd();
		version.commit(true);
	}

	public boolean hasVersion() {
		return version.hasVersion();
	}

	public String getPackage() {
		return version.getPackage();
	}
}
