/*
 * Sends the app's version name to the version endpoint and keeps the version and package strings
 * it returns. hasVersion reports whether both came back non-empty.
 */
package com.zennomex.fashion.net.cmd;

import android.text.TextUtils;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

public class CmdVersion extends NetData<EmptyData>{

	public CmdVersion() {
		super(Command.cmd_version, "version");
	}
	
    public void cmd() {
    	String versionName = Program.instance().getVersionName();
    	addStringParameter("version", versionName);
    }
	
	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		
		// optString gives an empty string for a missing key, so hasVersion then returns false.
		version = json.optString("version");
		_package = json.optString("package");
	}
	
	
	private String version;
	private String _package;
	
	public boolean hasVersion() {
		return !TextUtils.isEmpty(version) && !TextUtils.isEmpty(_package);
	}
	
	public String getPackage() {
		return _package;
	}

}
