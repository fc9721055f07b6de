/*
 * Fetches today's recommendation with the token and maps the whole response into one Recommend
 * object for addData.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Recommend;

import org.json.JSONObject;

/**
 * 今日推荐
 */
public class CmdRecommend extends NetData<Recommend> {
	public CmdRecommend() {
		super(Command.cmd_product_recommend, "product/recommend");
	}

	public void cmd() {
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// A null json stores null. Otherwise the entire object's text is parsed as one Recommend,
		// with no field unwrapped.
		if (json == null) {
			addData(null);
		} else {
			Recommend mRecommend = NetDataUtils.fromJson(json.toString(), new TypeToken<Recommend>() {
			});
			addData(mRecommend);
		}
	}
}
