/*
 * Requests user/recommend and fills its list with Visit records parsed from the response's visit
 * array. cmd always passes true to the base cmd, then adds the token.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Visit;

import java.util.ArrayList;

import org.json.JSONObject;

public class CmdUserRecommend extends NetArrayData<Visit>{

	public CmdUserRecommend() {
		super(Command.cmd_user_recommend, "user/recommend");
	}

	public void cmd(boolean isClear) {// 必须是true
	    super.cmd(true);
		addToken();
	}
	
	
	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		
		// optString yields the array's JSON text, which Gson turns into the list. Without the key,
		// addAllData still runs, with null.
		if (json.has("visit")) {
			ArrayList<Visit> data = NetDataUtils.fromJsonArray(json.optString("visit"), new TypeToken<ArrayList<Visit>>() {
            });
			addAllData(data);
		}else {
			addAllData(null);
		}
		
	}

}
