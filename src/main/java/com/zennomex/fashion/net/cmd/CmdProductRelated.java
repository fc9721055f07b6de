/*
 * Fetches products related to a given product. The request runs the inherited cmd(clear) and then
 * adds product_id and the token; onResponse appends the parsed "list" or passes null.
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
 * 关联商品
 *
 */
public class CmdProductRelated extends NetArrayData<Product> {

	public CmdProductRelated() {
		super(Command.cmd_product_related, "product/related");
	}

    /**
     * The one-argument cmd(clear) runs first, so the base setup comes before product_id and the
     * token are added.
     */
    public void cmd(boolean clear, String product_id) {
        cmd(clear);
        addStringParameter("product_id", product_id);
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        // Only the "list" key is read; a reply without it sends null to addAllData.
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
