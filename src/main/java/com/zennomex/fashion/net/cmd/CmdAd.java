/*
 * Requests the ad list: cmd only adds the token, and onResponse parses the response's "list" field
 * into AD objects and appends them with addAllData.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.AD;
import com.zennomex.fashion.net.data.NetDataUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 广告
 * 
 */
public class CmdAd extends NetArrayData<AD> {
	public CmdAd() {
		super(Command.cmd_ad, "ad");
	}

	public void cmd() {
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// optString returns an empty string when "list" is absent, so NetDataUtils.fromJsonArray
		// then decides what reaches addAllData.
		ArrayList<AD> ad = NetDataUtils.fromJsonArray(json.optString("list"), new TypeToken<ArrayList<AD>>() {
		});
		addAllData(ad);
	}
}
