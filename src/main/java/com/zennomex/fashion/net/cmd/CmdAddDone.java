/*
 * Reports that the user has posted an item, identified by product id, with the token attached. Any
 * non-empty server message goes to listeners, and the returned count is kept for getCount.
 */
package com.zennomex.fashion.net.cmd;

import android.text.TextUtils;

import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.EmptyData;
import com.zennomex.fashion.net.NetData;

import org.json.JSONObject;

/**
 * 晒单
 */
public class CmdAddDone extends NetData<EmptyData> {
	public CmdAddDone() {
		super(Command.cmd_add_done, "user/addDone");
	}

	/**
	 * Call before the request is sent; the product id and token are the only parameters.
	 */
	public void cmd(String product_id) {
		addStringParameter("product_id", product_id);
		addToken();
	}

    private int count;

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// optString gives "" for a missing key, so TextUtils.isEmpty skips notifying both when the
		// message is absent and when it is blank.
		String message = json.optString("message");
		if (!TextUtils.isEmpty(message)) {
			notifyListeners(message);
		}
        // optInt yields 0 when "count" is missing; before any response, count also reads 0.
        count = json.optInt("count");
	}

    public int getCount() {
        return count;
    }
}
