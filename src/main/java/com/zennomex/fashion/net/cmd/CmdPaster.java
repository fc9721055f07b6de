/*
 * Fetches stickers: onResponse parses "list" into Paster objects and appends them, or passes null
 * when the key is absent. No token is added.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Paster;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 贴纸
 */
public class CmdPaster extends NetArrayData<Paster> {
	public CmdPaster() {
		super(Command.cmd_paster, "paster");
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// json.has separates a missing key, which sends null, from a present one, which is parsed.
		if (json.has("list")) {
			ArrayList<Paster> pasters = NetDataUtils.fromJsonArray(json.optString("list"),
					new TypeToken<ArrayList<Paster>>() {
					});
			addAllData(pasters);
		} else {
			addAllData(null);
		}
	}
}
