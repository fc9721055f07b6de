/*
 * Pages through products filtered by theme, tag or search text. cmdProduct resets the list through
 * cmd(clearOld) and then adds only the filters given. onResponse appends the "products" array, or
 * passes null when it is missing, and records the page title for getTitle.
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
 * 商品
 */
public class CmdProduct extends NetArrayData<Product> {
    public CmdProduct() {
        super(Command.cmd_product, "product");
    }

    /**
     * Example: cmdProduct(true, null, "5", null) sends only tag_id=5 and the token. An empty
     * string is still sent, because only null skips a filter.
     */
    public void cmdProduct(boolean clearOld, String id, String type_id, String search) {
        cmd(clearOld);
        // The id argument is sent as "theme_id" and type_id as "tag_id".
        if (id != null) {
            addStringParameter("theme_id", id);
        }
        if (type_id != null) {
            addStringParameter("tag_id", type_id);
        }
        if (search != null) {
            addStringParameter("search", search);
        }
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        // The array is read from "products", not "list".
        if (json.has("products")) {
            ArrayList<Product> products = NetDataUtils.fromJsonArray(json.optString("products"),
                    new TypeToken<ArrayList<Product>>() {
                    });
            addAllData(products);
        } else {
            addAllData(null);
        }
        // Updated on every response, even without products; optString makes a missing title "".
        title = json.optString("title");
    }

    /**
     * null until the first response arrives.
     */
    private String title;

    public String getTitle() {
        return title;
    }

}
