/*
 * Lists the ranked products: cmd adds the token after the base setup, and onResponse appends the
 * parsed "list" or passes null when it is absent.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Product;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 买它排行
 */
public class CmdProductRank extends NetArrayData<Product> {

	public CmdProductRank() {
		super(Command.cmd_product_rank, "product/rank");
	}

	/**
	 * The base cmd(clear) runs before the token is added, and clear is passed through unchanged.
	 */
	@Override
	public void cmd(boolean clear) {
		super.cmd(clear);
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// A present "list" is parsed into Product objects; a missing one sends null to addAllData.
		if (json.has("list")) {
			ArrayList<Product> products = NetDataUtils.fromJsonArray(json.optString("list"),
					new TypeToken<ArrayList<Product>>() {
					});
			addAllData(products);
		} else {
			addAllData(null);
		}

	}
}
