/*
 * Loads tags with the token attached; onResponse appends the parsed "list" as Tag objects or
 * passes null when it is absent.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Tag;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 标签
 */
public class CmdTag extends NetArrayData<Tag> {
	public CmdTag() {
		super(Command.cmd_tag, "tag");
	}

	/**
	 * clear goes to the base cmd before the token is added.
	 */
	@Override
	public void cmd(boolean clear) {
		super.cmd(clear);
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// json.has separates a missing "list", which sends null, from one that is parsed.
		if(json.has("list")){
			ArrayList<Tag> tags = NetDataUtils.fromJsonArray(json.optString("list"),
					new TypeToken<ArrayList<Tag>>() {
					});
			addAllData(tags);
		}else{
			addAllData(null);
		}
		
	}

}
