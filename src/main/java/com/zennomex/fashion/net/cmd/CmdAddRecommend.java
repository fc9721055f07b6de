/*
 * Adds a recommendation for one product id and attaches the token. onResponse forwards any
 * non-empty message to listeners and keeps the server's count for getCount.
 */
package com.zennomex.fashion.net.cmd;

import android.text.TextUtils;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

/**
 * 添加推荐
 */
public class CmdAddRecommend extends NetData<EmptyData> {
	public CmdAddRecommend() {
		super(Command.cmd_add_recommend, "user/addRecommend");
	}

	/**
	 * Sets the request body: product_id plus the token.
	 */
	public void cmd(String product_id) {
		addStringParameter("product_id", product_id);
		addToken();
	}

    private int count;

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// A missing "message" comes back as "", which isEmpty filters out, so listeners hear only
		// real text.
		String message = json.optString("message");
		if (!TextUtils.isEmpty(message)) {
			notifyListeners(message);
		}
        // Overwritten on every response; 0 when the field is absent or before the first reply.
        count = json.optInt("count");
	}

    public int getCount() {
        return count;
    }
}
