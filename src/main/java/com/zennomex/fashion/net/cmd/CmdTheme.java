/*
 * Loads themes with the token attached; each response's "list" is parsed into Theme objects and
 * appended, or null is passed when it is missing.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Theme;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 专题
 */
public class CmdTheme extends NetArrayData<Theme> {
	public CmdTheme() {
		super(Command.cmd_theme, "theme");
	}

	/**
	 * The base cmd(clear) setup has to run before the token is added.
	 */
	@Override
	public void cmd(boolean clear) {
		super.cmd(clear);
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// A missing "list" key sends null to addAllData.
		if(json.has("list")){
			ArrayList<Theme> themes = NetDataUtils.fromJsonArray(json.optString("list"),
					new TypeToken<ArrayList<Theme>>() {
					});
			addAllData(themes);
		}else{
			addAllData(null);
		}
	}
}
