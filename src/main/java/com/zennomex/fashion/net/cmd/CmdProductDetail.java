/*
 * Fetches one product's details by id with the token attached, and maps the whole response object
 * into a single ProductDetail.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.ProductDetail;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class CmdProductDetail extends NetData<ProductDetail> {
	public CmdProductDetail() {
		super(Command.cmd_product_detail, "product/details");
	}

	public void cmd(String id) {
		addStringParameter("product_id", id);
		addToken();
	}

	@Override
	protected void onResponse(JSONObject json) {
		super.onResponse(json);
		// A null json or one whose text trims to nothing stores null instead of being parsed.
		if (json == null || json.toString().trim().length() == 0) {
			addData(null);
		} else {
			// The whole object is parsed as one ProductDetail; no inner field is unwrapped first.
			ProductDetail product = NetDataUtils.fromJson(json.toString().trim(), new TypeToken<ProductDetail>() {
			});
			addData(product);
		}

	}
}
