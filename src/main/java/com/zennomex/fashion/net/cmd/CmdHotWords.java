/*
 * Loads hot search words; with no cmd of its own, it only parses the response's "list" array into
 * HotWords and appends them.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.HotWords;
import com.zennomex.fashion.net.data.NetDataUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 热搜词
 */
public class CmdHotWords extends NetArrayData<HotWords> {
	public CmdHotWords() {
		super(Command.cmd_hot_words, "hot_words");
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// optString turns a missing "list" into "", which is then passed to fromJsonArray
		// unchanged.
		ArrayList<HotWords> words = NetDataUtils.fromJsonArray(json.optString("list"),
				new TypeToken<ArrayList<HotWords>>() {
				});
		addAllData(words);
	}

}
