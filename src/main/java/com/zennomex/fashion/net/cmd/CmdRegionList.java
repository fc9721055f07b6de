/*
 * Loads the province list with the token attached; onResponse appends the parsed "list" or passes
 * null when it is missing.
 */
package com.zennomex.fashion.net.cmd;

import com.google.gson.reflect.TypeToken;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetArrayData;
import com.zennomex.fashion.net.data.NetDataUtils;
import com.zennomex.fashion.net.data.Province;

import java.util.ArrayList;

import org.json.JSONObject;

public class CmdRegionList extends NetArrayData<Province> {

    public CmdRegionList() {
        super(Command.cmd_region_list, "region/getList");
    }

    /**
     * The base setup runs first, then the token is added; clear is forwarded as given.
     */
    @Override
    public void cmd(boolean clear) {
        super.cmd(clear);
        addToken();
    }

    @Override
    protected void onResponse(JSONObject json) {
        super.onResponse(json);
        // Each entry of "list" becomes a Province; if the key is absent, addAllData gets null.
        if (json.has("list")) {
            ArrayList<Province> province_list = NetDataUtils.fromJsonArray(json.optString("list"),
                    new TypeToken<ArrayList<Province>>() {
                    });
            addAllData(province_list);
        } else {
            addAllData(null);
        }
    }
}
